/*
 * Maps numeric status codes reported by the USS firmware to readable messages and to a subsystem
 * category, and holds one reported error as a plain record with a shared logger. initErrorMap
 * builds errorLookup from the constants once, when the class loads. getErrorType works on its own
 * from fixed numeric spans, so a code can get a category without having a message. Each instance
 * holds the fields of one report, and its logging methods forward to a single static
 * USSErrorEventLogger, so starting or stopping logging through any instance affects every
 * instance.
 */
package com.ti.msp430.USS.HidEvents;

import java.io.File;
import java.util.HashMap;

/**
 * The USSLibraryErrorEvent handles error messages and their timing
 * that are sent from the firmware over the usb.
 */
public class USSLibraryErrorEvent
{
    // USS Library Errors
    public static final int ERROR_CODE_PULSE_LOW_PHASE_PERIOD_ERROR                 = 0x01;
    /**
     * Codes 0x01 to 0x0E sit inside the 0x01–0x14 span that getErrorType labels "SAPH", so the
     * unused values up to 0x14 also resolve to that label but have no message in errorLookup.
     */
    public static final int ERROR_CODE_PULSE_HIGH_PHASE_PERIOD_ERROR                = 0x02;
    public static final int ERROR_CODE_NUM_OF_EXCITATION_PULSES_ERROR               = 0x03;
    public static final int ERROR_CODE_NUM_OF_STOP_PULSES_ERROR                     = 0x04;
    public static final int ERROR_CODE_UPDATE_ERROR_ONGOING_CONVERSION              = 0x05;
    public static final int ERROR_CODE_TIME_START_PPG_COUNT_ERROR                   = 0x06;
    public static final int ERROR_CODE_TIME_TURN_ON_ADC_COUNT_ERROR                 = 0x07;
    public static final int ERROR_CODE_TIME_START_ADC_SAMPLING_COUNT_ERROR          = 0x08;
    public static final int ERROR_CODE_TIME_RESTART_CAPTURE_COUNT_ERROR             = 0x09;
    public static final int ERROR_CODE_TIME_CAPTURE_TIMEOUT_COUNT_ERROR             = 0x0A;
    public static final int ERROR_CODE_TIME_START_PGA_AND_INBIAS_COUNT_ERROR        = 0x0B;
    public static final int ERROR_CODE_INVALID_BIAS_IMPEDANCE_ERROR                 = 0x0C;
    public static final int ERROR_CODE_INVALID_RX_CHARGE_PUMP_MODE_ERROR            = 0x0D;
    public static final int ERROR_CODE_INVALID_PULSE_CONFIGURATION_ERROR            = 0x0E;

    // HSPLL Errors
    public static final int ERROR_CODE_HSPLL_PLL_XTAL_FREQ_INHZ_ERROR               = 0x15;
    public static final int ERROR_CODE_HSPLL_PLL_OUTPUT_FREQ_INHZ_ERROR              = 0x16;
    public static final int ERROR_CODE_HSPLL_PLLLOCK_ERROR                          = 0x17;
    public static final int ERROR_CODE_HSPLL_PLL_UNLOCK_ERROR                       = 0x18;
    /**
     * 0x19 is skipped, so the HSPLL codes are not contiguous; getErrorType still calls 0x19
     * "HSPLL" because it tests the whole 0x15–0x28 span, while errorLookup.get(0x19) returns null.
     */
    public static final int ERROR_CODE_HSPLL_UPDATE_ERROR_ONGOING_CONVERSION        = 0x1A;
    public static final int ERROR_CODE_HSPLL_VERIFICATION_EXPECTED_COUNT_ERROR      = 0x1B;
    public static final int ERROR_CODE_HSPLL_INVALID_USS_CRYSTAL_SETTLE_TIME        = 0x1C;

    // SDHS Errors
    public static final int ERROR_CODE_SDHS_THRESHOLD_ERROR                         = 0x29;
    /**
     * 0x2A is skipped between the threshold and overflow codes, so code that walks an SDHS range
     * must expect gaps rather than assume every value in it is defined.
     */
    public static final int ERROR_CODE_SDHS_CONVERSION_OVERFLOW_ERROR               = 0x2B;
    public static final int ERROR_CODE_SDHS_SAMPLE_SIZE_ERROR                       = 0x2C;
    public static final int ERROR_CODE_SDHS_UPDATE_ERROR_ONGOING_CONVERSION         = 0x2D;
    public static final int ERROR_CODE_SDHS_WINDOW_LOW_THRESHOLD_REACHED            = 0x2E;
    public static final int ERROR_CODE_SDHS_WINDOW_HIGH_THRESHOLD_REACHED           = 0x2F;
    public static final int ERROR_CODE_SDHS_MAX_SIZE_ERROR                          = 0x30;

    // UUPS Errors
    public static final int ERROR_CODE_UUPS_UPDATE_ERROR_ONGOING_CONVERSION         = 0x3D;
    public static final int ERROR_CODE_UUPS_POWER_UP_TIME_OUT_ERROR                 = 0x3E;
    public static final int ERROR_CODE_UUPS_POWER_UP_ERROR                          = 0x3F;
    public static final int ERROR_CODE_UUPS_POWER_DOWN_ERROR                        = 0x40;

    // STOP Errors
    public static final int ERROR_CODE_DATA_ERROR_ABORT                             = 0x51;
    public static final int ERROR_CODE_ASQ_TIME_OUT                                 = 0x52;

    // Stop Enums
    public static final int ERROR_CODE_MEASUREMENT_STOPPED                          = 0x65;
    /**
     * Both stop codes, 0x65 and 0x66, fall in the 0x65–0x78 span that getErrorType names "Stop
     * Error".
     */
    public static final int ERROR_CODE_ERROR_CONVERSION_STOPPED_BY_DEBUGGER         = 0x66;

    // Algorithm Enums
    public static final int ERROR_CODE_PARAMETER_CHECK_FAILED                               =  0x79;
    /**
     * Not every code here reports a failure: 0x7A means the algorithms ran without problems, and
     * the calibration group also holds the success codes 0xAB and 0xB1, so a code arriving through
     * this event is not by itself proof that something went wrong.
     */
    public static final int ERROR_CODE_VALID_RESULTS                                        =  0x7A;
    public static final int ERROR_CODE_ALGORITHM_ERROR                                      =  0x7B;
    public static final int ERROR_CODE_ALGORITHM_ERROR_INVALID_ITERATION_VALUE              =  0x7C;
    public static final int ERROR_CODE_ALGORITHM_ERROR_NO_SIGNAL_DETECTED_UPS_CHANNEL       =  0x7D;
    public static final int ERROR_CODE_ALGORITHM_ERROR_NO_SIGNAL_DETECTED_UPS_DNS_CHANNEL   =  0x7E;
    public static final int ERROR_CODE_ALGORITHM_ERROR_NO_SIGNAL_DETECTED_DNS_CHANNEL       =  0x7F;
    public static final int ERROR_CODE_ALGORITHM_CAPTURES_ACCUMULATED                       =  0x80;
    public static final int ERROR_CODE_ALGORITHM_ERROR_INVALID_CLOCK_RELATIVE               =  0x81;
    public static final int ERROR_CODE_ALGORITHM_ERROR_INVALID_FILTER_LENGTH                =  0x82;
    public static final int ERROR_CODE_ALGORITHM_ERROR_GENERATING_BINARY_PATTERN            =  0x83;
    public static final int ERROR_CODE_ALGORITHM_ERROR_INVALID_ABSTOF_COMPUTATION           =  0x84;
    public static final int ERROR_CODE_ALGORITHM_ERROR_INVALID_METER_CONSTANT_CALIB         =  0x85;
    public static final int ERROR_CODE_ALGORITHM_ERROR_METER_CONSTANT_CALIB                 =  0x86;
    /**
     * 0x8E still lies inside the 0x79–0xA0 span, so getErrorType reports it as "Algorithm" even
     * though 0x87–0x8D are unused.
     */
    public static final int ERROR_CODE_INTERRUPT_UPDATE_ERROR_ONGOING_CONVERSION            =  0x8E;

    // ISTOP Enums
    public static final int ERROR_CODE_INVALID_CONVERSION_DATA                              =  0xA1;

    // Calibration Enums
    public static final int ERROR_CODE_CALIBRATION_DAC_SUCCESS                              =  0xAB;
    public static final int ERROR_CODE_CALIBRATION_DAC_ERROR                                =  0xAC;
    public static final int ERROR_CODE_CALIBRATION_GAIN_ERROR                               =  0xAD;
    public static final int ERROR_CODE_CALIBRATION_DCO_ERROR                                =  0xAE;
    public static final int ERROR_CODE_SIGNAL_GAIN_CALIBRATION_TIMEOUT                      =  0xAF;
    public static final int ERROR_CODE_SIGNAL_GAIN_CALIBRATION_SETTLING                     =  0xB0;
    public static final int ERROR_CODE_SIGNAL_GAIN_CALIBRATION_SUCCESSFUL                   =  0xB1;
    public static final int ERROR_CODE_CALIBRATION_DAC_TIMEOUT                              = 0xB2;
    public static final int ERROR_CODE_CALIBRATION_TOF_OFFSET                               = 0xB3;
    /**
     * 0xB4 is both the last calibration code and the upper bound of the 0xAB–0xB4 span in
     * getErrorType, so a new calibration code above it would land in the unresolved gap that runs
     * up to 0xEF.
     */
    public static final int ERROR_CODE_CALIBRATION_OFFSET_INVALID_CONFIG                    = 0xB4;

    // Generic Enums
    public static final int ERROR_CODE_ACLK_SETTLING_TIME_OUT                               = 0xF0;
    public static final int ERROR_CODE_SILICON_VERSION_FUNCTIONALITY                        = 0xF1;
    public static final int ERROR_CODE_USS_ONGOING_ACTIVE_CONVERSION_ERROR                  = 0xFE;
    /**
     * 0xFF is the highest value any code here uses and closes the 0xF0–0xFF Generic span; every
     * code declared in this class lies between 0x01 and 0xFF.
     */
    public static final int ERROR_CODE_ERROR_OCCURRED                                       = 0xFF;

    // Error code to message lookup
    public static final HashMap<Integer, String> errorLookup = initErrorMap();

    // General class members
    public int id = 0;
    public int rw = 0;        // 0=read; 1=write;
    /**
     * Starts as an empty string, so reading it before it is filled gives "" rather than null.
     */
    public String errorMessage = "";
    public long time = 0;
    public String affectedSet = ""; // Used to specify which set is affected on write
    public String timeHeader = "";  // Used as metadata for the log file

    /**
     * One static logger serves all instances, so the recording state and the log file are global
     * to the class rather than to a single event.
     */
    public static USSErrorEventLogger logger = new USSErrorEventLogger();

    /**
     * Reports the state of the shared static logger, so every instance gives the same answer at a
     * given moment.
     */
    boolean isRecording()
    {
        return logger.isRecording();
    }

    /**
     * Passes an explicit log start time to the shared logger together with the append flag; the
     * overload below leaves the start time to the logger.
     */
    public void startLogging(long logStartTime, File logFile, boolean append_if_exists){
      logger.startLogging(logStartTime, logFile, append_if_exists);
    }

    public void startLogging(File logFile, boolean append_if_exists){
      logger.startLogging(logFile, append_if_exists);
    }

    /**
     * Stops the shared logger no matter which instance it is called on, ending logging for all
     * error events.
     */
    public void stopLogging(){
      logger.stopLogging();
    }

    /**
     * Hands this instance to the shared logger, which formats and writes it; calling it on any
     * instance targets the same log.
     */
    public void logData() {
      logger.logData(this);
    }

    /**
     * Resolves the category from inclusive numeric spans, not from errorLookup, so it needs no
     * entry in the map. For example, 0x2B (43) passes the 0x29–0x3C test and returns "SDHS". Codes
     * in the gaps 0x53–0x64 and 0xB5–0xEF, and any value below 0x01 or above 0xFF, match no span.
     */
    public static String getErrorType(int errorCode){
        // The empty string is what an unresolved code returns, since no branch below assigns
        // anything else in that case.
        String errorType = "";

        // Error types are resolved by the code range they fall in
        if (errorCode >= 0x01 && errorCode <= 0x14) {
            errorType = "SAPH";
        } else if (errorCode >= 0x15 && errorCode <= 0x28) {
            errorType = "HSPLL";
        } else if (errorCode >= 0x29 && errorCode <= 0x3C) {
            errorType = "SDHS";
        } else if (errorCode >= 0x3D && errorCode <= 0x52) {
            errorType = "UUPS";
        } else if (errorCode >= 0x65 && errorCode <= 0x78) {
            errorType = "Stop Error";
        } else if (errorCode >= 0x79 && errorCode <= 0xA0) {
            errorType = "Algorithm";
        } else if (errorCode >= 0xA1 && errorCode <= 0xAA) {
            errorType = "ISTOP";
        } else if (errorCode >= 0xAB && errorCode <= 0xB4) {
            errorType = "Calibration";
        } else if (errorCode >= 0xF0 && errorCode <= 0xFF) {
            errorType = "Generic";
        } else {
            // The code is concatenated as a decimal int, so 0x60 prints "Unable to resolve
            // errorCode 96 to an error type"; the method then returns "" instead of throwing.
            System.err.println("Unable to resolve errorCode "+errorCode+" to an error type");
        }

        return errorType;
    }

    /**
     * Runs once, from the static initializer of errorLookup, after the constants it reads, which
     * are compile-time values. Every code constant declared above gets exactly one entry keyed by
     * its boxed Integer value, so HashMap.get returns null only for codes this class does not
     * declare.
     */
    private static HashMap<Integer, String> initErrorMap() {
        HashMap<Integer, String> errorMap = new HashMap<Integer, String>();

        // SAPH Errors
        errorMap.put(ERROR_CODE_PULSE_LOW_PHASE_PERIOD_ERROR,"SAPH low Phase Period is invalid");
        errorMap.put(ERROR_CODE_PULSE_HIGH_PHASE_PERIOD_ERROR,"SAPH high phase period is invalid");
        errorMap.put(ERROR_CODE_NUM_OF_EXCITATION_PULSES_ERROR,"SAPH number of excitation pulses is invalid");
        errorMap.put(ERROR_CODE_NUM_OF_STOP_PULSES_ERROR,"SAPH number of stop pulses is invalid");
        errorMap.put(ERROR_CODE_UPDATE_ERROR_ONGOING_CONVERSION,"Unable to update SAPH during an active conversion");
        errorMap.put(ERROR_CODE_TIME_START_PPG_COUNT_ERROR,"Invalid start PPG count value");
        errorMap.put(ERROR_CODE_TIME_TURN_ON_ADC_COUNT_ERROR,"Turn on ADC Count value is invalid or less than 40 usec");
        errorMap.put(ERROR_CODE_TIME_START_ADC_SAMPLING_COUNT_ERROR,"Start ADC Sampling Count is invalid");
        errorMap.put(ERROR_CODE_TIME_RESTART_CAPTURE_COUNT_ERROR,"Restart capture count is invalid");
        errorMap.put(ERROR_CODE_TIME_CAPTURE_TIMEOUT_COUNT_ERROR,"Capture time out count is invalid");
        errorMap.put(ERROR_CODE_TIME_START_PGA_AND_INBIAS_COUNT_ERROR,"Start PGA and INBias Count is invalid ");
        errorMap.put(ERROR_CODE_INVALID_BIAS_IMPEDANCE_ERROR,"Bias impedance value is invalid");
        errorMap.put(ERROR_CODE_INVALID_RX_CHARGE_PUMP_MODE_ERROR,"Rx Charge Pump value is invalid");
        errorMap.put(ERROR_CODE_INVALID_PULSE_CONFIGURATION_ERROR,"Pulse Generation parameters are invalid");

        errorMap.put(ERROR_CODE_HSPLL_PLL_XTAL_FREQ_INHZ_ERROR,"Input frequency for HSPLL module is invalid");
        errorMap.put(ERROR_CODE_HSPLL_PLL_OUTPUT_FREQ_INHZ_ERROR,"The output frequency of the HSPLL is invalid");
        errorMap.put(ERROR_CODE_HSPLL_PLLLOCK_ERROR,"An error occurred while locking the PLL");
        errorMap.put(ERROR_CODE_HSPLL_PLL_UNLOCK_ERROR,"HSPLL detected that the PLL has unlocked");
        errorMap.put(ERROR_CODE_HSPLL_UPDATE_ERROR_ONGOING_CONVERSION,"Attempted to update HSPLL during an active conversion");
        errorMap.put(ERROR_CODE_HSPLL_VERIFICATION_EXPECTED_COUNT_ERROR,"Actual HSPLL frequency exceeded tolerance from expected frequency");
        errorMap.put(ERROR_CODE_HSPLL_INVALID_USS_CRYSTAL_SETTLE_TIME,"Invalid USS crystal settling time");

        errorMap.put(ERROR_CODE_SDHS_THRESHOLD_ERROR,"High or low SDHS threshold values were exceeded");
        errorMap.put(ERROR_CODE_SDHS_CONVERSION_OVERFLOW_ERROR,"SDHS conversion overflow error");
        errorMap.put(ERROR_CODE_SDHS_SAMPLE_SIZE_ERROR,"SDHS sample size is invalid");
        errorMap.put(ERROR_CODE_SDHS_UPDATE_ERROR_ONGOING_CONVERSION,"Attempted to update SDHS during an active conversion");
        errorMap.put(ERROR_CODE_SDHS_WINDOW_LOW_THRESHOLD_REACHED,"Conversion reached low threshold during runtime");
        errorMap.put(ERROR_CODE_SDHS_WINDOW_HIGH_THRESHOLD_REACHED,"Conversion reached high threshold during runtime");
        errorMap.put(ERROR_CODE_SDHS_MAX_SIZE_ERROR,"Max sample size returned");

        // UUPS Errors
        errorMap.put(ERROR_CODE_UUPS_UPDATE_ERROR_ONGOING_CONVERSION,"Attempted to update UUPS during an active conversion");
        errorMap.put(ERROR_CODE_UUPS_POWER_UP_TIME_OUT_ERROR,"UUPS power up time out detected");
        errorMap.put(ERROR_CODE_UUPS_POWER_UP_ERROR,"UUPS power up error detected");
        errorMap.put(ERROR_CODE_UUPS_POWER_DOWN_ERROR,"UUPS power down error detected");

        // Stop Errors
        errorMap.put(ERROR_CODE_DATA_ERROR_ABORT,"Data error triggered during sequence");
        errorMap.put(ERROR_CODE_ASQ_TIME_OUT,"ASQ time out occurred");

        // Stop Enums
        errorMap.put(ERROR_CODE_MEASUREMENT_STOPPED,"USS ongoing measurement was stopped");
        errorMap.put(ERROR_CODE_ERROR_CONVERSION_STOPPED_BY_DEBUGGER,"USS sequence was stopped by debugger");

        // Algorithm Enums
        errorMap.put(ERROR_CODE_PARAMETER_CHECK_FAILED,"USS parameter check failed");
        // The map also carries success and status messages such as this one, so looking up a
        // message says nothing about whether the report was a failure.
        errorMap.put(ERROR_CODE_VALID_RESULTS,"No problems were encountered while running the algorithms");
        errorMap.put(ERROR_CODE_ALGORITHM_ERROR,"An error was encountered while running the algorithms");
        errorMap.put(ERROR_CODE_ALGORITHM_ERROR_INVALID_ITERATION_VALUE,"Invalid Absolute TOF Interval selected");
        errorMap.put(ERROR_CODE_ALGORITHM_ERROR_NO_SIGNAL_DETECTED_UPS_CHANNEL,"No signal detected in UPS channel");
        errorMap.put(ERROR_CODE_ALGORITHM_ERROR_NO_SIGNAL_DETECTED_UPS_DNS_CHANNEL,"No signal detected in up and downstream channel");
        errorMap.put(ERROR_CODE_ALGORITHM_ERROR_NO_SIGNAL_DETECTED_DNS_CHANNEL,"No signal detected in DNS channel");
        errorMap.put(ERROR_CODE_ALGORITHM_CAPTURES_ACCUMULATED,"Upstream/downstream captures accumulated");
        errorMap.put(ERROR_CODE_ALGORITHM_ERROR_INVALID_CLOCK_RELATIVE,"Clock Relative Error is outside the valid range");
        errorMap.put(ERROR_CODE_ALGORITHM_ERROR_INVALID_FILTER_LENGTH,"Filter length is greater than 20");
        errorMap.put(ERROR_CODE_ALGORITHM_ERROR_GENERATING_BINARY_PATTERN,"Binary pattern does not fit in memory reserved by user");
        errorMap.put(ERROR_CODE_ALGORITHM_ERROR_INVALID_ABSTOF_COMPUTATION,"Invalid absTof compution option selected");
        errorMap.put(ERROR_CODE_ALGORITHM_ERROR_INVALID_METER_CONSTANT_CALIB,"Invalid USS_Meter_Configuration configuration");
        errorMap.put(ERROR_CODE_ALGORITHM_ERROR_METER_CONSTANT_CALIB,"The minimum volume flow rate falls outside the lowest alpha min calibration point");
        errorMap.put(ERROR_CODE_INTERRUPT_UPDATE_ERROR_ONGOING_CONVERSION,"User attempted to update configuration during an active conversion");

        // ISTOP Enums
        errorMap.put(ERROR_CODE_INVALID_CONVERSION_DATA,"Invalid conversion data -- conversion was interrupted");

        // Calibration Enums
        errorMap.put(ERROR_CODE_CALIBRATION_DAC_SUCCESS,"Successfully calibrated DAC");
        errorMap.put(ERROR_CODE_CALIBRATION_DAC_ERROR,"Error calibrating DAC");
        errorMap.put(ERROR_CODE_CALIBRATION_GAIN_ERROR,"Error calibrating gain");
        errorMap.put(ERROR_CODE_CALIBRATION_DCO_ERROR,"Error calibrating DCO");
        errorMap.put(ERROR_CODE_SIGNAL_GAIN_CALIBRATION_TIMEOUT,"Signal gain calibration timed out");
        errorMap.put(ERROR_CODE_SIGNAL_GAIN_CALIBRATION_SETTLING,"Signal gain calibration failed to settle");
        errorMap.put(ERROR_CODE_SIGNAL_GAIN_CALIBRATION_SUCCESSFUL,"Successfully calibrated signal gain");
        errorMap.put(ERROR_CODE_CALIBRATION_DAC_TIMEOUT,"Timeout occurred during DAC calibration");
        errorMap.put(ERROR_CODE_CALIBRATION_TOF_OFFSET,"Error during Abs ToF and DToF calculation");
        errorMap.put(ERROR_CODE_CALIBRATION_OFFSET_INVALID_CONFIG,"Error during Abs ToF and DToF offset calculation");

        // Generic Enums
        errorMap.put(ERROR_CODE_ACLK_SETTLING_TIME_OUT,"ACLK failed to settle or clear oscillation flag in expected timeout period");
        errorMap.put(ERROR_CODE_SILICON_VERSION_FUNCTIONALITY,"Functionality from Silicon rev B or later is attempted in a Rev A silicon");
        errorMap.put(ERROR_CODE_USS_ONGOING_ACTIVE_CONVERSION_ERROR,"USS module attempted to update while busy flag was set");
        errorMap.put(ERROR_CODE_ERROR_OCCURRED,"Unknown error occurred");

        // This same map instance becomes errorLookup; nothing copies it.
        return errorMap;
    }
}

/*
 * Turns a numeric error code from a configuration update into a message for the user. Codes fall
 * into bands: 1 to 19 are non-advanced parameter errors, 20 to 62 are advanced parameter errors,
 * and 63 and up are unexpected reset causes, with 0xFF as a catch-all. getMessageForError builds
 * the text from three parts: a fixed heading line, a band prefix from getPrefixForMessage, and ":
 * " plus the detail text from errorLookup. initErrorMap fills errorLookup once, when the class
 * loads. An instance only carries a code in id.
 */
package com.ti.msp430.USS.HidEvents;

import java.util.HashMap;

public class USSApplicationError {
    public static final int VALIDATION_CODE = 0x55;
    
    /**
     * The parameter codes 1 to 10 land in the non-advanced band of getPrefixForMessage. The codes
     * 20 to 47 land in the advanced band.
     */
    public static final int PATTERN_NOT_SUPPORTED = 1;
    public static final int F1_OOR = 2;
    public static final int F2_OOR = 3;
    public static final int GAP_PULSES_ADC_CAP_OOR = 4;
    public static final int INVALID_NUM_PULSES = 5;
    public static final int UPS_DNS_GAP_OOR = 6;
    public static final int GAP_UPS0_UPS1_OOR = 7;
    public static final int INVALID_GAIN_CONTROL = 8;
    public static final int INVALID_METER_CONSTANT = 9;
    public static final int INVALID_APPLICATION_TYPE = 10;
    public static final int INVALID_USSXT_VAL = 20;
    public static final int INVALID_SIG_SAMP_FREQ = 21;
    public static final int INVALID_OSR = 22;
    public static final int INVALID_PLL_FREQ = 23;
    public static final int DELTA_TOF_OOR = 24;
    public static final int ADC_TOF_OOR = 25;
    public static final int CAP_DUR_OOR = 26;
    public static final int INVALID_ALG = 27;
    public static final int ENV_CROSS_OOR = 28;
    public static final int START_PPG_OOR = 29;
    public static final int ADC_COUNT_OOR = 30;
    public static final int PGA_IN_BIAS_OOR = 31;
    public static final int USS_XTAL_OOR = 32;
    public static final int NEG_DELTA_TOF_OOR = 33;
    public static final int POS_DELTA_TOF_OOR = 34;
    public static final int SEARCH_RANGE_ABS_TOF = 35;
    public static final int POS_RANGE_ABS_OOR = 36;
    public static final int INVALID_PARAM1 = 37;
    public static final int INVALID_PARAM2 = 38;
    public static final int INVALID_PARAM3 = 39;
    public static final int INVALID_PARAM4 = 40;
    public static final int INVALID_PARAM5 = 41;
    public static final int INVALID_PARAM6 = 42;
    public static final int INVALID_PARAM7 = 43;
    public static final int INVALID_PARAM8 = 44;
    public static final int INVALID_PARAM9 = 45;
    public static final int INVALID_PARAM10 = 46;
    public static final int EXT_AMP_COUNT_OOR = 47;

    /**
     * Reset codes start at 0x3F (63), which is exactly the lower bound of the reset band in
     * getPrefixForMessage. Some values in the range, such as 0x42 and 0x50, have no constant.
     */
    public static final int UNEXP_RESET_PMMSWBOR = 0x3F;
    public static final int UNEXP_RESET_LPMx_wakeup = 0x40;
    public static final int UNEXP_RESET_SECURITY = 0x41;
    public static final int UNEXP_RESET_SVSHIFG = 0x43;
    public static final int UNEXP_RESET_PMMSWPOR = 0x46;
    public static final int UNEXP_RESET_WDT = 0x47;
    public static final int UNEXP_RESET_PASS = 0x48;
    public static final int UNEXP_RESET_PASS_REP = 0x49;
    public static final int UNEXP_RESET_FRAM_ECC = 0x4A;
    public static final int UNEXP_RESET_Periph_ = 0x4B;
    public static final int UNEXP_RESET_PMM = 0x4C;
    public static final int UNEXP_RESET_MPU = 0x4D;
    public static final int UNEXP_RESET_CS = 0x4E;
    public static final int UNEXP_RESET_IPE = 0x4F;
    public static final int UNEXP_RESET_MPU_SEG_1 = 0x51;
    public static final int UNEXP_RESET_MPU_SEG_2 = 0x52;
    public static final int UNEXP_RESET_MPU_SEG_3 = 0x53;

    /**
     * 0xFF (255) is the one code at or above 63 that the reset band excludes. Its message gets an
     * empty prefix: "Configuration Update Failed\n: Other undefined error".
     */
    public static final int MSG_ERROR = 0xFF;

    /**
     * Maps each code constant above to its detail text. It is built once during class
     * initialisation and is read by getDetailForMessage.
     */
    public static final HashMap<Integer, String> errorLookup = initErrorMap();

    /**
     * Holds the raw code passed to the package-private constructor, so only classes in this
     * package can create instances.
     */
    public int id;

    USSApplicationError(int msg)
    {
        this.id = msg;
    }

    /**
     * The prefix follows the newline directly, and getDetailForMessage adds its own ": ". For code
     * 2 the message is "Configuration Update Failed\nNon-advanced parameter error: F1 frequency
     * outside of supported range". For 0x47 (71) the second line is "Unexpected reset error:
     * Unexpected Reset: watchdog time-out".
     */
    public static String getMessageForError(int errorCode)
    {
        return "Configuration Update Failed\n" +
               getPrefixForMessage(errorCode) +
               getDetailForMessage(errorCode);
    }

    private static String getPrefixForMessage(int errorCode)
    {
        String msg;

        // Zero and negative codes fail every test and fall through to the empty prefix.
        if (errorCode > 0 && errorCode < 20)
        {
            msg = "Non-advanced parameter error";
        }
        else if (errorCode >= 20 && errorCode < 63)
        {
            msg = "Advanced parameter error";
        }
        else if (errorCode >= 63 && errorCode != MSG_ERROR)
        {
            msg = "Unexpected reset error";
        }
        else
        {
            msg = "";
        }

        return msg;
    }

    private static HashMap<Integer, String> initErrorMap()
    {
        HashMap<Integer, String> map = new HashMap<Integer, String>();

        map.put(PATTERN_NOT_SUPPORTED, "Pattern option not supported");
        
        map.put(PATTERN_NOT_SUPPORTED, "Pattern option not supported");
        map.put(F1_OOR, "F1 frequency outside of supported range");
        map.put(F2_OOR, "F2 frequency outside of supported range");
        map.put(GAP_PULSES_ADC_CAP_OOR, "Gap between pulses and ADC capture outside supported range");
        map.put(INVALID_NUM_PULSES, "Invalid number of pulses");
        map.put(UPS_DNS_GAP_OOR, "Gap between UPS and DNS outside supported range");
        map.put(GAP_UPS0_UPS1_OOR, "Gap between UPS0 and UPS1 outside supported range");
        map.put(INVALID_GAIN_CONTROL, "Invalid Gain Control value");
        map.put(INVALID_METER_CONSTANT, "Invalid Meter constant ");
        map.put(INVALID_APPLICATION_TYPE, "Invalid application type");
        map.put(INVALID_USSXT_VAL, "USSXT value is not supported");
        map.put(INVALID_SIG_SAMP_FREQ, "Signal Sampling Frequency outside supported range");
        map.put(INVALID_OSR, "Invalid Over Sampling Rate");
        map.put(INVALID_PLL_FREQ, "Invalid PLL Frequency (Signal Sampling Frequency x OSR)");
        map.put(DELTA_TOF_OOR, "Delta TOF offset outside supported range");
        map.put(ADC_TOF_OOR, "Abs TOF additional delay outside supported range");
        map.put(CAP_DUR_OOR, "Capture Duration outside supported range");
        map.put(INVALID_ALG, "Invalid algorithm option");
        map.put(ENV_CROSS_OOR, "Envelope Crossing Threshold outside supported range");
        map.put(START_PPG_OOR, "Start PPG Count outside supported range");
        map.put(ADC_COUNT_OOR, "Turn on ADC Count outside supported range");
        map.put(PGA_IN_BIAS_OOR, "Start PGA and IN Bias Count outside supported range");
        map.put(USS_XTAL_OOR, "USS XTAL Settling Count outside supported range");
        map.put(NEG_DELTA_TOF_OOR, "Negative Range Delta TOF outside supported range");
        map.put(POS_DELTA_TOF_OOR, "Positive Range Delta TOF outside supported range");
        map.put(SEARCH_RANGE_ABS_TOF, "Search Range Abs TOF outside supported range");
        map.put(POS_RANGE_ABS_OOR, "Positive Range Abs TOF outside supported range");
        map.put(INVALID_PARAM1, "Invalid Param1 value");
        map.put(INVALID_PARAM2, "Invalid Param2 value");
        map.put(INVALID_PARAM3, "Invalid Param3 value");
        map.put(INVALID_PARAM4, "Invalid Param4 value");
        map.put(INVALID_PARAM5, "Invalid Param5 value");
        map.put(INVALID_PARAM6, "Invalid Param6 value");
        map.put(INVALID_PARAM7, "Invalid Param7 value");
        map.put(INVALID_PARAM8, "Invalid Param8 value");
        map.put(INVALID_PARAM9, "Invalid Param9 value");
        map.put(INVALID_PARAM10, "Invalid Param10 value");
        map.put(EXT_AMP_COUNT_OOR,"External Amplifier Count outside supported range");
        
        map.put(UNEXP_RESET_PMMSWBOR, "Unexpected Reset: PMMSWBOR");
        map.put(UNEXP_RESET_LPMx_wakeup, "Unexpected Reset: LPMx.5 wakeup");
        map.put(UNEXP_RESET_SECURITY, "Unexpected Reset: Security violation");
        map.put(UNEXP_RESET_SVSHIFG, "Unexpected Reset: SVSHIFG");
        map.put(UNEXP_RESET_PMMSWPOR, "Unexpected Reset: PMMSWPOR");
        map.put(UNEXP_RESET_WDT, "Unexpected Reset: watchdog time-out");
        map.put(UNEXP_RESET_PASS, "Unexpected Reset: password violation");
        // The two password-violation codes share one text, so users cannot tell them apart from
        // the message.
        map.put(UNEXP_RESET_PASS_REP, "Unexpected Reset: password violation");
        map.put(UNEXP_RESET_FRAM_ECC, "Unexpected Reset: Uncorrectable FRAM bit error detection");
        map.put(UNEXP_RESET_Periph_, "Unexpected Reset: Peripheral area fetch");
        map.put(UNEXP_RESET_PMM, "Unexpected Reset: PMM password violation");
        map.put(UNEXP_RESET_MPU, "Unexpected Reset: MPU password violation");
        map.put(UNEXP_RESET_CS, "Unexpected Reset: CS password violation");
        map.put(UNEXP_RESET_IPE, "Unexpected Reset: IPE memory segment violation");
        map.put(UNEXP_RESET_MPU_SEG_1, "Unexpected Reset: MPU segment 1 memory violation");
        map.put(UNEXP_RESET_MPU_SEG_2, "Unexpected Reset: MPU segment 2 memory violation");
        map.put(UNEXP_RESET_MPU_SEG_3, "Unexpected Reset: MPU segment 3 memory violation");

        map.put(MSG_ERROR, "Other undefined error");

        // For a code with no entry, get returns null, which string concatenation renders as the
        // text "null". Giving 0 an entry makes its detail just the ": " separator.
        map.put(0, "");
        
        return map;
    }

    private static String getDetailForMessage(int errorCode)
    {
        // The ": " is always added, even when the looked-up text is empty.
        return ": " + errorLookup.get(errorCode);
    }
}

/*
 * Turns values held in the configuration panel's edit fields into the text of one generated C
 * parameter definition, with one instance per parameter. getOutputForParam dispatches on the
 * parameter name to a getter. Most getters read a field through getValueForID, which finds the
 * Swing component registered for a command ID and asks the panel for its source data. Numbers are
 * rescaled by powers of ten, rounded, or mapped onto enum names, and a few getters read the
 * calibration, waveform or configuration panels directly. isWaterMode and patternType are fixed at
 * construction, but some getters check the application's current water mode instead.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.Calibration.InterpolationCorrection;
import com.ti.msp430.USS.Calibration.RangeParameters;
import com.ti.msp430.USS.HidEvents.USSHidInterface;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JSpinner;

public class CodeGenParam 
{
    /**
     * Name matched by getOutputForParam; a name no case matches yields the text "Unknown output".
     */
    String paramName;
    /**
     * When true, several getters return fixed values (F2 frequency, F2 and trill pulse counts, the
     * external amp time) or read different command IDs.
     */
    boolean isWaterMode;
    /**
     * Pattern index: 0, 1 and 2 decide how F2 and trill pulse counts are derived; any other value
     * makes those two getters return -1.
     */
    int patternType;

    public CodeGenParam(String paramName, boolean isWaterMode, int patternType) 
    {
        this.paramName = paramName;
        this.isWaterMode = isWaterMode;
        this.patternType = patternType;
    }

    /**
     * An unmatched name prints a console message and returns the placeholder text; a null name
     * would make the string switch throw NullPointerException.
     */
    public String getOutputForParam() 
    {
        String value = "Unknown output";
        switch (paramName) 
        {
        case "USS_ALG_RATIO_OF_TRACK_LOBE":
            value = getAlgRatioOfTrackLobe();
            break;

        case "USS_ALG_VOLUME_RATE_COMPUTATION_MODE":
            value = getAlgVFRComputationOption();
            break;

        case "USS_CAPTURE_DURATION_USEC":
            value = getCaptureDuration();
            break;

        case "USS_F1_FREQ":
            value = getF1Freq();
            break;

        case "USS_F2_FREQ":
            value = getF2Freq();
            break;

        case "USS_VOLUME_SCALE_FACTOR":
            value = getVolumeScaleFactor();
            break;

        case "USS_NUM_OF_EXCITATION_PULSES_F1":
            value = getNumExcitationPulsesF1();
            break;

        case "USS_NUM_OF_EXCITATION_PULSES_F2":
            value = getNumExcitationPulsesF2();
            break;

        case "USS_NUM_OF_TRILL_PULSES":
            value = getNumTrillPulses();
            break;

        case "USS_START_CAPTURE_SEC":
            value = getStartCaptureSec();
            break;

        case "USS_TURN_ON_ADC_COUNT_SEC":
            value = getTurnOnADCCount();
            break;

        case "USS_PGA_IN_BIAS_COUNT_SEC":
            value = getPGAInBiasCount();
            break;

        case "USS_ADC_SAMP_COUNT_SEC":
            value = getUSSSampCount();
            break;

        case "USS_RESTART_CAP_COUNT_SEC":
            value = getRestartCapCount();
            break;

        case "USS_HSPLL_FREQ_IN_MHZ":
            value = getHSPLLFreq();
            break;

        case "USS_PLL_XTAL_IN_MHZ":
            value = getPLLXtal();
            break;

        case "USS_HSPLL_USSXTAL_SETTLING_USEC":
            value = getUSSXTALSettlingCount();
            break;

        case "USS_OVER_SAMPLE_RATE":
            value = getADCOSR();
            break;

        case "USS_GAIN_RANGE":
            value = getGainRange();
            break;

        case "USS_PULSE_MODE":
            value = getPulseMode();
            break;

        case "USS_ALG_ADC_ADDITIONAL_CAP_DLY":
            value = getADCAdditionalDelay();
            break;

        case "USS_ALG_DCOFFSET":
            value = getAlgDCOffset();
            break;

        case "USS_ALG_ABS_TOF_HILB_CROSS_THRESHOLD":
            value = getAlgCrossThreshold();
            break;

        case "USS_ULP_BIAS_DELAY":
            value = getULPBiasDelay();
            break;

        case "USS_VFR_METER_CALIB_RANGES":
            value = getCalibRanges();
            break;

        case "USS_VFR_METER_CALIB_MAX_VFR":
            value = getMaxVFR();
            break;

        case "USS_VFR_METER_CALIB_DATA":
            value = getMeterCalibData();
            break;

        case "USS_INTRPL_CORR_LUT_RES":
            value = getIntrplCorrResolution();
            break;

        case "USS_INTRPL_CORR_LUT_COMMENT":
            value = getIntrplCorrLUTComment();
            break;

        case "USS_INTRPL_CORR_LUT_VALUES":
            value = getIntrplCorrLUTValues();
            break;

        case "USS_ENABLE_VFR_METER_CALIB":
            value = getEnableVFRMeterCalib();
            break;

        case "USS_ALG_ABS_TOF_COMPUTATION_MODE":
            value = getAlgAbsTofCompMode();
            break;

        case "USS_ENABLE_ABSTOF_LOBE_OFFSET_CORRECTION":
            value = getEnableAbsTofLobeOffset();
            break;

        case "USS_ALG_ABS_TOF_SEARCH_RANGE":
            value = getAbsTofSearchRange();
            break;

        case "USS_MEASUREMENT_TURN_ON_EXTERNAL_AMP_SEC":
            value = getMeasurementTurnOnExtAmp();
            break;

        default:
            System.out.println("Unable to match output for " + this.paramName);
            break;
        }

        return value;
    }

    public String getF1Freq()
    {
    	// The field is multiplied by 1000 and rounded, so 1.0 gives "1000" and 0.1704 gives "170";
    	// the parse only turns the rounded int back into an int.
    	float dataField = (float) getValueForID(USSHidInterface.CMD_SEND_F1_F2);

        int freq = Integer.parseInt(""
                + Math.round(dataField * (float) 1000));

        return "" + freq;
    }

    public String getF2Freq()
    {
        // In water mode no second frequency is emitted, so the result is the literal 0.
        if (isWaterMode) {
            return "0";
        }

        // Reads the F2 field, which is separate from the F1 field used above.
        float dataField = (float) getValueForID(USSHidInterface.CMD_IDENTIFY_F2);

        int freq = Integer.parseInt(""
                + Math.round(dataField * (float) 1000));

        return "" + freq;
    }

    public String getVolumeScaleFactor()
    {
        float dataField = (float) getValueForID(USSHidInterface.CMD_METER_CONST);

        // A BigDecimal built from the float keeps its exact binary value, so toPlainString can
        // print many digits without an exponent, e.g. 0.1f becomes 0.100000001490116119384765625.
        String scaleFactor = new BigDecimal(dataField).toPlainString();

        return "" + scaleFactor;
    }

    public String getNumExcitationPulsesF1()
    {
        float dataField = (float) getValueForID(USSHidInterface.CMD_NUM_PULSES);

        // Rounds to the nearest whole pulse, e.g. 19.6 gives 20.
        int field = Integer.parseInt("" + Math.round(dataField));

        return "" + field;
    }

    public String getNumExcitationPulsesF2()
    {
        if (isWaterMode) {
            return "0";
        }

        int value = -1;
        float dataField = (float) getValueForID(USSHidInterface.CMD_NUM_PULSES);

        int field = Integer.parseInt("" + Math.round(dataField));

        // Only pattern 1 carries the pulse count over to F2; patterns 0 and 2 give 0.
        if (patternType == 0) {
            value = 0;
        } else if (patternType == 1) {
            value = field;
        } else if (patternType == 2) {
            value = 0;
        }

        return "" + value;

    }

    public String getNumTrillPulses()
    {
        if (isWaterMode) {
            return "0";
        }

        int value = -1;
        float dataField = (float) getValueForID(USSHidInterface.CMD_NUM_PULSES);
        int field = Integer.parseInt("" + Math.round(dataField));

        if (patternType == 0) {
            value = 0;
        } else if (patternType == 1) {
            value = 0;
        } else if (patternType == 2) {
            // Pattern 2 halves the pulse count with integer division, so 7 pulses give 3 trill
            // pulses.
            value = field / 2;
        }

        return "" + value;
    }

    public String getStartCaptureSec()
    {
        // Field 143 is divided by 10^9; Float.toString switches to scientific notation below
        // 10^-3, so 250000 gives "2.5E-4".
        float dataField = (float) getValueForID(143);
        float time = (dataField / (float) Math.pow(10, 9));
        return "" + time;
    }

    public String getTurnOnADCCount()
    {
    	float dataField = (float) getValueForID(144);
        float time = (dataField / (float) Math.pow(10, 9));
        return "" + time;
    }

    public String getPGAInBiasCount()
    {
    	float dataField = (float) getValueForID(USSHidInterface.CMD_START_PGA_BIAS);
        float time = (dataField / (float) Math.pow(10, 9));
        return "" + time;

    }

    public String getUSSSampCount()
    {
        // Reparses the text from getStartCaptureSec and adds the gap field divided by 10^6, so the
        // result is the start time plus the gap, printed by Float.toString.
        float startCaptureSec = Float.parseFloat(getStartCaptureSec());

        float APDSampDuration = (float) getValueForID(USSHidInterface.CMD_GAP_PULSE_START_AND_ADC_CAP);
        APDSampDuration = (APDSampDuration / (float) Math.pow(10, 6));

        float USSSampDuration = startCaptureSec + APDSampDuration;

        return "" + USSSampDuration;
    }

    public String getRestartCapCount()
    {
    	float dataField = (float) getValueForID(USSHidInterface.CMD_GAP_UPS_DOWN);
        float time = (dataField / (float) Math.pow(10, 6));

        // The pattern always prints four significant digits in scientific form, e.g. 0.0012 gives
        // 1.200E-3; the formatter uses the default locale's symbols.
        DecimalFormat formatter = new DecimalFormat("0.000E0");
        return formatter.format(time);
    }

    public String getHSPLLFreq()
    {

        // Product of the sampling frequency field and the field getADCOSR reports, divided by 1000
        // and rounded; e.g. 8000 and 10 give 80.
        float clk = (float) getValueForID(USSHidInterface.CMD_SIG_SAMP_FREQ);
        float mult = (float) getValueForID(USSHidInterface.CMD_ADC_SAMP_PULSE);

        int freq = Integer
                .parseInt(""
                        + Math.round((mult * clk) / (float) Math.pow(10, 3)));

        return "" + freq;
    }

    public String getUSSXTALSettlingCount()
    {
        float settlingTime;

        // Chooses the field by the application's current water mode rather than the isWaterMode
        // field: field 145 in water mode, otherwise the parameter 6 field.
        if (Application.appinstance().isWaterMode()) {

            settlingTime = (float) getValueForID(145);
        } else {
            settlingTime = (float) getValueForID(USSHidInterface.CMD_SEND_PARAM_6);
        }

        return "" + Math.round(settlingTime);
    }

    public String getPLLXtal()
    {
    	float clock = (float) getValueForID(USSHidInterface.CMD_XT2_FREQ);
    	
        int freq = Math.round(clock);

        // Only rounded values 4000 and 8000 map to an enum name; anything else shows an error
        // dialog and returns an empty string.
        if (freq == 4000) {
            return "USS_HSPLL_input_clock_freq_4_MHz";
        } else if (freq == 8000) {
            return "USS_HSPLL_input_clock_freq_8_MHz";
        } else {
            Application.showMessage("Generation Error",
                    "Invalid PLL XTAL frequency: USSXT (kHz) must be either 4 or 8 MHz");
            return "";
        }
    }

    public String getULPBiasDelay()
    {
        // Water mode maps a rounded field 142 value of 1, 2 or 3 to the 100, 200 or 300 usec name
        // and anything else to no delay; gas mode gives 200 usec only when the PGA bias field is
        // exactly zero.
        if (isWaterMode) {
            float delay = (float) getValueForID(142);
            int rounded = Math.round(delay);
            if (rounded == 1) {
                return "USS_measurement_ULP_bias_delay_100_usec";
            } else if (rounded == 2) {
                return "USS_measurement_ULP_bias_delay_200_usec";
            } else if (rounded == 3) {
                return "USS_measurement_ULP_bias_delay_300_usec";
            } else {
                return "USS_measurement_ULP_bias_delay_no_delay";
            }
        } else {
            float ulpEnabled = (float) getValueForID(USSHidInterface.CMD_START_PGA_BIAS);
            if (ulpEnabled == 0) {
                return "USS_measurement_ULP_bias_delay_200_usec";
            } else
                return "USS_measurement_ULP_bias_delay_no_delay";
        }
    }

    public String getADCOSR()
    {
    	float dataField = (float) getValueForID(USSHidInterface.CMD_ADC_SAMP_PULSE);
        
    	// The ADC sample pulse field is reported as the oversample rate, rounded to an integer.
    	return "" + Math.round(dataField);
    }

    public String getCaptureDuration()
    {
    	float dataField = (float) getValueForID(USSHidInterface.CMD_CAPTURE_DUR);
    	
        // Rounds the capture duration field to a whole number.
        int duration = Integer.parseInt("" + Math.round(dataField));

        return "" + duration;
    }

    public String getGainRange(){
        
        // The spinner's model value is cast to String; the text before "db" becomes the suffix, so
        // "-2.5 db" is cut to "-2.5 ", trimmed, and becomes USS_Capture_Gain_Range_minus_2_5.
        String gainRange = (String)((JSpinner)Application.appinstance().getConfigPanel().
        		getCompForCmdId(USSHidInterface.CMD_GAIN_CONTROL)).getModel().getValue();

        gainRange = gainRange.substring(0, gainRange.indexOf("db"));
        gainRange = gainRange.trim();
        gainRange = gainRange.replace('.', '_');
        gainRange = gainRange.replace("-", "minus_");
        return "USS_Capture_Gain_Range_" + gainRange;

    }

    public String getPulseMode()
    {
    	float mode = (float)getValueForID(USSHidInterface.CMD_SEND_PATTERN);
        int pulseMode = Integer.parseInt( "" + Math.round(mode)); 
        
        String pulseModeName = "";
        
        // Patterns 0, 1 and 2 map to single, dual and multi tone; any other value prints a console
        // message and returns an empty string.
        if(pulseMode == 0) {
            pulseModeName = "USS_PULSE_MODE_SINGLE_TONE";
        }
        else if (pulseMode == 1){
            pulseModeName = "USS_PULSE_MODE_DUAL_TONE";
        }
        else if (pulseMode == 2) {
            pulseModeName = "USS_PULSE_MODE_MULTI_TONE";
        }
        else {
        	System.out.println("Unexpected pattern generation value in code generation");
        }

        return pulseModeName;
    }

    public String getAlgDCOffset()
    {
    	float dataField = (float)getValueForID(USSHidInterface.CMD_DELTA_TOF_OFFSET);
       
        // Divides by 10^12 before rounding, so 4e11 gives 0 and 1.6e12 gives 2.
        int dcOffset = Integer.parseInt("" + Math.round(dataField / (float) Math.pow(10, 12)));

        return "" + dcOffset;
    }

    public String getAlgVFRComputationOption()
    {
        String vfrComputationOption;

        // Decided by the isWaterMode field alone, with no panel lookup.
        if (isWaterMode) {
            vfrComputationOption = "USS_ALG_VOLUME_RATE_COMPUTATION_OPTION_GENERIC";
        } else {
            vfrComputationOption = "USS_ALG_VOLUME_RATE_COMPUTATION_OPTION_GAS";
        }
        return vfrComputationOption;
    }

    public String getAlgRatioOfTrackLobe()
    {
    	// Gas mode always emits the fixed 0.5; water mode divides field 146 by 100, so 40 gives
    	// "0.4".
    	String ratioOfTrackandLobe = "0.5";
    	
    	if (Application.appinstance().isWaterMode()) {
            float valueField = (float) getValueForID(146);
            float ratio = valueField / 100;
            ratioOfTrackandLobe = "" + ratio;
        }
        
        return ratioOfTrackandLobe;
    }

    public String getADCAdditionalDelay()
    {
    	// Field divided by 10^9 and printed with Float.toString, like the start capture time.
    	float dataField = (float) getValueForID(USSHidInterface.CMD_ABS_TOF_ADD_DELAY);

        float time = (dataField / (float) Math.pow(10, 9));
        return "" + time;
    }

    public String getAlgCrossThreshold()
    {
        // Water mode reads field 146, the same field the lobe ratio uses, and gas mode reads field
        // 142; both are divided by 100.
        if (isWaterMode) {
            float threshold = (float) getValueForID(146);

            float thres = threshold / 100;
            return "" + thres;
        } else {
            float thresReturnVal = (float) getValueForID(142);
            return "" + thresReturnVal / 100;
        }
    }

    private String getCalibRanges()
    {
        // String concatenation turns whatever the range selector returns into text.
        return "" + Application.appinstance().getConfigPanel().getRangeSelectorValue();
    }

    private String getMaxVFR()
    {
        return "" + Application.appinstance().getCalibrationPanel().getMaxFlowVFR();
    }
    
    // Pads the line to a fixed width and ends it with a macro line continuation
    private String getMeterDataString(String meterData)
    {
       // Takes the tail of a fixed-width padded literal starting at the input's length, so each
       // line ends with the backslash in the same column; an input longer than the padding makes
       // substring throw.
       return meterData +"                                                                     \\\n".substring(meterData.length());
    }
    private String getMeterCalibData()
    {
        String data = "";
        
        @SuppressWarnings("unused")
		DecimalFormat  flowFormat=new DecimalFormat(); 
        // Pattern 0.####E0 with US symbols and a lowercase e prints up to four fraction digits, so
        // 0.00012345 gives 1.2345e-4 and the format strings below append an f suffix.
        flowFormat = new DecimalFormat("0.####E0"); 
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        dfs.setExponentSeparator("e");
        flowFormat.setDecimalFormatSymbols(dfs);
        
        // Called before the range count and the range entries are read from the panel.
        Application.appinstance().getCalibrationPanel().updatePanel();
        
        int rangeInputData = Application.appinstance().getCalibrationPanel().getRangeParamSize();
        for(int i=0; i<rangeInputData; i++)
        {
            RangeParameters rangeParam;
            rangeParam=Application.appinstance().getCalibrationPanel().getRangeParam(i);
            // Each range becomes a five-line braced initializer; alphaMin is printed with three
            // decimals and is divided by USS_VOLUME_SCALE_FACTOR in the generated code.
            data = data + getMeterDataString("    {");
            data = data + getMeterDataString(String.format(Locale.US, "        .alphaMin = (%.3ff / USS_VOLUME_SCALE_FACTOR),",rangeParam.getFlowMin()));
            data = data + getMeterDataString(String.format("        .slope = %sf,",flowFormat.format(rangeParam.getSlope())));
            data = data + getMeterDataString(String.format("        .offset = %sf,",flowFormat.format(rangeParam.getOffset())));
            data = data + getMeterDataString("    },");
        }
    

        //Trim the last line break from the string 
        data = data.substring(0,data.lastIndexOf("\n"));
            
        // The trim above drops the final newline so the last line ends with a bare backslash; with
        // no ranges the data is empty, lastIndexOf returns -1 and substring throws.
        return data;
    }

    /**
     * Most getters go through this lookup; callers cast the returned object to float, so the panel
     * must hold a Float for that command or a ClassCastException follows.
     */
    public static Object getValueForID(int commandID){
        Component editField = Application.appinstance().getConfigPanel().getCompForCmdId(commandID);
    	return Application.appinstance().getConfigPanel().getSourceData(editField);
    }
    
    private String getIntrplCorrResolution()
    {
    	float dataField = (float)getValueForID(USSHidInterface.CMD_INTRPL_CORR_TABLE_SIZE);
    	// %.0f rounds the table size to a whole number with no decimal point.
    	return String.valueOf(String.format("%.0f",dataField));
    }
    
    private int getTransducerFreqKHz(){

    	// Pattern 0 uses F1 alone; any other pattern uses the rounded mean of F1 and F2, e.g. 170
    	// and 230 give 200.
    	float mode = (float)getValueForID(USSHidInterface.CMD_SEND_PATTERN);

        int pulseMode = Integer.parseInt( "" + Math.round(mode)); 

        int frequencyKhz=0;

        if ( 0 == pulseMode ){
        	float f1=(float)getValueForID(USSHidInterface.CMD_SEND_F1_F2);
        	frequencyKhz =  Integer.parseInt(""+Math.round(f1)); 
        }
        else{
        	float f1=(float)getValueForID(USSHidInterface.CMD_SEND_F1_F2);
        	float f2=(float)getValueForID(USSHidInterface.CMD_IDENTIFY_F2);
        	frequencyKhz =  Integer.parseInt(""+Math.round((f1+f2)/2));
        }
        
        return frequencyKhz;
    }
    
    private String getIntrplCorrLUTComment()
    {
        String data="";
    	
    	float intrplRes=(float)getValueForID(USSHidInterface.CMD_INTRPL_CORR_TABLE_SIZE);
        String resolution = String.format("%.0f",intrplRes);

        float sampLineFreqKHz=(float)getValueForID(USSHidInterface.CMD_SIG_SAMP_FREQ);
        String sampLineFreqStr=String.format("%.0f",sampLineFreqKHz);

        int transducerFreqKHz = getTransducerFreqKHz();
        String trFreqStr=String.format("%d",transducerFreqKHz);
        
        
        data = "";
        // Produces three comment lines; the last has no trailing newline.
        data += "// Signal Sample Freq  = " + sampLineFreqStr + " kHz" + "\n";
        data += "// Transducer Freq     = " + trFreqStr + " kHz" + "\n";
        data += "// Resolution          = " + resolution;

    	return data;
    }
    private String getIntrplCorrLUTValues()
    {
        // Opens the table with a padded first line ending in a backslash continuation.
        String data="{                                                                            \\\n";
 
    	float intrplRes=(float)getValueForID(USSHidInterface.CMD_INTRPL_CORR_TABLE_SIZE);

        // Both the sampling field and the transducer frequency are multiplied by 1000 before being
        // passed to getLUT.
        double sampLineFreqKHz=(float)getValueForID(USSHidInterface.CMD_SIG_SAMP_FREQ) * 1000.0F;

        int transducerFreqKHz = getTransducerFreqKHz();
        double trFreqHz = ( (double)transducerFreqKHz * 1000.0 );

        int intrplResI = Integer.parseInt(String.format("%.0f",intrplRes));
        
        // A zero table size skips the lookup, so only the opening brace line is returned.
        if ( 0 != intrplRes ){

        	double transducerProperties[] = InterpolationCorrection.getLUT(sampLineFreqKHz, trFreqHz, intrplResI);
        	int i;

        	// The table is flat and read in pairs; each pair becomes one _Q15 entry, every entry
        	// except the last gets a comma and continuation, and the last gets only a backslash.
        	for (i = 0; i < transducerProperties.length; i+=2){
        		data += String.format(Locale.US, "    {_Q15(%.6f), _Q15(%.6f)}",transducerProperties[i],transducerProperties[i+1]);
        		if ( i != (transducerProperties.length - 2) ){
        			data +=",                                        \\\n";
        		}
        		else{
        			data += "                                         \\";
        		}    		
        	}
        }
        return data;
    }
    
    private String getEnableVFRMeterCalib()
    {
        String enableVFRValue = "";
        
        // Follows the waveform panel checkbox at the time of generation.
        if ( Application.appinstance().getWaveformPanel().isCalibEnableBoxSelected() ){
        	enableVFRValue = "true";
        }
        else{
        	enableVFRValue = "false";
        }
        
        return enableVFRValue;
    }
    
    private String getAlgAbsTofCompMode()
    {
        String absTofValue = "";

    	float dataField = (float) getValueForID(141);
        
    	// Rounded field 141 values 0 to 3 select lobe, Hilbert, lobe wide or Hilbert wide; any
    	// other value prints a console message and returns an empty string.
    	int absTofMode = Math.round(dataField);
        
        if ( 0 == absTofMode ){
        	absTofValue = "USS_ALG_ABS_TOF_COMPUTATION_MODE_LOBE";
        }
        else if ( 1 == absTofMode ) {
        	absTofValue = "USS_ALG_ABS_TOF_COMPUTATION_MODE_HILBERT";
        }
        else if ( 2 == absTofMode ) {
        	absTofValue = "USS_ALG_ABS_TOF_COMPUTATION_MODE_LOBE_WIDE";
        }
        else if ( 3 == absTofMode ) {
        	absTofValue = "USS_ALG_ABS_TOF_COMPUTATION_MODE_HILBERT_WIDE";
        }
        else {
        	System.out.println("Unexpected Algorithm Absolute ToF value in code generation");
        }
                
        return absTofValue;
    }
    
    private String getEnableAbsTofLobeOffset()
    {
        String value = "";
        
    	// Enabled whenever the interpolation table size field is positive, the same field that
    	// sets the LUT resolution.
    	float absTofOffesetValue = (float) getValueForID(USSHidInterface.CMD_INTRPL_CORR_TABLE_SIZE);    	
    	if ( absTofOffesetValue > (float)0.0 ) {
    		value = "true";
    	}
    	else {
    		value = "false";
    	}
    	return value;
    }
        
    private String getAbsTofSearchRange()
    {
        String value = "";
        
        float absTofSearchRangeValue = (float) getValueForID(USSHidInterface.CMD_ABS_TOF_SEARCH_RANGE);

        // %.0f rounds the search range to a whole number.
        value = String.format("%.0f",absTofSearchRangeValue);
        
        return value;
    }
    
    private String getMeasurementTurnOnExtAmp()
    {
    	float dataField = 0;

        // Only gas mode reads field 145 and divides it by 10^9; water mode keeps 0, which prints
        // as "0.0".
        if (!isWaterMode) {
        	dataField = (float) getValueForID(145);
            dataField = dataField / (float) Math.pow(10, 9);
        }

        return "" + dataField;
    }
}

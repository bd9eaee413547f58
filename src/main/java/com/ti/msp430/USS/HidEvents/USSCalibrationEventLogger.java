/*
 * Formats calibration events as comma-separated rows in the column order of getLogHeader. Each row
 * goes to the file through DataEventLogger's logWrite. The timestamp column comes from
 * getRelativeTimeStamp, not from the event.
 */
package com.ti.msp430.USS.HidEvents;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class USSCalibrationEventLogger extends DataEventLogger {

    @Override
    protected synchronized String getLogHeader()
    {
        return ("TimeStamp(ms), cmd, data, range, alphaMin, slope, offset");
    }

     /**
     * Returns a string representation of the data given in the parameter
     */
    synchronized public String dataString(USSCalibrationEvent dEvent)
    {
        String cmdString = "";
        
        // Any id other than these three commands leaves the cmd column empty, but the row is still
        // written.
        switch (dEvent.id) {
            case USSHidInterface.CMD_CALIB_REQ_CALIBRATION_CONFIG:
                cmdString = "REQ CALIBRATION CONFIG";
                break;
            case USSHidInterface.CMD_CALIB_MAXIMUM_VFR:
                cmdString = "MAX VOLUME FLOW RATE";
                break;
            case USSHidInterface.CMD_CALIB_LINEAR_CONST:
                cmdString = "CALIBRATION LINEAR CONSTANTS";
                break;
            default:
                break;
        }
        
        DecimalFormat formatter = new DecimalFormat();
        // Uses scientific notation with one integer digit and up to four fraction digits. The US
        // symbols with a lowercase "e" make 0.000123456 print as "1.2346e-4".
        formatter = new DecimalFormat("0.####E0");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setExponentSeparator("e");
        formatter.setDecimalFormatSymbols(symbols);

        // Locale.US keeps "." as the decimal point, so commas only separate columns. data prints
        // with six decimals and slope and offset with four. For example, slope 1.5 becomes
        // "1.5000".
        return (String.format(Locale.US, "%d, %s, %f, %d, %s, %.4f, %.4f", getRelativeTimeStamp(), cmdString, dEvent.data, 
                dEvent.range, formatter.format(dEvent.alphaMin), dEvent.slope, dEvent.offset ));
    }

    synchronized public void logData(USSCalibrationEvent dEvent)
    {
        logWrite(dataString(dEvent));
    }
}

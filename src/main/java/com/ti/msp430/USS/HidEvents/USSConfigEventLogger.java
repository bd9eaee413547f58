/*
 * Writes configuration events as comma-separated rows under getLogHeader. Each row has a relative
 * timestamp, the tag ConfigManager returns for the command id, the read/write flag, and the value.
 */
package com.ti.msp430.USS.HidEvents;

import com.ti.msp430.USS.Application.ConfigManager;

import java.util.Locale;

public class USSConfigEventLogger extends DataEventLogger {

    @Override
    protected synchronized String getLogHeader()
    {
        return ("TimeStamp(ms), Command ID, Read/Write, Data");
    }

     /**
     * Returns a string representation of the data given in the parameter
     */
    synchronized public String dataString(USSConfigEvent dEvent)
    {
        String cmdString = ConfigManager.getTagFromCmdID(dEvent.id);    
        // Under Locale.US, %f prints the float with six decimals and a "." point; for example, 2.5
        // becomes "2.500000".
        return (String.format(Locale.US, "%d, %s, %d, %f", getRelativeTimeStamp(), cmdString, dEvent.rw, dEvent.data));
    }

    synchronized public void logData(USSConfigEvent dEvent)
    {
        logWrite(dataString(dEvent));
    }
}

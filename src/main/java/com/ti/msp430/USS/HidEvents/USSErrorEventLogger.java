/*
 * Writes library error events as comma-separated rows: a timestamp, the error message and the
 * affected set.
 */
package com.ti.msp430.USS.HidEvents;

public class USSErrorEventLogger extends DataEventLogger {

    @Override
    protected synchronized String getLogHeader()
    {
        return ("TimeStamp(ms), Error Message, Affected Set");
    }

     /**
     * Returns a string representation of the data given in the parameter
     */
    synchronized public String dataString(USSLibraryErrorEvent dEvent)
    {
        // Takes the timestamp from the event's own time field, not from getRelativeTimeStamp as
        // the other loggers do.
        return (String.format("%d, %s, %s", dEvent.time, dEvent.errorMessage, dEvent.affectedSet));
    }

    synchronized public void logData(USSLibraryErrorEvent dEvent)
    {
        logWrite(dataString(dEvent));
    }
}

/*
 * Holds one configuration command exchange: the command id, a read/write flag, advCalibStatus, a
 * float value and a time. Logging goes through a static USSConfigEventLogger shared by all
 * instances, so logging calls on any event start, stop or write the same log.
 */
package com.ti.msp430.USS.HidEvents;

import java.io.File;

public class USSConfigEvent {
    
    public int id;
    public int rw;
    public int advCalibStatus;
    public float data;
    public long time;

    /**
     * Shared by every instance, so recording state is global to all config events.
     */
    public static USSConfigEventLogger logger = new USSConfigEventLogger();

    //------- Constructor(s) ------------------------------------------
    public USSConfigEvent()
    {
        // Sets every field to zero, so an event that is never filled in logs as command id 0 with
        // value 0.
        id = 0;
        rw = 0;
        advCalibStatus = 0;
        data = 0.f;
        time = 0;
    }

    boolean isRecording()
    {
        return logger.isRecording();
    }
    
    public void startLogging(long timeStamp, File theFile, boolean appendData)
    {
        logger.startLogging(timeStamp, theFile, appendData);
    }
    
    public void startLogging(File theFile, boolean appendData)
    {
        logger.startLogging(theFile, appendData);
    }
    
    public void stopLogging()
    {
        logger.stopLogging();
    }

    public void logData()
    {
        logger.logData(this);
    }    
}

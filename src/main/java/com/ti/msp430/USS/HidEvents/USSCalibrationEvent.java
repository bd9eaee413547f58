/*
 * Holds one calibration command's fields: id, read/write flag, value, range, alphaMin, slope and
 * offset. Its logging methods all forward to one static logger shared by every instance, so
 * starting or stopping logging through any instance affects all of them.
 */
package com.ti.msp430.USS.HidEvents;

import java.io.File;

public class USSCalibrationEvent {
    
    public int id;
    public int rw;
    public double data;
    public int range;
    public double alphaMin;
    public double slope;
    public double offset;
    
    /**
     * Static, so every event writes into the same log file and recording state.
     */
    public static USSCalibrationEventLogger logger = new USSCalibrationEventLogger();
    public static USSCalibrationEventLogger saveLogger = new USSCalibrationEventLogger();
        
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

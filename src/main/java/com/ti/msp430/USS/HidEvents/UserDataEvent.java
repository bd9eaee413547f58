/*
 * Holds up to 29 integer samples of user data, with numPts marking how many at the front of data
 * are valid, and hands each event to one static UserDataEventLogger that every instance shares.
 */
package com.ti.msp430.USS.HidEvents;

import java.io.File;

public class UserDataEvent extends HidDataEvent
{
    public static final int MAX_DATA_PTS = 29;
    /**
     * Must stay between 0 and MAX_DATA_PTS, because the logger reads data[0] through
     * data[numPts-1] and a larger value throws ArrayIndexOutOfBoundsException.
     */
    public int numPts = 0;
    public int[] data = new int[MAX_DATA_PTS];

    public static UserDataEventLogger logger = new UserDataEventLogger();

    @Override
    boolean isRecording()
    {
        return logger.isRecording();
    }

    @Override
    public void startLogging(long logStartTime, File logFile, boolean append_if_exists){
      logger.startLogging(logStartTime, logFile, append_if_exists);
    }

    @Override
    public void startLogging(File logFile, boolean append_if_exists){
      logger.startLogging(logFile, append_if_exists);
    }

    @Override
    public void stopLogging(){
      logger.stopLogging();
    }

    @Override
    public void logData() {
      logger.logData(this);
    }

}

package com.ti.msp430.USS.HidEvents;

import java.io.File;

/**
 * HidDataEvent - Implements a Hid Event.
 */
public class HidDataEvent  
{
   /**
    * START_EV and STOP_EV switch the application's receiving flag in HidDataQueue.notifyListeners.
    * Only DATA_EV events count toward its dispatch limit.
    */
   public static final int DATA_EV   = 0;
   public static final int START_EV  = 1;
   public static final int STOP_EV   = 2;

   public int eventType        = DATA_EV;
   public int cmd              = 0;

   // Methods
   
   /**
    * Returns the current status of data recording
    * 
    * @return TRUE if recording is in progress, otherwise FALSE
    */
   boolean isRecording()
   {
      // The logging methods of this class are empty, so an instance of this class never records.
      return(false);
   }

   /**
    * Begins writing data to the specified file. The file is overwritten with new events unless the append parameter is
    * true, in which case the data is appended
    * 
    * @param logStartTime a timestamp (typically System.currentTimeMillis()) to be used as the starting (relative) time
    * @param logFile the file object to write data to; does not need to exist
    * @param append_if_exists true if data should be appended to the file if it already exists; else overwrite
    */
   public void startLogging(long logStartTime, File logFile, boolean append_if_exists)
   {
   }

   /**
    * Begins writing data to the specified file. The file is overwritten with new events unless the append parameter is
    * true, in which case the data is appended
    * 
    * @param logFile the File object to write data to; does not need to exist
    * @param append_if_exists true if data should be appended to the file if it already exists; else overwrite
    */
   public void startLogging(File logFile, boolean append_if_exists)
   {
   }

   /** Stops writing data to the log file */
   public void stopLogging()
   {
   }

   public void logData()
   {
   }
}

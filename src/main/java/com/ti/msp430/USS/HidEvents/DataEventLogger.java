package com.ti.msp430.USS.HidEvents;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.USS.Application.Application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a base class which implements the ability to write to a file for HID packets.
 */
public class DataEventLogger 
{
    /*
     * Data Members
     */
    private boolean isRecording = false;
    
    private File logFile = null;
    
    private BufferedWriter dataStream = null;
    
    /**
     * Origin for relative times. startLogging sets it to the application start time, so all logs
     * share that origin regardless of when logging began.
     */
    private long startTimeStamp = 0;
    
    /*
     * Methods
     */

    /**
     * Returns the current status of data recording
     * 
     * @return TRUE if recording is in progress, otherwise FALSE
     */
    public synchronized boolean isRecording() 
    {
        return(isRecording);
    }

    /**
     * Returns the current time relative to the logging start time
     * 
     * @return the relative sample time in milliseconds
     */
    protected synchronized long getRelativeTimeStamp() 
    {        
        long curTime = System.currentTimeMillis();
        // Example: application started at 1,000,000 ms and now is 1,002,500 ms gives 2,500.
        return(curTime - startTimeStamp);
    }

    /**
     * Returns a String which identifies the appropriate header for the particular file being written to
     * 
     * @return the header String to add at the beginning of the file
     */
    protected synchronized String getLogHeader()
    {
        // Let a subclass override this if desired
        return("");
    }

    /**
     * Begins writing data to the specified file. The file is overwritten with new events unless the append parameter is
     * true, in which case the data is appended
     * 
     * @param logStartTime not used; times are relative to the application start time
     * @param logFile the file object to write data to; does not need to exist
     * @param append_if_exists true if data should be appended to the file if it already exists; else overwrite
     * @return true if a valid file was opened/created, else false
     */
    public synchronized boolean startLogging(long logStartTime, File logFile, boolean append_if_exists)
    {
        // Recording is flagged before the file is opened and cleared again only if opening fails.
        isRecording = true;
        
        // Relative times are measured from the application start
        startTimeStamp = Application.APP_START_TIME;
        
        boolean result = true;
        
        try 
        {
            // Setup logging variables
            this.logFile = logFile;
            // With append false an existing file is truncated; with true, writing continues after
            // its current content. A missing file is created.
            FileWriter outFile = new FileWriter(this.logFile.getAbsoluteFile(), append_if_exists);
            dataStream = new BufferedWriter(outFile);

            // If creating the file, add the header to it
            if(!append_if_exists || this.logFile.length() == 0)
            {
                // The FileWriter has already created the file, so length 0 means a new or empty
                // file; an appended file therefore gets its header only once. An empty header is
                // skipped by logWrite.
                logWrite(getLogHeader());
            }
        }
        // The file could not be created or opened
        catch(IOException ex) 
        {
            result = false;
            isRecording = false;
            StaticInfo.error(String.format("Could not write to log file. %s", logFile.getAbsolutePath()));
            Logger.getLogger(DataEventLogger.class.getName()).log(Level.SEVERE, null, ex);
        }
        return(result);
    }

    /**
     * Begins writing data to the specified file. The file is overwritten with new events unless the append parameter is
     * true, in which case the data is appended
     * 
     * @param logFile the File object to write data to; does not need to exist
     * @param append_if_exists true if data should be appended to the file if it already exists; else overwrite
     * @return true if a valid file was opened/created, else false
     */
    public synchronized boolean startLogging(File logFile, boolean append_if_exists) 
    {
        // The timestamp passed here is ignored by the three-argument overload.
        return startLogging(System.currentTimeMillis(), logFile, append_if_exists);
    }


    /** Stops writing data to the log file */
    public synchronized void stopLogging() 
    {
        isRecording = false;

        // When not logging, this call only clears the flag.
        if(dataStream != null)
        {
            try 
            {
                dataStream.close();
                dataStream = null;
            } catch(IOException ex) 
            {
                Logger.getLogger(DataEventLogger.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Writes a string to the log file (with line break & flush). Intended to be called by
     * subclasses to write data in the proper format
     */
    public synchronized void logWrite(String data) 
    {
        // Skip if no log file is open or the data is empty
        if(dataStream != null && !data.equals("")) 
        {
            try 
            {
                // Write the line to the log file
                dataStream.write(data);

                // Add line break for readability; flush changes
                dataStream.newLine();
                // Flushed after every line so that data reaches the file without waiting for
                // stopLogging.
                dataStream.flush();
            } 
            catch(IOException ex) 
            {
                StaticInfo.error(String.format("Could not write to log file. %s is locked by another program.", logFile.getAbsolutePath()));
                Logger.getLogger(DataEventLogger.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}

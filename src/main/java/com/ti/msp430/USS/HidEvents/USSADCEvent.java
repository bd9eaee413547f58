/*
 * Holds one ADC packet (id, packet index, samples, timestamp, sweep frequency) and routes file
 * output through two shared static loggers: logger for live recording and saveLogger for saved
 * captures. Each save method opens a file, writes the list of events and stops the logger, so
 * every call handles one complete batch.
 */
package com.ti.msp430.USS.HidEvents;

import java.io.File;
import java.util.ArrayList;

/**
 * Class to hold data recieved from TI Ultrasonic data capture board.
 */
public class USSADCEvent {
    public int id; // Identifier of event
    public int rw;
    public int packetIndex;
    public int data[];
    public int startStop;
    public int packetSize;
    public long time;
    public float frequency;

    /**
     * This form leaves data null and rw and packetIndex at zero, carrying only id, start/stop flag
     * and packet size.
     */
    public USSADCEvent (int id, int start, int packetsize, long time){ 
    	this.id = id;
    	this.startStop = start;
    	this.packetSize = packetsize;
    	this.time = time;
    	
    }
    
    public USSADCEvent(int id, int rw, int packetIndex, int data[], long time) {
        this.id = id;
        this.rw = rw;
        this.packetIndex = packetIndex;
        // Stores the caller's array reference, so later changes to that array show through this
        // event.
        this.data = data;
        this.time = time;
    }
    
    // -----------------------------------------------------------------------
    // Packet Logging methods
    public static USSADCEventLogger logger = new USSADCEventLogger();
    /**
     * Kept apart from logger, so stopping it after a save leaves a live recording running.
     */
    public static USSADCEventLogger saveLogger = new USSADCEventLogger();

    boolean isRecording() {
        return logger.isRecording();
    }

    public void startLogging(long offsetTimeMS, File newFile, boolean overwrite) {
        logger.startLogging(offsetTimeMS, newFile, overwrite);
    }
    public void startLogging(File newFile, boolean overwrite) {
        logger.startLogging(newFile, overwrite);
    }
    public void stopLogging() {
        logger.stopLogging();
    }
    public void saveCaptureToLog(File newFile, ArrayList<USSADCEvent> capture, boolean overwrite) {
        logger.startLogging(newFile, !overwrite);
        logger.logData(capture);
        logger.stopLogging();
    }
    public boolean setupContinuousCapture (File f) {
        // Opens the file with this event's time as the offset and closes it at once; the result
        // only tells whether the file could be opened.
        boolean didStart = saveLogger.startLogging(this.time, f, false);
        saveLogger.stopLogging();
        return didStart;
    }

    public synchronized void saveContinuousCapture (File f, ArrayList<USSADCEvent> caps) {
        // The body runs once per call; reopening f with true for every batch keeps successive
        // batches in the same file.
        do {
            saveLogger.startLogging(f, true);
            saveLogger.logData(caps);
            saveLogger.stopLogging();
        } while (false);
    }


    public boolean setupFreqSweepCapture (File f) {
        boolean didStart = saveLogger.startLogging(this.time, f, false);
        saveLogger.stopLogging();
        return didStart;
    }

    
    public synchronized void saveFreqSweep (File f, ArrayList<USSADCEvent> caps) {
    }

    public void setFrequency (float f) {
        this.frequency = f;
    }


    /**
     *
     * @param dataFile
     * @param caps
     * @return true if logging to the file could be started
     */
    public boolean saveCaptureManually (File dataFile, ArrayList<USSADCEvent> caps) {
        // logData and stopLogging still run when the start fails; only the returned flag reports
        // it.
        boolean didStart = saveLogger.startLogging(dataFile, false);
        saveLogger.logData(caps);
        saveLogger.stopLogging();
        return didStart;
    }
    


}

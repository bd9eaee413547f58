/*
 * Carries one plot sample from the firmware: a command id, plotter index, value and timestamps. It
 * routes each sample to two static USSPlotEventLogger instances shared by all events. logger is
 * driven by startLogging/stopLogging and tempLogger by startLoggingTemp/stopLoggingTemp, and
 * logData writes each event to both.
 */
package com.ti.msp430.USS.HidEvents;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * The USSPlotEvent handles plot data that are sent from the
 * firmware over the usb.
 */
public class USSPlotEvent
{

    // General class members
    public int id;
    public int rw = 0; // 0=read; 1=write;

    public int plotterID = 0;
    public double data = 0;
    public long time = 0;
    public String systemTime;

    /**
     * A new SimpleDateFormat on each call avoids sharing that non-thread-safe formatter; the
     * result uses the default time zone and keeps only hours, minutes and seconds.
     */
    public void setSystemTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        this.systemTime = sdf.format(System.currentTimeMillis());
    }

    public static USSPlotEventLogger logger = new USSPlotEventLogger();
    /**
     * tempLogger is independent of logger: isRecording and stopLogging consult only logger.
     */
    public static USSPlotEventLogger tempLogger = new USSPlotEventLogger();

    boolean isRecording()
    {
        return logger.isRecording();
    }

    public void startLoggingTemp(long logStartTime, File f){
        // Always passes false as the append flag, unlike startLogging, which lets the caller
        // choose.
        tempLogger.startLogging(logStartTime, f, false);
    }

    public void startLogging(long logStartTime, File logFile, boolean append_if_exists){
      logger.startLogging(logStartTime, logFile, append_if_exists);
    }

    public void startLogging(File logFile, boolean append_if_exists){
      logger.startLogging(logFile, append_if_exists);
    }

    public void stopLogging(){
      logger.stopLogging();
    }
    
    public void stopLoggingTemp(){
      tempLogger.stopLogging();
    }

    public void logData() {
      tempLogger.logData(this);
      logger.logData(this);
    }

}

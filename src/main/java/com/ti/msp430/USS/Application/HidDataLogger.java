/*
 * Static switch for recording HID events to files: startRecording opens plot, config and error
 * logs with one shared start timestamp, and stopRecording closes those plus the user data log. All
 * methods are static synchronized, so they share the class lock and the isRecording flag. The
 * temp-file pair handles only plot events, timed from application start, and never touches
 * isRecording.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.HidEvents.USSConfigEvent;
import com.ti.msp430.USS.HidEvents.USSLibraryErrorEvent;
import com.ti.msp430.USS.HidEvents.USSPlotEvent;
import com.ti.msp430.USS.HidEvents.UserDataEvent;

import java.io.File;

public class HidDataLogger
{
	private static boolean isRecording                   = false;
	private static long startTimeStamp		 	= 0;
	
	public HidDataLogger()
	{
		// Resetting the shared static timestamp makes the next startRecording take a fresh time
		// even when appending.
		startTimeStamp = 0;
		
	}
	
	public static synchronized boolean isRecording()
	{
		return isRecording;
	}
	
	public static synchronized void startRecordingTempFile(File tempFile, boolean append)
	{
		new USSPlotEvent().startLogging(Application.APP_START_TIME, tempFile, append);
	}
	
	public static synchronized void stopRecordingTempFile()
	{
		new USSPlotEvent().stopLoggingTemp();
	}
	
	public static synchronized void startRecording(File recordingFile, File configFile, File errorFile, boolean append)
	{
		// If we are not already recording
		if (!isRecording)
		{	
			isRecording = true;
			
			// If we aren't appending, or this is the first launch: set the time.
			if (!append || startTimeStamp == 0) {
				startTimeStamp = System.currentTimeMillis();
			}
			
			new USSPlotEvent().startLogging(startTimeStamp, recordingFile, append);
			new USSConfigEvent().startLogging(startTimeStamp, configFile, append);
			new USSLibraryErrorEvent().startLogging(startTimeStamp, errorFile, append);
		}
	}

	public static synchronized void stopRecording()
	{
		// Calling again while stopped does nothing.
		if (isRecording)
		{
			isRecording = false;
			new UserDataEvent().stopLogging();
			new USSPlotEvent().stopLogging();
			new USSLibraryErrorEvent().stopLogging();
			new USSConfigEvent().stopLogging();
		}
		
	}
}

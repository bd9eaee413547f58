/*
 * Holds process-wide static state for every caller: the saved command-line arguments, a debug
 * threshold, an optional append-mode log file and the version string. Debug output and the error,
 * warning and info messages all pass through the private log helper, which writes a timestamped
 * line only while a log file is open. Messages appear as Swing dialogs when some frame is visible
 * and go to standard error otherwise. initLogFile must run before logging for lines to reach a
 * file.
 */
package com.ti.msp430.Common;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Process-wide information: the command line, the debug level and its output,
 * the log file, the version, and the message dialogs shown to the user.
 */
public class StaticInfo {

    /**
     * Starts as an empty array so getTaggedValue works before setArgs is called.
     */
    private static String[] args = new String[0];
    private static volatile int debugLevel = 0;
    private static PrintWriter logWriter;
    private static String version = "";
    private static String copyrightDates = "";
    private static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static void init() {
        debugLevel = 0;
    }

    public static void setArgs(String[] a) {
        // Cloned so later changes to the caller's array do not alter the saved arguments; null
        // becomes an empty array.
        args = (a == null) ? new String[0] : a.clone();
    }

    /** The argument that follows tag on the command line, "" when absent. */
    public static String getTaggedValue(String tag) {
        // Stops one short of the end because a tag in the last position has no value after it: for
        // {"-log", "a.txt", "-debug"}, "-log" gives "a.txt" and "-debug" gives "". On duplicates
        // the first match wins.
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals(tag)) {
                return args[i + 1];
            }
        }
        return "";
    }

    public static void setDebug(int level) {
        debugLevel = level;
    }

    public static int getDebug() {
        return debugLevel;
    }

    public static void debug(String msg) {
        debug(msg, 1);
    }

    public static void debug(String msg, int level) {
        // A level-1 message shows once the debug level is 1 or more; at the default level 0
        // nothing with a positive level is printed.
        if (level <= debugLevel) {
            System.out.println(msg);
            log("DEBUG", msg);
        }
    }

    public static synchronized void initLogFile(String path) {
        // Closing any earlier writer first lets the log be moved to a new path or, with null,
        // turned off.
        if (logWriter != null) {
            logWriter.close();
            logWriter = null;
        }
        if (path == null) {
            return;
        }
        try {
            // Creates missing parent folders; getAbsoluteFile lets a bare file name resolve
            // against the working directory, so getParentFile is not null.
            new File(path).getAbsoluteFile().getParentFile().mkdirs();
            // Append mode keeps earlier runs' lines, and auto-flush writes each println to the
            // file at once.
            logWriter = new PrintWriter(new FileWriter(path, true), true);
        } catch (IOException e) {
            System.err.println("Could not open log file " + path);
        }
    }

    /**
     * Synchronized with initLogFile so the writer is not swapped in the middle of a line, and so
     * only one thread at a time uses the shared SimpleDateFormat.
     */
    private static synchronized void log(String kind, String msg) {
        if (logWriter != null) {
            logWriter.println(STAMP.format(new Date()) + " " + kind + " " + msg);
        }
    }

    public static void setVersion(String v) {
        version = v;
    }

    public static String getVersion() {
        return version;
    }

    public static void setCopyrightDates(String dates) {
        copyrightDates = dates;
    }

    public static void error(String msg) {
        error(null, msg, "Error");
    }

    public static void error(Component parent, String msg, String title) {
        message(parent, msg, title, JOptionPane.ERROR_MESSAGE, "ERROR");
    }

    public static void warning(String msg) {
        message(null, msg, "Warning", JOptionPane.WARNING_MESSAGE, "WARNING");
    }

    public static void info(String msg) {
        message(null, msg, "Information", JOptionPane.INFORMATION_MESSAGE, "INFO");
    }

    private static void message(final Component parent, final String msg, final String title,
            final int type, String kind) {
        log(kind, msg);
        // With no visible frame the message goes only to standard error, after it has been logged.
        if (!hasVisibleFrame()) {
            System.err.println(kind + ": " + msg);
            return;
        }
        Runnable show = () -> JOptionPane.showMessageDialog(parent, msg, title, type);
        // Swing dialogs belong on the event dispatch thread; from any other thread the dialog is
        // queued with invokeLater and the caller does not wait for it.
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

    private static boolean hasVisibleFrame() {
        for (Frame f : Frame.getFrames()) {
            if (f.isVisible()) {
                return true;
            }
        }
        return false;
    }
}

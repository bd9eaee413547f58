/*
 * Runs the desktop tool's main frame and its HID event loop: it builds the two HID interfaces,
 * adds the communications menu and panels, and then pumps the HID and GUI queues until the process
 * ends. main parses a few flags into static fields before constructing the object, calls init, and
 * then either enters run() on the main thread or executes a batch file. HidConnect and
 * HidDisconnect move the device link between states; each one updates the menus, the status text,
 * the startup flag and the panels. Log folders and file names come from logLocation, which is set
 * again after command-line processing, and every recording helper builds its paths from it.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.Common.Directory;
import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.Gui.GuiUpdateEvent;
import com.ti.msp430.Gui.GuiUpdateQueue;
import com.ti.msp430.USS.Beans.PanelBean;
import com.ti.msp430.USS.DesignCenter.BatchFileCommandProcessor;
import com.ti.msp430.USS.DesignCenter.BeanBox;
import com.ti.msp430.USS.DesignCenter.BeanBoxFrame;
import com.ti.msp430.USS.DesignCenter.DcBeanWrapper;
import com.ti.msp430.USS.DesignCenter.DesignCenter;
import com.ti.msp430.USS.HidEvents.HidDataQueue;
import com.ti.msp430.USS.HidEvents.SensorDataPacketHidInterface;
import com.ti.msp430.USS.HidEvents.TargetSimulator;
import com.ti.msp430.USS.HidEvents.USSADCQueue;
import com.ti.msp430.USS.HidEvents.USSApplicationError;
import com.ti.msp430.USS.HidEvents.USSCalibrationQueue;
import com.ti.msp430.USS.HidEvents.USSConfigQueue;
import com.ti.msp430.USS.HidEvents.USSDebugQueue;
import com.ti.msp430.USS.HidEvents.USSErrorQueue;
import com.ti.msp430.USS.HidEvents.USSHidInterface;
import com.ti.msp430.USS.HidEvents.USSPlotEvent;
import com.ti.msp430.USS.HidEvents.USSPlotQueue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/** Subclass of DesignCenter framework with application-specific logic.
 * The run() function dispatches queued HID events to their listeners.
 */
public class Application extends DesignCenter implements Runnable {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /** fully-qualified class name. */
    private static final String cname = Application.class.getName();

    /**
     * Set by whatever reports sensor traffic through setReceivingSensorData and read back by
     * isReceivingSensorData; the setter also repaints the main frame so the change shows up.
     */
    private boolean receivingSensorData = false;
    /**
     * While true, run() empties the HID, plot, ADC, config, debug and error queues on each pass
     * and skips listener notification entirely.
     */
    private boolean ignoreSensorDataEvents = false;
    
    /**
     * Static, but created only in the constructor, so isHIDStartup and setHIDStartup must not be
     * called before an Application has been built.
     */
    private static AtomicBoolean hidStartupComplete;

    /** connect USBHID menu item. */
    private JMenuItem connectMenu;

    /** disconnect USBHID menu item. */
    private JMenuItem disconnectMenu;

    /** directory within classpath for device files */
    private String deviceDir = "DeviceConfig";

    /** directory within classpath for sensor files */
    private String sensorDir = "SensorConfig";

    /** directory within classpath for sensor source files */
    private String sourceDir = "DeviceConfig";

    /**
     * Empty until setDevice stores a value; getDevice returns it unchanged.
     */
    private String device = "";

    private String hardware;

    /**
     * Plain storage through setApplicationType and getApplicationType; nothing else in this class
     * reads it.
     */
    private int applicationType;

    /**
     * Public device-name constants; this class does not compare anything against them.
     */
    public static final String DEVICE_BANSHEE = "MSP430FR6047";
    public static final String DEVICE_MORPH = "MSP430FR5994";
    public static final String DEVICE_SIRYN = "MSP430FR6043";

    /** interface to the HID device. */
    private final SensorDataPacketHidInterface hidInterface;

    /** interface to the HID Debug channel. */
    private final USSHidInterface debugHidInterface;

    /**
     * Wraps the tabbed base panel, and every panel getter reaches its panel through it;
     * preSetVisibleActions adds it to an empty bean box.
     */
    private final PanelBean basePanelBean;

    /**
     * Root folder for project output; it is set from getProjectPath in the constructor and again
     * after command-line processing, and setLogPath can replace it.
     */
    private static String logLocation;

    /**
     * The four log folders are assigned only inside startRecording, so they stay null until
     * recording has been started once.
     */
    private static File configLocation;

    private static File waveformLocation;

    private static File adcLocation;

    private static File errorLocation;

    /**
     * Public mutable counters with no writer in this class.
     */
    public static long adcErrorCount = 0;

    public static long adcCount = 0;

    /**
     * Starts at 500.0f, and HidDisconnect puts it back to that value.
     */
    public static float lastDNSUPSGap = 500.0f;

    public static float desiredRefreshFreq = 300.0f;

    public static float desiredADCRefreshFreq = 1000.0f;

    /**
     * Wall-clock milliseconds captured in the constructor and by resetStartTime; it is passed as
     * the time base for the temporary waveform log.
     */
    public static long APP_START_TIME;

    /**
     * Paired with APP_START_TIME and formatted into the names of the data, config and error log
     * files.
     */
    private static Date startTime;

    /**
     * Set while HidConnect is opening the link, so a second call made in the meantime skips
     * connect() and only sends the startup packets.
     */
    private boolean openingConnection;
    
    /**
     * Created in the constructor with this instance and returned by getTargetMap.
     */
    protected static CommandSetup cmdMap;

    /**
     * When non-null, getDeviceStream reads device files from this folder and not from the
     * classpath; main sets it from -deviceconfigpath before construction.
     */
    protected static String cmdMapPath;

    protected static String headerFilePath;

    /**
     * Set from -test_mode before construction; a non-null value makes the constructor start a
     * simulator thread.
     */
    protected static String testMode;

    /**
     * When set to true, run() discards incoming HID data on each pass and stops notifying
     * listeners until the flag is cleared.
     */
    public void setIgnoreSensorDataEvents(boolean ignore) {
        this.ignoreSensorDataEvents = ignore;
    }

    /**
     * Never returns; main calls it on its own thread after init, so nothing placed after that call
     * in main runs in GUI mode.
     */
    @Override
    public void run() {
        // Each pass pumps the GUI update queue twice, before and after the HID queues, so a panel
        // update queued by a listener is processed in the same pass.
        while (true) {
            // get next HID event from queue, and notify listeners

            boolean doLogDataUpdate = false;

            // Sleeps 10 ms per pass only while disconnected, so the loop does not spin at full
            // speed with nothing to read; while connected it runs without pausing.
            if (!isHidConnected()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Logger.getLogger(Application.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // The calibration queue is not among the queues cleared here.
            if (ignoreSensorDataEvents) {
                HidDataQueue.clear();
                USSPlotQueue.clear();
                USSADCQueue.clear();
                USSConfigQueue.clear();
                USSDebugQueue.clear();
                USSErrorQueue.clear();
            }

            // process update for components that requested an update
            GuiUpdateQueue.processAll();
            // Each queue is given 50 in its notifyListeners call; a true return from any of them
            // marks the pass as having delivered data.
            if (!ignoreSensorDataEvents) {

                if (USSConfigQueue.notifyListeners(50)) {
                    doLogDataUpdate = true;
                }
                if (USSPlotQueue.notifyListeners(50)) {
                    doLogDataUpdate = true;
                }
                if (USSADCQueue.notifyListeners(50)) {
                    doLogDataUpdate = true;
                }
                if (USSErrorQueue.notifyListeners(50)) {
                    doLogDataUpdate = true;
                }
                if (USSDebugQueue.notifyListeners(50)) {
                    doLogDataUpdate = true;
                }
                if (USSCalibrationQueue.notifyListeners(50)) {
                    doLogDataUpdate = true;
                }
                if (HidDataQueue.notifyListeners(50)) {
                    doLogDataUpdate = true;
                }

                // If any queue delivered something, all seven queues get a data-update
                // notification, not only those that delivered.
                if (doLogDataUpdate) {
                    USSPlotQueue.notifyListenersDataUpdate();
                    USSADCQueue.notifyListenersDataUpdate();
                    USSConfigQueue.notifyListenersDataUpdate();
                    USSErrorQueue.notifyListenersDataUpdate();
                    USSDebugQueue.notifyListenersDataUpdate();
                    USSCalibrationQueue.notifyListenersDataUpdate();
                    HidDataQueue.notifyListenersDataUpdate();
                    doLogDataUpdate = false;
                }

            }
            GuiUpdateQueue.processAll();

        }

    }

    /**
     * Instantiates a new application.
     */
    public Application() {
        // The settings resource path comes from the package name; for
        // com.ti.msp430.USS.Application.Application the text before the last dot is
        // com.ti.msp430.USS.Application, which becomes com/ti/msp430/USS/Application/appSettings.
        super(Application.class.getName()
                .substring(0, Application.class.getName().lastIndexOf('.'))
                .replaceAll("\\.", "/")
                + "/appSettings");

        // Takes the default project path from the superclass now; processCommandLineArgs sets it
        // again later from any command-line override.
        logLocation = getProjectPath();

        // Turns on the superclass water mode for this application.
        this.isWaterMode = true;

        // Prints each library path entry on its own line; it splits only on ';', so on a platform
        // that uses ':' the whole string prints as one line.
        String s = System.getProperty("java.library.path");
        StringTokenizer st = new StringTokenizer(s, ";");
        while (st.hasMoreTokens()) {
            System.out.println(st.nextToken());
        }
        
        openingConnection = false;
        // create the HID interface with specified PID
        hidInterface = new SensorDataPacketHidInterface();
        // The product ID has to be set before connect() is called in HidConnect.
        hidInterface.setPid((short) 2405);

        // create the Debug HID interface on interface number 1
        debugHidInterface = new USSHidInterface();
        // The debug channel is opened on interface number 1 and connected only after the main
        // interface succeeds.
        debugHidInterface.setInterfaceNum(1);

        // Both start-time fields are captured together so the temporary waveform log and the dated
        // log names share one reference point.
        APP_START_TIME = System.currentTimeMillis();
        startTime = new Date();
        
        // CommandSetup is built with this instance, so the construction needs to be far enough
        // along for it to be usable.
        cmdMap = new CommandSetup(this);
        
        // The background image URL is looked up by a name built the same way as the settings path,
        // with images/BeanBackground.png added.
        DcBeanWrapper.BACKGROUND_IMAGE_URL
                 = getClass().getResource(Application.class.getName()
                                .substring(0, Application.class.getName().lastIndexOf('.'))
                                .replaceAll("\\.", "/")+"/images/BeanBackground.png");
        
        // Built here and not in init, because the panel getters used by init's window listeners
        // depend on it.
        basePanelBean = new PanelBean();
        hidStartupComplete = new AtomicBoolean();
        hidStartupComplete.set(false);
        // testMode has already been set by main at this point, so the simulator thread starts only
        // when -test_mode was given.
        if(testMode != null){
            TargetSimulator targetSimulator = new TargetSimulator(this,testMode);
            new Thread(targetSimulator).start();
        }        
    }

    @Override
    public void init() {

        // The superclass init has to run first because it creates the frame that the window
        // listeners below are added to.
        super.init();
        
        // The waveform, ADC and frequency-sweep panels receive the main frame's window events.
        getFrame().addWindowListener(getWaveformPanel());
        getFrame().addWindowListener(getADCPanel());
        getFrame().addWindowListener(getFreqSweepPanel());

        // Starts the temporary waveform capture in the workspace as soon as the frame exists.
        startRecordingTempData();

        // create folder if it doesn't exist
        File logFile = new File(logLocation);
        // mkdir creates only the last folder level, so this step fails without error if the parent
        // of logLocation does not exist.
        if (!logFile.exists()) {
            logFile.mkdir();
        }

        // Each of these names becomes a subfolder of logLocation, and any that already exists is
        // left as it is.
        ArrayList<String> lst = new ArrayList<String>();
        lst.add("config");
        lst.add("headers");
        lst.add("logs");

        // make sure the project subfolders are created
        // if they aren't, then make them
        for (int i = 0; i < lst.size(); i++) {
            File inner = new File(logLocation + File.separatorChar + lst.get(i));
            if (!inner.exists()) {
                inner.mkdir();
            }
        }
    }

    /**
     * Config, frequency-sweep, debug and calibration panels are reached through the base panel,
     * while the ADC and waveform panels come straight from the bean.
     */
    public ConfigPanel getConfigPanel() {
        return this.basePanelBean.getBasePanel().getConfigPanel();
    }

    public FreqSweepPanel getFreqSweepPanel() {
        return this.basePanelBean.getBasePanel().getFreqSweepPanel();
    }
    
    public DebugPanel getDebugPanel() {
        return this.basePanelBean.getBasePanel().getDebugPanel();
    }

    public ADCPanel getADCPanel() {
        return this.basePanelBean.getADCPanel();
    }

    public WaveformPanel getWaveformPanel() {
        return this.basePanelBean.getWaveformPanel();
    }

    public CalibrationPanel getCalibrationPanel() {
        return this.basePanelBean.getBasePanel().getCalibrationPanel();
    }

    // save the configuration and disconnect before exiting
    @Override
    protected void onFileExit() {
        // Config and calibration are saved before the link is closed, then the superclass exit
        // runs last.
        this.basePanelBean.getBasePanel().getConfigPanel().saveConfig(true);
        this.basePanelBean.getBasePanel().getCalibrationPanel().saveConfig(true);
        HidDisconnect();
        super.onFileExit();
    }

    @Override
    protected void collectSettings(final HashMap hmap) {
    }

    @Override
    public boolean makeWorkspace() {
        // mkdirs returns true only when it actually created the folder, so an existing workspace
        // makes this return false and nothing is copied.
        File inner = new File(getWorkspace());
        // Make project folders (where log and header files go)
        if (inner.mkdirs()) {
            // copy the example project files over
            try {
                // grab path to this jar's containing dir
                File jarFile = new File(Application.class.getProtectionDomain()
                        .getCodeSource().getLocation().toURI().getPath());

                // make sure that the project folders are in the same 
                // dir as the jar (and they exist)
                File workspace = new File(jarFile.getParent()
                        + "/example_projects/InducTIvateWorkspace");
                // The example projects are copied only if that folder sits next to the running
                // jar.
                if (workspace.exists()) {
                    Directory.copy(workspace, inner);
                }
            } catch (URISyntaxException ex) {
                Logger.getLogger(Application.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(Application.class.getName()).log(Level.SEVERE, null, ex);
            }
            // A copy or URI error is logged but still counts as success, since the workspace
            // folder itself was created.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Casts the superclass singleton, so it assumes the only instance ever created is an
     * Application.
     */
    public static Application appinstance() {
        return (Application) instance();
    }

    /**
     * Resets both start-time fields together; log files started after this are named from the new
     * time.
     */
    public static void resetStartTime() {
        APP_START_TIME = System.currentTimeMillis();
        startTime = new Date();
    }

    public static CommandSetup getTargetMap() {
        return cmdMap;
    }



    /**
     * Returns the static start time through an instance method.
     */
    public Date getStartTime() {
        return this.startTime;
    }

    /**
     * Reads the ADC panel's contCaptureOn field directly, whereas isADCContCaptureOn calls the
     * panel's method of the same name.
     */
    public boolean contADCCaptureOn() {
        return this.basePanelBean.getADCPanel().contCaptureOn;
    }

    public boolean freqSweepOn() {
        return this.basePanelBean.getFreqSweepPanel().isFreqSweepOn();
    }

    public void startADCCapture() {
        this.basePanelBean.getADCPanel().startADCCapture();
    }
    
    public boolean isRecording(){
          return HidDataLogger.isRecording();
    }

    /**
     * Same path that startRecordingTempData writes to, so resetTempData can delete the file being
     * recorded.
     */
    public File getTempFile() {
        return new File(getWorkspace() + File.separator + "waveform.csv");
    }

    /**
     * Creates the workspace folder if needed, then starts temporary plot logging to waveform.csv,
     * using APP_START_TIME as the time base.
     */
    public void startRecordingTempData() {
        // if the folder hasn't been created, then create it
        File tempFolder = new File(getWorkspace());
        if (!tempFolder.exists()) {
            tempFolder.mkdir();
        }

        // A temporary file to store graph data
        File dataFile = new File(tempFolder + File.separator + "waveform.csv");

        // A new USSPlotEvent is created just to start temporary logging.
        new USSPlotEvent().startLoggingTemp(APP_START_TIME, dataFile);
    }

    /**
     * Stops the temporary recording before deleting its file and then starts a new one, so the
     * file is never deleted while being written.
     */
    public void resetTempData() {
        // Stop recording temp data
        HidDataLogger.stopRecordingTempFile();

        // then delete the file, also if we can't delete, report it
        try {
            // A missing file is not an error here; only a failed delete is reported, and recording
            // restarts either way.
            Files.deleteIfExists(getTempFile().toPath());
        } catch (IOException e) {
            System.err.println("Unable to delete temp waveform data file");
        }
        // after data is cleared, start recording again
        startRecordingTempData();
    }

    /**
     * Does nothing while a recording is already running; otherwise it makes sure the logs folder
     * and its four subfolders exist, then hands the dated files to HidDataLogger.
     */
    public void startRecording(boolean overrideLastLog) {

        // if we aren't already recording, then start recording
        if (!isRecording()) {
            // if the folder hasn't been created, then create it
            File logFile = new File(logLocation + File.separator + "logs");
            // The logs folder is created before its subfolders because mkdir does not create
            // missing parents.
            if (!logFile.exists()) {
                logFile.mkdir();
            }

            // The four location fields are assigned here, and getADCLogFile depends on adcLocation
            // having been set by this method at least once.
            waveformLocation = new File(logLocation + File.separator + "logs" + File.separator + "Data Logs");
            if (!waveformLocation.exists()) {
                waveformLocation.mkdir();
            }
            configLocation = new File(logLocation + File.separator + "logs" + File.separator + "Configuration Logs");
            if (!configLocation.exists()) {
                configLocation.mkdir();
            }
            adcLocation = new File(logLocation + File.separator + "logs" + File.separator + "ADC Logs");
            if (!adcLocation.exists()) {
                adcLocation.mkdir();
            }
            errorLocation = new File(logLocation + File.separator + "logs" + File.separator + "Error Logs");
            if (!errorLocation.exists()) {
                errorLocation.mkdir();
            }

            // The exact format for time and date
            SimpleDateFormat ft = new SimpleDateFormat("-yyyy-MM-dd.HH.mm.ss");

            // the log file names are stamped with the application start time
            String date = ft.format(this.startTime);

            // The file handlers for the data, error, and config files.
            File dataFile = new File(waveformLocation + File.separator + "data" + date + ".csv");
            // Names follow the pattern prefix, dash, year-month-day.hour.minute.second, then .csv,
            // so every recording started in one run shares the start-time stamp.
            File configFile = new File(configLocation + File.separator + "config" + date + ".csv");
            File errorFile = new File(errorLocation + File.separator + "error" + date + ".csv");

            // overrideLastLog is passed on to HidDataLogger without change; this class does not
            // interpret it.
            HidDataLogger.startRecording(dataFile, configFile, errorFile, overrideLastLog);
        }
    }

    /**
     * Unlike the other logs, the ADC file name is stamped with the current time, so each call
     * returns a new name down to the second.
     */
    public File getADCLogFile() {
        // The exact format for time and date
        SimpleDateFormat ft = new SimpleDateFormat("-yyyy-MM-dd.HH.mm.ss");

        // the ADC log file name is stamped with the current time
        String date = ft.format(System.currentTimeMillis());

        // The file handler for the ADC log file.
        return new File(adcLocation + File.separator + "adc" + date + ".csv");
    }

    /**
     * Calls the ADC panel's contCaptureOn method rather than reading the field.
     */
    public boolean isADCContCaptureOn() {
        return this.basePanelBean.getADCPanel().contCaptureOn();
    }

    public void setWaveformClearEnabled(boolean b) {
        this.basePanelBean.getWaveformPanel().setClearButtonEnabled(b);
    }

    /**
     * Only stops the logger when a recording is running, so calling it twice is harmless.
     */
    public void stopRecording() {
        if (isRecording()) {
            HidDataLogger.stopRecording();
        }
    }

    /**
     * Set status of sensor data reception.
     *
     * @param state the new receiving sensor data state
     */
    public void setReceivingSensorData(boolean state) {
        // Repainting the main frame makes the new reception state visible right away.
        receivingSensorData = state;
        mainFrame.repaint();
    }

    /**
     * Get status of sensor data reception.
     *
     * @return true, if is receiving sensor data
     */
    public boolean isReceivingSensorData() {
        return receivingSensorData;
    }

    /**
     * Gets the device directory.
     *
     * @return the device directory
     */
    public String getDeviceDir() {
        return deviceDir;
    }

    /**
     * Gets the sensor directory.
     *
     * @return the sensor directory
     */
    public String getSensorDir() {
        return sensorDir;
    }

    /**
     * Gets the source directory.
     *
     * @return the source directory
     */
    public String getSourceDir() {
        return sourceDir;
    }

    /**
     * Gets the hid interface.
     *
     * @return the hid interface
     */
    public SensorDataPacketHidInterface getHidInterface() {
        return hidInterface;
    }

    // ///////////////////////////////////////////////////////////////////
    // callbacks for commandline options.
    // ///////////////////////////////////////////////////////////////////
    @Override
    protected void processCommandLineArgs() {
        // The superclass parses the arguments first, and only after that can the project path and
        // tagged values be read again.
        super.processCommandLineArgs();
        // logLocation is read again because the superclass may have changed the project path from
        // the command line.
        logLocation = getProjectPath();
        String s = StaticInfo.getTaggedValue("-device_dir");
        // Each directory keeps its default unless its tag has a non-empty value.
        if (!s.equals("")) {
            deviceDir = s;
        }
        s = StaticInfo.getTaggedValue("-sensor_dir");
        if (!s.equals("")) {
            sensorDir = s;
        }
        s = StaticInfo.getTaggedValue("-source_dir");
        if (!s.equals("")) {
            sourceDir = s;
        }
    }

    /**
     * Static and not synchronized; it replaces the root used by later log-folder and recording
     * calls.
     */
    public static void setLogPath(String path) {
        logLocation = path;
    }

    public static String getLogPath() {
        return logLocation;
    }

    /**
     * Opens the main HID link, which also opens the debug link, sends the I2C mode packet on both,
     * disables plot updates, sends the 0x99 command with a checksum, then refreshes the status,
     * menus, queues and panels.
     */
    public void HidConnect() {

        // Calling it while already connected does nothing at all, and no packets are resent.
        if (getHidInterface().isConnected()) {
            return;
        }
        // Only the first caller opens the interfaces; a call made while the flag is set goes
        // straight to sending packets.
        if (!openingConnection) {
            openingConnection = true;

            // If connect fails the flag is cleared and the method returns, leaving the menus and
            // status unchanged.
            boolean status = getHidInterface().connect();
            if (status == false) {
                openingConnection = false;
                return;
            } else {
                this.debugHidInterface.connect();
            }
        }

        // This ASCII text is sent on both channels to put the HID bridge into I2C mode, as the
        // comment below says.
        byte[] macPacket = {'H', 'B', ' ', 'M', 'O', 'D', 'E', ' ', 'P', 'A', 'C', 'K', 'E', 'T', ' ', 'I', '2', 'C'};
        getHidInterface().sendData(macPacket);
        this.debugHidInterface.sendData(macPacket);
        // macPacket is sent to put the HID Bridge into I2C mode
        // if not debugging, then kill it
        if (0 == StaticInfo.getDebug()) {
            // The debug channel stays open only when the debug level from -debug is non-zero.
            this.debugHidInterface.disconnect();
        }

        // Sends plot updates turned off (0x00) before the activation command goes out.
        appinstance().getHidInterface().changeUpdateStatus(USSHidInterface.CMD_REQ_PLOT_UPDATE, 0x00);

        // assemble the 0x99 command packet
        byte[] dusActivateBuffer = {0x04, (byte) 0x99, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00};

        // calculate checksum for the packet, stored in the last two bytes
        short checksum = 0;
        // The sum covers all nine bytes while the last two are still zero; for this buffer it is
        // 0x04 + 0x99 = 157, which is 0x009D.
        for (int i = 0; i < dusActivateBuffer.length; i++) {
            checksum += ((int) dusActivateBuffer[i] & 0xFF);
        }
        // ByteBuffer is big-endian by default, so index 0 holds the high byte and index 1 the low
        // byte.
        ByteBuffer b = ByteBuffer.allocate(2);
        b.putShort(checksum);
        // The low byte goes first, so 0x009D is stored as byte 7 = 0x9D and byte 8 = 0x00, giving
        // little-endian order in the packet.
        dusActivateBuffer[7] = b.get(1);
        dusActivateBuffer[8] = b.get(0);

        getHidInterface().sendData(dusActivateBuffer);

        // Status and menus follow the interface's real state, not the result of connect().
        setHidConnectionStatus(isHidConnected());
        openingConnection = false;
        // Plot and error events queued before this connection are dropped, then all six panels get
        // a refresh request.
        USSPlotQueue.clear();
        USSErrorQueue.clear();
        updateAllPanels();
    }

    public void requestConfigUpdate() {
        getConfigPanel().requestUpdate();
    }

    public void notifyFreqSweepPanelProceed(boolean proceed) {
        getFreqSweepPanel().setActionCompleted(proceed);
    }

    /**
     * Only queues the requests; run() carries them out through GuiUpdateQueue.processAll.
     */
    public void updateAllPanels() {
        GuiUpdateQueue.put(new GuiUpdateEvent(this.basePanelBean.getConfigPanel()));
        GuiUpdateQueue.put(new GuiUpdateEvent(this.basePanelBean.getWaveformPanel()));
        GuiUpdateQueue.put(new GuiUpdateEvent(this.basePanelBean.getADCPanel()));
        GuiUpdateQueue.put(new GuiUpdateEvent(this.basePanelBean.getFreqSweepPanel()));
        GuiUpdateQueue.put(new GuiUpdateEvent(this.basePanelBean.getDebugPanel()));
        GuiUpdateQueue.put(new GuiUpdateEvent(this.basePanelBean.getCalibrationPanel()));
    }

    /**
     * Can be called from any thread, because the dialog is scheduled on the Swing event thread and
     * the call returns at once.
     */
    public static void showMessage(String header, String msg) {
        //Creates the dialog for the user on the event dispatch thread
        final String finalMsg = msg;
        final String finalHeader = header;
        // The header and message are copied into final locals so the anonymous Runnable can
        // capture them.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JOptionPane.showMessageDialog(Application.getFrame(), finalMsg, finalHeader, JOptionPane.PLAIN_MESSAGE);

            }
        });
    }

    /**
     * type selects the message: 0 is success, 1 looks up the text for error code arg0, 2 is the
     * sweep failure, and anything else shows a parameter warning; arg0 is used only when type is
     * 1.
     */
    public static void showDialog(int type, int arg0) {
        String msg;
        final int messageType;
        // For example, showDialog(1, code) shows a warning whose text comes from
        // USSApplicationError for that code, under the title "Configuration Update".
        if (type == 0) {
            msg = "Configuration update successful";
            messageType = JOptionPane.PLAIN_MESSAGE;
        } else if (type == 1) {
            messageType = JOptionPane.WARNING_MESSAGE;
            msg = USSApplicationError.getMessageForError(arg0);
        } else if (type == 2) {
            msg = "Unable to set the target to the requested parameters during sweep. "
                    + "Please check values and try again";
            messageType = JOptionPane.WARNING_MESSAGE;
        } else {
            msg = "Incorrect parameter passed to showDialog";
            messageType = JOptionPane.WARNING_MESSAGE;
        }

        final String finalMsg = msg;
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JOptionPane.showMessageDialog(Application.getFrame(), finalMsg, "Configuration Update", messageType);
            }
        });
    }

    /**
     * Safe to call in any state: each interface is closed only if it is connected, and the rest of
     * the reset always runs.
     */
    public void HidDisconnect() {

        if (getHidInterface().isConnected()) {
            getHidInterface().disconnect();
        }
        if (this.debugHidInterface.isConnected()) {
            this.debugHidInterface.disconnect();
        }
        // Clearing the startup flag means isHIDStartup stays false until something sets it again
        // after a reconnect.
        setHIDStartup(false);
        setHidConnectionStatus(false);
        // clear the error queue
        USSErrorQueue.lbqQueue.clear();
        // Back to its starting value of 500.0f so the next session does not begin from the old
        // value.
        lastDNSUPSGap = 500.0f;
        appinstance().stopRecording();
        GuiUpdateQueue.put(new GuiUpdateEvent(this.basePanelBean.getConfigPanel()));
        GuiUpdateQueue.put(new GuiUpdateEvent(this.basePanelBean.getWaveformPanel()));
        GuiUpdateQueue.put(new GuiUpdateEvent(this.basePanelBean.getADCPanel()));
        GuiUpdateQueue.put(new GuiUpdateEvent(this.basePanelBean.getFreqSweepPanel()));
        GuiUpdateQueue.put(new GuiUpdateEvent(this.basePanelBean.getDebugPanel()));
    }

    /**
     * Requires makeAppSpecificMenu to have run first, because both menu fields are created there.
     */
    public void setHidConnectionStatus(boolean status) {
        if (status) {
            setStatus("HID Bridge connected -- waiting for device");
        } else {
            setStatus("HID disconnected");
        }
        // invert
        connectMenu.setEnabled(!status);
        // Exactly one of Connect and Disconnect is enabled, always the opposite of the connection
        // state.
        disconnectMenu.setEnabled(status);
    }

    /**
     * Reflects only the main interface; the debug interface is not checked.
     */
    public boolean isHidConnected() {
        return getHidInterface().isConnected();
    }

    @Override
    protected void updateUI() {
        super.updateUI();
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(final String device) {
        this.device = device;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(final String hardware) {
        this.hardware = hardware;
    }

    public int getApplicationType() {
        return applicationType;
    }

    /**
     * Returns null when the file is not found; callers must check for null and close the stream
     * themselves.
     */
    public InputStream getDeviceStream(String filename) {
        InputStream is = null;
        // With no -deviceconfigpath the file is read from the classpath folder /DeviceConfig.
        if (cmdMapPath == null) {
            is = getClass().getResourceAsStream("/DeviceConfig/" + filename);
        } else {
            // The path is joined without a separator, so the folder must end with one; for example
            // C:/cfg/ plus dev.txt gives C:/cfg/dev.txt.
            File inFile = new File(cmdMapPath + filename);
            try {
                is = new FileInputStream(inFile);
            } catch (FileNotFoundException ex) {
                is = null;
            }
        }
        return is;
    }

    public void setApplicationType(int applicationType) {
        this.applicationType = applicationType;
    }

    /**
     * Reads the AtomicBoolean, so the event loop thread and the GUI thread can share it.
     */
    public static boolean isHIDStartup() {
        return hidStartupComplete.get();
    }

    public static void setHIDStartup(boolean b) {
        Application.hidStartupComplete.set(b);
    }

    /**
     * Static setters that main calls before construction; the constructor and getDeviceStream read
     * the values they store.
     */
    public static void setDeviceConfigPath(String set_path) {
        cmdMapPath = set_path;
    }
    
    public static void setHeaderFilePath(String set_path){
        headerFilePath = set_path;
    }

    public static void setTargetSimulator(String mode){
        testMode = mode;
    }
    
    /**
     * Creates both menu items and keeps them in fields, because setHidConnectionStatus toggles
     * them later.
     */
    @Override
    protected void makeAppSpecificMenu(JMenuBar aMenuBar) {

        // Create the MSP430 Communication menu
        JMenu mspMenu = new JMenu("Communications");
        mspMenu.setMnemonic('C');
        aMenuBar.add(mspMenu);

        // Menu item for connecting to a USB HID device
        connectMenu = createMenuItem("Connect", 'C', 0,
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        HidConnect();
                    }
                }, mspMenu);

        // Menu item for disconnecting from a USB HID device
        disconnectMenu = createMenuItem("Disconnect", 'D', 0,
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        HidDisconnect();
                    }
                }, mspMenu);

        // Initial state matches a disconnected device.
        connectMenu.setEnabled(true);
        disconnectMenu.setEnabled(false);
    }
    
    

    /**
     * Runs before the main frame is shown: it strips the internal frame's borders, adds the base
     * panel if nothing has been loaded, connects the feature listeners, loads the saved settings,
     * and sizes and centres the frame.
     */
    @Override
    public void preSetVisibleActions() {

        //Context: preSetVisibleActions defines how our frame looks on startup
        //The first steps is removing the title decorators.
        BeanBoxFrame desktopBeanFrame = (BeanBoxFrame) mainDesktopPane.getSelectedFrame();
        // Assumes the selected frame is a BeanBoxFrame whose UI is a BasicInternalFrameUI; the
        // casts fail otherwise.
        BasicInternalFrameUI frame_ui = (BasicInternalFrameUI) desktopBeanFrame.getUI();

        // Removing all four panes leaves the internal frame without a title bar or borders.
        frame_ui.setNorthPane(null);
        frame_ui.setWestPane(null);
        frame_ui.setEastPane(null);
        frame_ui.setSouthPane(null);

        Dimension d = desktopBeanFrame.getSize();

        desktopBeanFrame.setSize(new Dimension((int) d.getWidth(), (int) d.getHeight()));
        desktopBeanFrame.setMinimumComponentArea();

        // add the initial Panel (tabbed panel) if the bean box is empty
        BeanBox beanBox;
        beanBox = desktopBeanFrame.getBeanBox();
        // The panel is added only when the bean box holds no beans, so a layout restored from
        // saved state is not duplicated.
        if (beanBox.getBeans().isEmpty()) {
            // add the beanbox wrapper around the base panel. Then attach
            //  the component assigned to the wrapper
            addBeanToBeanBox(this.basePanelBean, 0, 0);
            basePanelBean.sendMDP((BeanBoxFrame) mainDesktopPane.getSelectedFrame());
        }
        beanBox.deselectAll();

        // Only the config, waveform and frequency-sweep panels are registered as feature
        // listeners.
        addFeatureListener(basePanelBean.getConfigPanel());
        addFeatureListener(basePanelBean.getWaveformPanel());
        addFeatureListener(basePanelBean.getFreqSweepPanel());

        // Saved config and calibration are loaded after the panels are in place, so the values
        // have somewhere to go.
        basePanelBean.getConfigPanel().loadConfig(true);
        basePanelBean.getCalibrationPanel().loadConfig(true);

        desktopBeanFrame.setMinimumComponentArea();
        mainDesktopPane.gridPackFrames();

        // windowing setup
        mainFrame.setSize(mainFrame.getPreferredSize());
        // pack() runs after setSize and sets the final size from the layout.
        mainFrame.pack();
        mainFrame.setResizable(true);
        mainFrame.setLocationRelativeTo(null);
        mainFrame.validate();
        // Registered on the global focus manager, so the function keys work in any window of the
        // application.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new ConnectManager());
    }

    /**
     * Shortcut keys on key press: F1 connects, F2 disconnects, and F3 refreshes all panels only
     * while the main interface is connected.
     */
    private class ConnectManager implements KeyEventDispatcher {

        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {
            // Only KEY_PRESSED is handled, so one key stroke triggers its action once and not on
            // release or typing.
            if (e.getID() != KeyEvent.KEY_PRESSED) {
                return false;
            }
            if (e.getKeyCode() == KeyEvent.VK_F1) {
                HidConnect();
            } else if (e.getKeyCode() == KeyEvent.VK_F2) {
                HidDisconnect();
            } else if (e.getKeyCode() == KeyEvent.VK_F3) {
                if (Application.this.hidInterface.isConnected()) {
                    Application.appinstance().updateAllPanels();
                }
            }
            // Returning false lets the key event go on to normal dispatch even when a shortcut
            // fired.
            return false;
        }
    }

    /**
     * Asks the user whether the configuration should be saved.
     */
    @Override
    protected boolean askToSave(BeanBoxFrame fileBean) {
        // the ~modified~ hint to know if we have to update the context
        // default option is save
        if (!isModified()) {
            // An unmodified configuration needs no prompt and counts as permission to continue.
            return true;
        }

        // restore the frame from the iconified state
        mainFrame.setState(Frame.NORMAL);

        // The frame is restored first so the dialog is not hidden behind an iconified window.
        int n = showOptionDialog("Do you want to save your new configuration?\n",
                SAVE_OPTIONS, 0, JOptionPane.QUESTION_MESSAGE);
        // Option 0 saves config and calibration, and option 1 continues without saving; both
        // return true.
        if (n == 0) {
            this.basePanelBean.getConfigPanel().saveConfig(true);
            this.basePanelBean.getCalibrationPanel().saveConfig(true);
            return true;
        } else if (n == 1) {
            return true;
        }
        // Any other result, including a closed dialog, returns false, which tells the caller to
        // stop.
        return false;
    }

    // Main is where the GUI is set up
    public static void main(String args[]) {

        /* sets program to always display UI based on NIMBUS style */
        Locale.setDefault(Locale.ENGLISH);
        // If Nimbus is not installed, the loop finds nothing and the default look and feel stays;
        // a failure while setting it is only logged.
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());

                    break;
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(Application.class.getName()).log(Level.SEVERE, null, ex);
        }

        // this flag is set prior to Application being instantiated
        Beans.setDesignTime(true);

        // store the command line arguments
        StaticInfo.setArgs(args);

        // determine debug level as soon as possible
        for (int i = 0; i < args.length - 1; i++) {
            // The loop stops one before the end, so a flag given as the last argument has no value
            // and is ignored.
            String cmd = args[i];

            // A non-numeric -debug value makes Integer.parseInt throw NumberFormatException before
            // the window is built.
            if (cmd.equals("-debug")) {
                StaticInfo.setDebug(Integer.parseInt(args[i + 1]));
            } else if (cmd.equals("-deviceconfigpath")) {
                setDeviceConfigPath(args[i + 1]);
            } else if (cmd.equals("-header_file_path")) {
                setHeaderFilePath(args[i+1]);
            } else if (cmd.equals("-test_mode")) {
                setTargetSimulator(args[i+1]);
            }
        }

        // The flags above must be read first, because the constructor uses testMode and the static
        // paths.
        Application appinstance = new Application();

        // init must come before run or the batch processor, since it builds the frame, menus and
        // panels.
        appinstance.init();
        // increase delay for displaying tool tips
        ToolTipManager.sharedInstance().setDismissDelay(12000);

        // In GUI mode run() blocks the main thread for good; in batch mode the file named by
        // -batch is executed instead and the event loop never starts.
        if (!appinstance.isBatchMode()) {
            // start as GUI program
            appinstance.run();
        } else {
            // process commands in batch file
            File workingFile = new File(StaticInfo.getTaggedValue("-batch"));
            BatchFileCommandProcessor bfcp = new AppBatchFileCommandProcessor();
            bfcp.execute(workingFile);
        }
    }
}

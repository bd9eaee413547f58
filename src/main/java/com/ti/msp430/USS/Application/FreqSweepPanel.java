package com.ti.msp430.USS.Application;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.Plotter.GenericPlotter;
import com.ti.msp430.Plotter.PlotWrapper;
import com.ti.msp430.Plotter.ptplot.DataInfoEvent;
import com.ti.msp430.Plotter.ptplot.DataInfoEventListener;
import com.ti.msp430.Plotter.ptplot.Plot;
import com.ti.msp430.Plotter.ptplot.PlotPoint;
import com.ti.msp430.USS.DesignCenter.FeatureEventListener;
import com.ti.msp430.USS.HidEvents.USSADCEvent;
import com.ti.msp430.USS.HidEvents.USSConfigQueue;
import com.ti.msp430.USS.HidEvents.USSHidInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.DefaultFormatter;

/**
 * This class is used to implement frequency sweep functionality
 */
@SuppressWarnings("serial")
public class FreqSweepPanel extends JPanel implements ActionListener, Runnable, ChangeListener, MouseListener, MouseMotionListener, DataInfoEventListener, WindowListener, FeatureEventListener {
	
	/** plotter for displaying frequency sweep data */
	private final GenericPlotter peakPlotter;
	
	/** frequency sweep plotter */
	private final PlotWrapper plotter;
	
	/** button to turn on frequency sweep */
	private final JButton startSweepButton;
	
	/** button to turn off frequency sweep */
	private final JButton stopSweepButton;
	
	/** button to clear currently plotted data */
	private final JButton clearButton;
	
	/** labels to display the current frequency ranges */
	private final JLabel currentF1Label, currentF2Label;
	
	/** spinner to set number of captures in the frequency sweep */
	private final JSpinner numStepsSpinner;
	
	/** spinner to set frequency step size per capture */
	private final JSpinner stepSizeSpinner;
	
	/** currently used F1 frequency */
	private float currentF1;
	
	/** currently used F2 frequency */
	private float currentF2;
	
	/** F1 and F2 frequencies for the current capture */
	private float intermediateF1, intermediateF2;
	
	/** F1 and F2 frequencies for the final capture */
	private float endF1, endF2;
	
	/** step size for the frequency sweep */
	private float stepSize = 12.5f;;
	
	/** flag indicating if the frequency sweep is running */
	protected volatile boolean freqSweepOn = false;
	
	/** flag indicating that last capture action is completed */
	private volatile boolean actionCompleted;
	
	/** file to log the frequency sweep data */
	private File logFile;
	
	/** parent directory that was last used */
	private File lastLogDirectory;
	
	/** semaphore used to keep track of operation completion */
	private final Semaphore blockingMessages = new Semaphore(1);
	
	/** last data point clicked by the user */
	private Plot.MeasurementValues lastMeasurement;
	
	/** time that lastMeasurement was last shown */
	private long lastMeasurementTime;
	
	/** label that displays last point clicked by user */
	private JLabel measurementLabel;

	/** label that displays the currently captured mode */
	private JLabel modeLabel;
	
	/** variable that holds the capture number */
	private int captureNumber;
	
	/**
	 * Constructor for the FreqSweepPanel class
	 * Instantiates all objects and adds them to a FlowLayout of the JPanel
	 */
	public FreqSweepPanel(){
		super();
		this.setLayout(new FlowLayout(FlowLayout.LEADING,0,0));
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setPreferredSize(new Dimension(625,60));
		final Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		buttonPanel.setBorder(BorderFactory.createTitledBorder(etchedBorder,"Control Panel"));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING,12,3));
		startSweepButton = new JButton("Frequency Sweep");
		stopSweepButton = new JButton("Stop Sweep");
		clearButton = new JButton("Clear");
		final Dimension dimension = new Dimension(190,28);
		startSweepButton.setPreferredSize(dimension);
		startSweepButton.setEnabled(false);
		stopSweepButton.setPreferredSize(dimension);
		stopSweepButton.setEnabled(false);
		clearButton.setPreferredSize(dimension);
		startSweepButton.addActionListener(this);
		stopSweepButton.addActionListener(this);
		clearButton.addActionListener(this);
		buttonPanel.add(startSweepButton);
		buttonPanel.add(stopSweepButton);
		buttonPanel.add(clearButton);
		
		final JPanel modePanel = new JPanel();
		modePanel.setPreferredSize(new Dimension(195,60));
		modePanel.setBorder(BorderFactory.createTitledBorder(etchedBorder,"Mode"));
		modeLabel = new JLabel("");
		modeLabel.setFont(new Font("SansSerif", Font.PLAIN, 15));
		modePanel.add(modeLabel);
		
		// initialize panel to hold parameters for frequency sweep
		final JPanel sweepParamsPanel = new JPanel();
		sweepParamsPanel.setPreferredSize(new Dimension(825,60));
		sweepParamsPanel.setBorder(BorderFactory.createTitledBorder(etchedBorder,"Sweep Parameters"));
		sweepParamsPanel.setLayout(new FlowLayout(FlowLayout.LEADING,12,3));
		final Font labelFont;
        // Non-Windows platforms get a smaller label font so the labels fit their fixed preferred
        // sizes.
        if(System.getProperty("os.name").toLowerCase().contains("windows")) {
        	labelFont = new Font("SansSerif",Font.PLAIN,11);
        }else{
        	labelFont = new Font("SansSerif",Font.PLAIN,8);
        }
		
		// captures label and spinner
		final JLabel numStepsLabel = new JLabel("Captures: ");
		numStepsLabel.setPreferredSize(new Dimension(50,30));
		numStepsLabel.setFont(labelFont);
		sweepParamsPanel.add(numStepsLabel);
		// The sweep defaults to 8 captures, from 2 to 200.
		final SpinnerModel model =  new SpinnerNumberModel(8,2,200,1);
		numStepsSpinner = new JSpinner(model);
		numStepsSpinner.setPreferredSize(new Dimension(60,30));
		numStepsSpinner.addChangeListener(this);
		((DefaultFormatter)((JFormattedTextField)numStepsSpinner.getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);
		sweepParamsPanel.add(numStepsSpinner);
		
		// step size label and spinner
		final JLabel stepSizeLabel = new JLabel("Step Size (kHz): ");
		stepSizeLabel.setPreferredSize(new Dimension(85,30));
		stepSizeLabel.setFont(labelFont);
		sweepParamsPanel.add(stepSizeLabel);
		// The spinner accepts whole kHz from 1 to 25. The initial 12.5 shows as 12, while the
		// field keeps 12.5 until the spinner or featureUpdate changes it.
		final SpinnerModel stepSizeCounterModel =  new SpinnerNumberModel((int)stepSize,1, 25, 1);
		stepSizeSpinner = new JSpinner(stepSizeCounterModel);
		stepSizeSpinner.setPreferredSize(new Dimension(60,30));
		stepSizeSpinner.addChangeListener(this);
		((DefaultFormatter)((JFormattedTextField)stepSizeSpinner.getEditor().getComponent(0)).getFormatter()).setCommitsOnValidEdit(true);
		sweepParamsPanel.add(stepSizeSpinner);
		
		// sweep range labels
		currentF1 = 0;
		// Both labels read 0 until setFrequencies first runs.
		currentF1Label = new JLabel("F1 Frequency Band: " + currentF1 + "kHz - " + endF1 + "khZ" );
		currentF1Label.setPreferredSize(new Dimension(235,30));
		currentF1Label.setFont(labelFont);
		sweepParamsPanel.add(currentF1Label);
		currentF2 = 0;
		currentF2Label = new JLabel("F2 Frequency Band: " + currentF2 + "kHz - " + endF2 + "khZ" );
		currentF2Label.setPreferredSize(new Dimension(235,30));
		currentF2Label.setFont(labelFont);
		sweepParamsPanel.add(currentF2Label);
		
		final JPanel inputParamsPanel = new JPanel();
		inputParamsPanel.add(buttonPanel);
		inputParamsPanel.add(modePanel);
		final JPanel sweepPParamsPanel = new JPanel();
		sweepPParamsPanel.add(sweepParamsPanel);
		this.add(inputParamsPanel);
		this.add(sweepPParamsPanel);
		peakPlotter = new GenericPlotter("Plotter", 4000);
		peakPlotter.init(true, false, false);
		peakPlotter.setAutoscrolls(false);
		setupMouseListeners(peakPlotter);
		// This is added after setupMouseListeners, which removes every listener already on the
		// graph area.
		WaveformDataMouseListener mouseListener = new WaveformDataMouseListener(peakPlotter.getPlotter().graphArea);
		peakPlotter.getPlotter().graphArea.addMouseListener(mouseListener);
		peakPlotter.getPlotter().graphArea.addMouseMotionListener(mouseListener);
		peakPlotter.getPlotter().graphArea.getPlot().addDataInfoEventListener(this);
		peakPlotter.getPlotter().setMeasureActive(true);
		plotter = peakPlotter.getPlotter();
		peakPlotter.setSize(new Dimension(805, 560));
		peakPlotter.getPlotter().setViewPortSize(new Dimension(500, 480));
		peakPlotter.getPlotter().setPlotArea(new Dimension(500, 480));
		final Dimension prefLegendDim = new Dimension(100, 480);
		peakPlotter.getLegend().setPreferredSize(prefLegendDim);
		
		plotter.setTitleFont("helvetica-BOLD-15");
		plotter.setLabelFont("helvetica-11");
		plotter.setPlotForeground(Color.WHITE);
		plotter.setPlotBackground(Color.WHITE);
		plotter.setBackground(Color.WHITE);
		plotter.setForeground(Color.WHITE);
		plotter.getLeftScale().setBackground(Color.WHITE);
		plotter.getBottomScale().setBackground(Color.WHITE);

		// add mouse listener to create popup menu
		final JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuCanceled(PopupMenuEvent arg0) {
				// ignore
				
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
				// ignore	
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
				// ignore	
			}
		});
		final JMenuItem captureItem = new JMenuItem("Capture Screen");
		captureItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				saveScreen();
			}
		});
		popupMenu.add(captureItem);
		peakPlotter.setComponentPopupMenu(popupMenu);
		peakPlotter.getPlotter().graphArea.setComponentPopupMenu(popupMenu);
		
		// add plot panel to hold the plotted data
		final JPanel plotPanel = new JPanel();
		plotPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 3));
		plotPanel.setBackground(Color.WHITE);
		plotPanel.setPreferredSize(new Dimension(825, 600));
		final EtchedBorder border = new EtchedBorder(EtchedBorder.RAISED);
		plotPanel.setBorder(border);
		plotPanel.add(peakPlotter);
		plotPanel.addMouseListener(this);
		this.add(plotPanel);
		plotPanel.setVisible(true);
		this.setVisible(true);
		peakPlotter.setCurrentTitle("Frequency Sweep Peak Amplitudes");
		peakPlotter.setTitleFont("helvetica-BOLD-24");
		peakPlotter.getLegend().hideLegend();
		peakPlotter.setPreferredSize(new Dimension(815, 595));
		// Drops the legend's first child component.
		peakPlotter.getLegend().remove(peakPlotter.getLegend().getComponents()[0]);
		plotter.setImpulses();
		plotter.setXLabel("Excitation Frequency (kHz)");
		plotter.setYLabel("Peak Amplitude");
		plotter.setMarksStyle("Points");
		plotter.getLeftScale().setBorder(null);
		plotter.setBottomScaleFormat("NORMAL");
		plotter.setLeftScaleFormat("NORMAL");
		plotter.setHorizontalGrid(true);
		plotter.setVerticalGrid(true);
		plotter.setColor(0, new Color(255,0,0));
		plotter.setRangeType(true, true);
		plotter.setStrokes();
		plotter.getBottomScale().setManMin(0.0);
		// Scroll bars are turned off for the plotter's scroll panes.
		for(final Component component: plotter.getComponents()) {
			if(component instanceof JScrollPane) {
				final JScrollPane scrollPane = (JScrollPane)component;
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			}
		}
		plotter.eraseAllTraces();
		plotter.fullZoomOut(false);
		this.revalidate();
	}
	
	/**
	 * This function sets up the mouseListeners and removes any old mouse listeners
	 * @param plot
	 */
	public void setupMouseListeners(final GenericPlotter plot) {
		// Removes every listener on the graph area, including any the plotter installed itself,
		// before this panel adds its own.
		for(final MouseListener ml : plot.getPlotter().graphArea.getMouseListeners()) {
			plot.getPlotter().graphArea.removeMouseListener(ml);
		}
		for(final MouseMotionListener mml : plot.getPlotter().graphArea.getMouseMotionListeners()) {
			plot.getPlotter().graphArea.removeMouseMotionListener(mml);
		}
		plot.getPlotter().graphArea.addMouseMotionListener(this);
		plot.getPlotter().graphArea.addMouseListener(this);
	}
	
	/**
	 * This function sets up the frequencies for the frequency sweep
	 * @param newF1
	 * @param newF2
	 */
	public void setFrequencies(final float newF1, final float newF2){
		this.currentF1 = newF1;
		String formattedF1 = String.format("%.2f kHz", this.currentF1);
		// The last capture lands at start + stepSize × (captures − 1). For example, F1 = 200 kHz
		// with 8 captures of 12.5 kHz ends at 287.5 kHz.
		endF1 = newF1 + stepSize * (getNumSteps() - 1);
		String endFormattedF1 = String.format("%.2f kHz", endF1);
		currentF1Label.setText("F1 Frequency Band: " + formattedF1 + " - " + endFormattedF1);
		
		this.currentF2 = newF2;
		String formattedF2 = String.format("%.2f kHz", this.currentF2);
		endF2 = newF2 + stepSize * (getNumSteps() - 1);
		String endFormattedF2 = String.format("%.2f kHz", endF2);
		currentF2Label.setText("F2 Frequency Band: " + formattedF2 + " - " + endFormattedF2);
	}
	
	/**
	 * This function sets the step size for the frequency sweep
	 * @param stepSize
	 */
	public void setStepSize(final float stepSize){
		this.stepSize = stepSize;
		// This end value counts one more step than setFrequencies does. stateChanged always calls
		// setFrequencies right after this, which recomputes endF1 and endF2.
		endF1 = currentF1 + this.stepSize * getNumSteps();
	}
	
	/**
	 * Set actionCompleted to true if the last capture was successful
	 */
	public void setActionCompleted(final boolean completed){
		// On failure the sweep is stopped, and actionCompleted is still set so the waiting loop in
		// startFreqSweep can exit.
		if(completed) {
			actionCompleted = true;
		}else{
			String errMsg = "Error on capture #" + captureNumber + " ";
			// F2 is reported only outside Single Tone mode, where it is the second swept
			// frequency.
			if(modeLabel.getText().equals("Single Tone")) {
				errMsg += "(F1 = " + intermediateF1 + " kHz)\n";
			}else{
				errMsg += "(F1 = " + intermediateF1 + " kHz, F2 = " + intermediateF2 + " kHz)\n";
			}
			errMsg += "Try decreasing number of captures or Transmit Frequency (from Configuration->Parameters Tab)";
			Application.showMessage("Frequency Sweep Error (Mode = " + modeLabel.getText() + ")", errMsg);
			freqSweepOn = false;
			actionCompleted = true;
		}
	}
	
	/**
	 * This function gets the number of steps (captures) for the frequency sweep from the numStepsSpinner
	 * @return The value of numStepsSpinner
	 */
	public int getNumSteps() {
		return (Integer)numStepsSpinner.getValue();
	}

	/**
	 * This function returns true if the frequency sweep is running and false otherwise
	 * @return true or false depending on whether frequency sweep is running or note, respectively
	 */
	public boolean isFreqSweepOn() {
		return freqSweepOn;
	}
	
	/**
	 * This function returns the file that stores the frequency sweep data
	 * @return the log file for frequency sweep
	 */
	public File getLogFile(){
		return logFile;
	}
	
	/**
	 * This function sets the log file for the frequency sweep data
	 */
	public boolean setLogFile() {
		final USSFileChooser fc = new USSFileChooser();
        fc.setCurrentDirectory(new File(Application.getLogPath()));
		fc.setDialogTitle("Choose Log Location");
		fc.setApproveButtonText("Set Location");
		fc.setFileSelectionMode(USSFileChooser.FILES_ONLY);
		// hh is the 12-hour clock. For example, 3:45 gives freq-sweep-03_45.csv.
		DateFormat dateFormat = new SimpleDateFormat("-hh_mm");
	    Date timestamp = new Date();
		fc.setSelectedFile(new File("freq-sweep" + dateFormat.format(timestamp) + ".csv"));
		// The chooser lives on the event thread. The queued change runs once the modal dialog is
		// pumping events, so it opens on the last used directory. Otherwise it falls back to the
		// log path.
		if(lastLogDirectory != null && lastLogDirectory.exists()) {
			final File directory = lastLogDirectory;
			final USSFileChooser fcPointer = fc;
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					fcPointer.setCurrentDirectory(directory);
				}
			});
		}else{
			fc.setCurrentDirectory(new File(Application.getLogPath()));
		}
        // Only an explicit cancel or closing the dialog returns false.
        if(fc.showSaveDialog(this) == JFileChooser.CANCEL_OPTION) {
			return false;
		}
		logFile = fc.getSelectedFile();
		// Kept so the next sweep's chooser opens in the same folder.
		lastLogDirectory = logFile.getParentFile();
		return true;
	}
	
	/**
	 * This function captures the peak plotter graph and writes to an image file selected by the user
	 */
	public void saveScreen() {
		final USSFileChooser fc = new USSFileChooser();
        fc.setCurrentDirectory(new File(Application.getLogPath()));
		fc.setDialogTitle("Choose Capture Location");
		fc.setApproveButtonText("Set Location");
		fc.setFileSelectionMode(USSFileChooser.FILES_ONLY);
		fc.setSelectedFile(new File("capture.jpg"));
		// A throwaway frame parents the dialog and is disposed on both paths.
		final java.awt.Frame parent = new java.awt.Frame();
		if(fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			parent.dispose();
			return;
		}else{
			File logFile = fc.getSelectedFile();
			fc.setVisible(false);
			parent.dispose();
			this.setVisible(true);
			try {
				// The Robot copies screen pixels, so the chooser must be gone and the window in
				// front first. The pause lets it repaint.
				Thread.sleep(250);
			} catch (final InterruptedException e) { }
			Frame.getFrames()[0].requestFocus();
			try {
				// grab JPanel and write to image
				final GenericPlotter plotter = peakPlotter;
				final Point topLeftLocation = peakPlotter.getPlotter().graphArea.getPlot().getLocationOnScreen();
				final int x = (int)topLeftLocation.getX();
				final int y = (int)topLeftLocation.getY();
				// The grab starts at the plot's screen corner, sized from the whole plotter minus
				// 110 pixels of width.
				final int width = plotter.getWidth() - 110;
				final int height = plotter.getHeight();
				final Rectangle captureFrame = new Rectangle(x, y, width, height);
				final Robot robot = new Robot();
				final BufferedImage image = robot.createScreenCapture(captureFrame);
	            ImageIO.write(image,"jpg", logFile);
			}catch(final Exception e) {
				// A failed grab or write is only logged. The user sees no error dialog.
				StaticInfo.error("Unable to save the capture to " + logFile + ": " + e);
			}
		}
	}
	
	/**
	 * This function returns the intermediate F1 frequency
	 * @return intermediateF1
	 */
	public float getIntermediateFreq(){
		return intermediateF1;
	}
	
	/**
	 * This function waits for 1 ms
	 * @param time not used
	 */
	public void waitMS(final int time)
	{
		try
		{
			// The argument is ignored. Every call sleeps about 1 ms, so polling loops check
			// roughly once per millisecond.
			Thread.sleep(1);
		} catch (final InterruptedException e)
		{
		}
	}

	/**
	 * This function returns a semaphore used to keep track of whether frequency sweep is running
	 * @return a semaphore that indicates whether frequency sweep is running
	 */
	public Semaphore getBlockingMessages(){
		return blockingMessages;
	}
	
	/**
	 * This function acquires the frequency sweep blocking message semaphore
	 */
	public void acquireBlockingMessages(){
    	// An interrupt returns without a permit. The caller cannot tell the difference.
    	try {
			blockingMessages.acquire();
		} catch (final InterruptedException e) { }
	}

	/**
	 * This function is used to start the frequency sweep
	 */
	public void startFreqSweep() 
	{
		peakPlotter.clearAllTraces(false);
    	// prompt user to select desired log location
    	acquireBlockingMessages();
		// the chooser is built and shown on the event thread, not on this sweep thread
		final boolean[] logFileSet = new boolean[1];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					logFileSet[0] = setLogFile();
				}
			});
		} catch (final Exception e) { }
		if(!logFileSet[0]){
			blockingMessages.release();
			freqSweepOn = false;
			Application.appinstance().updateAllPanels();
			return;
		}
    	numStepsSpinner.setEnabled(false);
    	stepSizeSpinner.setEnabled(false);
    	final JSpinner F1SpinnerComponent = (JSpinner) Application.appinstance().getConfigPanel().getCompForCmdId(USSHidInterface.CMD_SEND_F1_F2);
    	final JSpinner F2SpinnerComponent = (JSpinner) Application.appinstance().getConfigPanel().getCompForCmdId(USSHidInterface.CMD_IDENTIFY_F2);		
    	F1SpinnerComponent.setEnabled(false);
        F2SpinnerComponent.setEnabled(false);
		// Both configuration spinners must hold Float values, or these casts throw.
		final float startFrequency = (Float)F1SpinnerComponent.getValue();
		final float startFreq2 = (Float)F2SpinnerComponent.getValue();
    	intermediateF1 = startFrequency;
    	intermediateF2 = startFreq2;
    	// set up feature capture in order to get ADC event to show data
    	final USSADCEvent newEvent = new USSADCEvent(0, 0, 0, 0L);
    	newEvent.setupContinuousCapture(logFile);
    	final int numSteps = getNumSteps();
		for(int i = 0; i < numSteps; i++){
    		captureNumber = (i + 1);
			// setActionCompleted sets this again when the board answers, whether the capture
			// passed or failed. So the wait below ends on either result or on Stop.
			actionCompleted = false;
			Application.appinstance().requestConfigUpdate();
    		while(!actionCompleted && freqSweepOn){
    			waitMS(5);
    		}
    		// check whether last capture is successful or not
    		if(!freqSweepOn) {
    			break;
    		}
    		// after successful capture, be certain capture is finished and fire ADC event to record and plot data
    		Application.appinstance().getADCPanel().fireADCCapture();
    		do {
    			waitMS(5);
    		}while(Application.appinstance().getADCPanel().acceptingADCEvents.get() && freqSweepOn);
    		// a stopped sweep plots no point for a capture that has not come (lost with the connection)
    		if(Application.appinstance().getADCPanel().acceptingADCEvents.get()) {
    			break;
    		}
    		// Entry 0 is plotted on the UPS trace and entry 1 on the DNS trace, so at least two
    		// values are needed.
    		final double[] maxADCValues = Application.appinstance().getADCPanel().getMaxADCValues();

    		// plot data
    		peakPlotter.addPoint("UPS",intermediateF1,maxADCValues[0],true,false,false,null);
    		peakPlotter.addPoint("DNS",intermediateF1,maxADCValues[1],true,false,false,null);
    		// Fits the axes after every capture except the first, when each trace holds only one
    		// point. The zoom is queued to the event thread because this runs on the sweep thread.
    		if(i != 0 || numSteps == 1) {
    			SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						peakPlotter.fullZoomOut(false);
					}
    			});
    		}
    		// For example, F1 = 200 kHz with a 12 kHz step makes the next capture 212 kHz. In
    		// Single Tone mode F2 stays where it started.
    		intermediateF1 = intermediateF1 + stepSize;
    		if(!modeLabel.getText().equals("Single Tone")) {
    			intermediateF2 = intermediateF2 + stepSize;
    		}
			// Setting these spinners is what moves the board to the next frequencies on the next
			// config update.
			F1SpinnerComponent.setValue(intermediateF1);
			F2SpinnerComponent.setValue(intermediateF2);
    	}
		// a stopped sweep lets the step in flight finish first: its 0x9D result hands back the message permit,
		// and its echoes reach the Configuration tab before the restore
		if(!actionCompleted) {
			try {
				blockingMessages.tryAcquire(2, TimeUnit.SECONDS);
			} catch (final InterruptedException e) { }
		}
		// Each waitMS sleeps about 1 ms whatever its argument. So if the queue never empties, the
		// restore below goes ahead after 2000 such sleeps, roughly 2 seconds or more.
		for(int i = 0; i < 2000 && !USSConfigQueue.isEmpty(); i++) {
			waitMS(5);
		}
		// remove the connecting line of the first point of each trace
		for(int i = 0; i < 2; i++) {
			if(!peakPlotter.getPointVector(i).isEmpty()) {
				peakPlotter.getPointVector(i).get(0).setConnValue(false);
			}
		}
		// The start values go back before the spinners are enabled, so the user cannot change them
		// while the restore runs.
		F1SpinnerComponent.setValue(startFrequency);
		F2SpinnerComponent.setValue(startFreq2);
		// re-enable config spinners while capture is not in progress
		F1SpinnerComponent.setEnabled(true);
		// In Single Tone mode F2 stays disabled.
		if(!modeLabel.getText().equals("Single Tone")) {
			F2SpinnerComponent.setEnabled(true);
		}
		// Until this line, spinner changes made by the sweep itself are ignored by stateChanged.
		// That keeps the band labels showing the planned range.
		freqSweepOn = false;
		// a sweep stopped while disconnected restores the board once it is connected again
		while(!Application.appinstance().isHidConnected()) {
			waitMS(5);
		}
		Application.appinstance().requestConfigUpdate();
		// Blocks until the restore's config update gives its permit back, then returns it. The
		// step spinners, and through run() the start button, are enabled only after the board
		// holds the start frequencies again.
		acquireBlockingMessages();
		blockingMessages.release();
		numStepsSpinner.setEnabled(true);
		stepSizeSpinner.setEnabled(true);
		Application.appinstance().updateAllPanels();
	}

	/**
	 * Over-ridden method from DataInfoEventListener
	 */
	@Override
	public synchronized void dataInfoEvent(final DataInfoEvent e){
		PlotPoint pp = e.getPlotPoint();
		// Clicks within 250 ms of the last shown value are dropped, so one click does not open
		// several windows.
		if(pp == null || System.currentTimeMillis() - lastMeasurementTime < 250) {
			return;
		}
		Plot.MeasurementValues mv = (Plot.MeasurementValues)e.getSource();
		// One label is created on the first click and moved into each new window. The previous
		// window is hidden and disposed before it is replaced.
		if(lastMeasurement == null) {
			lastMeasurement = mv;
			measurementLabel = new JLabel();
		}else{
			hideDataTooltip();
			lastMeasurement.dispose();
			lastMeasurement = mv;
		}
		lastMeasurementTime = System.currentTimeMillis();
		mv.setUndecorated(true);
		mv.setLayout(new FlowLayout());
		final Point mousePoint = MouseInfo.getPointerInfo().getLocation();
		// The window opens at the pointer. checkMeasurementShowing measures from this corner.
		mv.setLocation(mousePoint.x, mousePoint.y);
		measurementLabel.setText("X = " + pp.getXValue() + ", Y = " + String.format("%.2f", pp.y));
		mv.add(measurementLabel);
		mv.setFocusableWindowState(false);
		mv.getContentPane().setBackground(new Color(0xFF,0xF7,0x00));
		mv.setAlwaysOnTop(true);
		mv.pack();
		mv.setVisible(true);
		peakPlotter.getPlotter().graphArea.getPlot().repaint();
	}
	

	/**
	 * Over-ridden method from ChangeListener interface
	 */
	@Override
	public void stateChanged(final ChangeEvent evt)
	{
		if(evt.getSource() == Application.appinstance().getConfigPanel().getCompForCmdId(USSHidInterface.CMD_SEND_F1_F2) || evt.getSource() == Application.appinstance().getConfigPanel().getCompForCmdId(USSHidInterface.CMD_IDENTIFY_F2)) {
			// While sweeping, the sweep's own spinner updates must not move the displayed range.
			if(!freqSweepOn) {
				JSpinner newF1 = (JSpinner)Application.appinstance().getConfigPanel().getCompForCmdId(USSHidInterface.CMD_SEND_F1_F2);
				JSpinner newF2 = (JSpinner)Application.appinstance().getConfigPanel().getCompForCmdId(USSHidInterface.CMD_IDENTIFY_F2);
				setFrequencies((Float)newF1.getValue(), (Float)newF2.getValue());
			}
		}
		else if(evt.getSource() == numStepsSpinner) {
			if(!freqSweepOn) {
				// A new capture count changes only the end of each band.
				setFrequencies(currentF1, currentF2);
			}
		} else if(evt.getSource() == stepSizeSpinner) {
			if(!freqSweepOn) {
				// The spinner holds an Integer. For example, 12 becomes 12.0f for setStepSize.
				String step = ((JSpinner)evt.getSource()).getValue()+"";
				Double d = Double.parseDouble(step);
				step = d+"";
				setStepSize(Float.parseFloat(step));
				// Recomputes both band ends with the new step.
				setFrequencies(currentF1, currentF2);
			}
		}
	}

	/**
	 * Over-ridden method from ActionListener interface
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void actionPerformed(final ActionEvent evt)
	{
		if(evt.getSource() == startSweepButton)
		{
			// Make sure any old thread of the same type is stopped
			for (final Thread t : Thread.getAllStackTraces().keySet())
			{
				if (t.getName().equals("FREQ_SWEEP_THREAD"))
				{
					// Only one sweep thread may drive the spinners and the message permit at a
					// time.
					t.stop();
					this.repaint();
				}
			}
			freqSweepOn = true;
			Application.appinstance().updateAllPanels();
			startSweepButton.setEnabled(false);
			Thread freqSweep = new Thread(new Runnable(){
				public void run()
				{
					// Leaves exactly one permit no matter how many an earlier, stopped sweep left
					// behind.
					blockingMessages.drainPermits();
					blockingMessages.release();
					Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
					// This name must match the check above, which stops any earlier sweep thread
					// before a new one starts.
					Thread.currentThread().setName("FREQ_SWEEP_THREAD");
					startFreqSweep();
				}
			});
			freqSweep.start();
			stopSweepButton.setEnabled(true);
		}else if(evt.getSource() == stopSweepButton){
			freqSweepOn = false;
			Application.appinstance().updateAllPanels();
		}
		else if(evt.getSource() == clearButton){
			peakPlotter.clearAllTraces(true);
		}
	}
	
	/**
	 * This function checks if the measurement window is shown and hides it when the mouse has moved away from it
	 */
	public void checkMeasurementShowing(){
		final int diff = 50;
		if(lastMeasurement != null && lastMeasurement.isShowing()) {
			Point mvPoint = lastMeasurement.getLocation();
			Point mousePoint = MouseInfo.getPointerInfo().getLocation();
			double mouseDistance = Point.distance(mvPoint.x, mvPoint.y, mousePoint.x, mousePoint.y);
			// The window hides once the pointer is more than 50 pixels from its top-left corner,
			// not from its centre.
			if(mouseDistance > diff) {
				hideDataTooltip();
			}
		}
	}
	
	/**
	 * This function hides the last measurement window and does nothing if no measurement window exists
	 */
	public void hideDataTooltip(){
		if(lastMeasurement != null) {
			lastMeasurement.setVisible(false);
		}
	}

	/**
	 * Over-ridden method from WindowListener interface
	 */
	@Override
	public void windowOpened(WindowEvent e) {
		// ignore
	}

	/**
	 * Over-ridden method from WindowListener interface
	 */
	@Override
	public void windowIconified(WindowEvent e) {	
		hideDataTooltip();
	}

	/**
	 * Over-ridden method from WindowListener interface
	 */
	@Override
	public void windowDeiconified(WindowEvent e) {
		// ignore
	}

	/**
	 * Over-ridden method from WindowListener interface
	 */
	@Override
	public void windowActivated(WindowEvent e) {
		// ignore
	}

	/**
	 * Over-ridden method from WindowListener interface
	 */
	@Override
	public void windowDeactivated(WindowEvent e) {
		hideDataTooltip();
	}

	/**
	 * Over-ridden method from WindowListener interface
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		// ignore
	}

	/**
	 * Over-ridden method from WindowListener interface
	 */
	@Override
	public void windowClosed(WindowEvent e) {
		// ignore
	}
	

	/**
	 * Over-ridden method from MouseMotionListener interface
	 */
	@Override
	public void mouseDragged(MouseEvent arg0) {
		// ignore
	}

	/**
	 * Over-ridden method from MouseMotionListener interface
	 */
	@Override
	public void mouseMoved(MouseEvent arg0) {
		checkMeasurementShowing();
	}

	/**
	 * Over-ridden method from MouseListener interface
	 */
	@Override
	public void mouseClicked(MouseEvent arg0) {
		// ignore
	}

	/**
	 * Over-ridden method from MouseListener interface
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		// Only the surrounding plot panel hides the value window on entry. The graph area, which
		// also reports here, does not.
		if(e.getSource() instanceof JPanel) {
			hideDataTooltip();
		}
		
	}

	/**
	 * Over-ridden method from MouseListener interface
	 */
	@Override
	public void mouseExited(MouseEvent arg0) {
		// ignore
		
	}

	/**
	 * Over-ridden method from MouseListener interface
	 */
	@Override
	public void mousePressed(MouseEvent arg0) {
		// ignore
	}

	/**
	 * Over-ridden method from MouseListener interface
	 */
	@Override
	public void mouseReleased(MouseEvent arg0) {
		// ignore
	}

	/**
	 * Over-ridden method from FeatureEventListener interface
	 */
	@Override
	public void featureUpdate(boolean enabled) {
		// set step size depending on whether the feature is enabled
		if(enabled) {
			// stepSize is assigned directly because setValue fires no change event when the
			// spinner already holds that value.
			stepSize = 12;
		}else{
			stepSize = 1;
		}
		stepSizeSpinner.setValue((int) stepSize);
		JSpinner newF1 = (JSpinner)Application.appinstance().getConfigPanel().getCompForCmdId(USSHidInterface.CMD_SEND_F1_F2);
		JSpinner newF2 = (JSpinner)Application.appinstance().getConfigPanel().getCompForCmdId(USSHidInterface.CMD_IDENTIFY_F2);
		// Refreshes both band labels even when a sweep is running, since stateChanged would skip
		// it.
		setFrequencies((Float)newF1.getValue(), (Float)newF2.getValue());
		updatePanel();
	}

	/**
	 * Over-ridden method from Runnable interface
	 */
	@Override
	public void run() {
		// a stopped sweep gives its step spinners back last, once it has restored F1 and F2
    	startSweepButton.setEnabled(Application.appinstance().isHidConnected() && !Application.appinstance().contADCCaptureOn() && !freqSweepOn && numStepsSpinner.isEnabled());
    	stopSweepButton.setEnabled(freqSweepOn);
		plotter.fullZoomOut(false);
		validate();
	}
	
	/**
	 * Method for updating panel depending on the selected pattern
	 */
	void updatePanel(){
		String mode = Application.appinstance().getConfigPanel().getPatternSelector();
		modeLabel.setText(mode);
		// Other methods compare this label text with "Single Tone" to choose single-frequency
		// behaviour.
		if(modeLabel.getText().equals("Single Tone")) {
			currentF2Label.setVisible(false);
		}else{
			currentF2Label.setVisible(true);
		}
	}

}

/*
 * Builds the waveform tab: a control bar and three time-series plots (Delta ToF, UPS and DNS
 * Absolute TOF with their mean traces, and Volume Flow Rate), fed by USSPlotEvent samples from the
 * plot queue. Each sample is scaled, folded into running minimum/maximum fields and appended to
 * its plotter. Every so many samples, a task on the Swing thread trims old points and calls
 * rezoomGraphs, which slides the X window to the last minutesToDisplay minutes, picks Y bounds
 * from the extrema or from user bounds, and periodically refreshes the statistics labels and mean
 * points. Per-plotter lock flags, toggled by double click, drag or the Lock All button, keep a
 * plot out of that automatic rescaling. The start/stop button's text doubles as the run state, and
 * the calibration checkbox mirrors configuration replies from the device.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.Plotter.GenericPlotter;
import com.ti.msp430.Plotter.ptplot.DataInfoEvent;
import com.ti.msp430.Plotter.ptplot.DataInfoEventListener;
import com.ti.msp430.Plotter.ptplot.Plot;
import com.ti.msp430.Plotter.ptplot.PlotPoint;
import com.ti.msp430.USS.DesignCenter.FeatureEventListener;
import com.ti.msp430.USS.HidEvents.USSConfigEvent;
import com.ti.msp430.USS.HidEvents.USSConfigEventListener;
import com.ti.msp430.USS.HidEvents.USSConfigQueue;
import com.ti.msp430.USS.HidEvents.USSHidInterface;
import com.ti.msp430.USS.HidEvents.USSPlotEvent;
import com.ti.msp430.USS.HidEvents.USSPlotEventListener;
import com.ti.msp430.USS.HidEvents.USSPlotQueue;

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
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Acts as its own listener for HID plot and config events, button actions, plot mouse and
 * data-cursor events, window focus changes and VFRPanel property changes, so all of that routing
 * lands on one object and, for the synchronized handlers, one monitor.
 */
public final class WaveformPanel extends JPanel implements USSPlotEventListener, ActionListener, Runnable, MouseListener,
                                                           MouseMotionListener, DataInfoEventListener, WindowListener, FeatureEventListener,
                                                            PropertyChangeListener, USSConfigEventListener
{
    private int numOutputs;
    private JPanel controlPanel;
    private JPanel graphPanel;
    private JButton startStopButton;
    private JButton exportButton;
    private JButton lockButton, saveButton, clearButton;
    private JCheckBox calibEnableBox;
    private VFRPanel vfrPanel;
    private boolean notifyVFRPanel;
    /**
     * Every plotter is seeded true in the constructor; entries are read with get() and unboxed, so
     * a plotter missing from this map would throw in rezoomGraphs.
     */
    private final HashMap<GenericPlotter, Boolean> updatePlotter;  // which plotters are being updated?
    /**
     * True while a plotter is locked: rezoomGraphs leaves its axes alone and its title carries the
     * unlock hint. Keys are the three plotters, seeded false in the constructor, and lookups are
     * unboxed, so any other key would throw.
     */
    private final HashMap<GenericPlotter, Boolean> plotterLocked;
    /**
     * Starting folder for the next save dialog; saveWaveformData stores the chosen file's parent,
     * saveScreen stores the chosen file itself.
     */
    private File lastWaveformSaveLocation;

    int counter;
    String[] timeVals;
    String deltaTOFUnits, absTOFUnits, volumeFlowRateUnits;
    /**
     * Counts removeOldData calls; points are trimmed only on every 500th call, so the trim scan
     * runs once per 500 plot events.
     */
    short clearOldDataCounter;
    long dnsReceivedIndex, upsReceivedIndex, deltaTOFIndex, volumeIndex;
    /**
     * Running Y extrema per data type, grown by checkYRanges and rebuilt over the visible window
     * by resetMinMax; getYMinForDataset and getYMaxForDataset turn them into padded axis bounds.
     */
    private double minDNSAbsTOF, maxDNSAbsTOF, minUPSAbsTOF, maxUPSAbsTOF, minDeltaTOF, maxDeltaTOF, minVolume, maxVolume;
    /**
     * While one of these flags is set through setCustomBounds, the matching custom min and max
     * below replace the computed Y range in rezoomGraphs, and for the absolute plot also when a
     * drag locks it.
     */
    private boolean customBoundsAbsTOF;
    private boolean customBoundsDeltaTOF;
    private boolean customBoundsVolumeFlowRate;
    private double  customAbsTOFMin;
    private double customAbsTOFMax;
    private double customDeltaTOFMin;
    private double customDeltaTOFMax;
    private double customVolumeFlowRateMin;
    private double customVolumeFlowRateMax;
    /**
     * Width of the sliding X window in minutes, measured back from each dataset's newest point.
     */
    private double minutesToDisplay;
    private boolean plotDeltaTOFMean;
    private boolean plotAbsTOFMean;
    private boolean plotVolumeFlowRateMean;
    private JLabel deltaTOFStatsLabel, absTOFStatsUPSLabel, absTOFStatsDNSLabel, volumeFlowRateStatsLabel;

    /**
     * Time of the last tooltip distance check; mouseMoved runs checkMeasurementShowing at most
     * once per 100 ms.
     */
    private long lastCheckedMouseMoved;
    /**
     * How many of the newest samples updateStats uses for mean, min, max and sigma.
     */
    private int numSamplesForStatistics;
    /**
     * Counts plot events since the last rezoom; compared against refreshFreq*DATA_PACKET_SIZE in
     * the Swing task queued by USSPlotEvent.
     */
    private short refreshWaveformCounter;
    /**
     * Shared by all plotters: rezoomGraphs adds one for each plotter that gets a visible window
     * and runs updateStats when it reaches CALCULATE_STATS_FREQ*2, that is 4, then resets it.
     */
    private int calculateStatsCounter;
    /**
     * Advanced only for the Delta ToF and flow rate plotters inside rezoomGraphs; at
     * CALCULATE_EXTREMA_FREQ, 50, resetMinMax rebuilds every extremum from the visible window, so
     * the range can shrink again once outliers scroll out.
     */
    private int calculateExtremaCounter;
    private final int CALCULATE_STATS_FREQ = 2;
    private final int CALCULATE_EXTREMA_FREQ = 50;
    /**
     * Multiplies refreshFreq to give the number of plot events that triggers a rezoom.
     */
    private final int DATA_PACKET_SIZE = 4;
    private final String SIGMA = "\u03c3";
    /**
     * Popup window currently showing a data-cursor reading; dataInfoEvent replaces and disposes
     * it, hideDataTooltip only hides it.
     */
    private Plot.MeasurementValues lastMeasurement;
    private long lastMeasurementTime;
    private JLabel measurementLabel;
    /**
     * Holds the three plotters; iteration order is Delta ToF, Absolute TOF, Volume Flow Rate.
     */
    private WaveformPlotters plotters;

    /**
     * Builds the control bar and graph area, registers with the HID plot and config queues, then
     * creates the plotters, seeds their update and lock flags and lays them out with their
     * statistics rows.
     */
    public WaveformPanel()
    {
        customBoundsAbsTOF=false;
        customBoundsDeltaTOF=false;
        customBoundsVolumeFlowRate=false;
        plotDeltaTOFMean=true;
        plotAbsTOFMean=true;
        plotVolumeFlowRateMean=true;
        customBoundsDeltaTOF = false;
        customBoundsVolumeFlowRate = false;

        updatePlotter = new HashMap<>();
        plotterLocked = new HashMap<>();
        minutesToDisplay =5.0;

        // getCustomBounds reports these until setCustomBounds replaces them; they take effect only
        // while the matching custom-bounds flag is true.
        customVolumeFlowRateMin=-2000;
        customAbsTOFMin = 25000;
        customDeltaTOFMin = -500;
        customVolumeFlowRateMax=2000;
        customAbsTOFMax = 35000;
        customDeltaTOFMax = 500;

        numSamplesForStatistics=100;
        refreshWaveformCounter = 0;
        lastCheckedMouseMoved = Application.APP_START_TIME;

        deltaTOFUnits = "ps";
        absTOFUnits = "us";
        volumeFlowRateUnits = "\u2113PH";
        // Starting the stats counter at 2 means the first statistics pass needs only two
        // visible-window rezooms instead of four.
        calculateStatsCounter = CALCULATE_STATS_FREQ;
        calculateExtremaCounter = 0;

        // Extrema start at the widest sentinels, so the first sample of each type becomes both its
        // min and max in checkYRanges.
        minVolume = Long.MAX_VALUE;
        minDeltaTOF = Long.MAX_VALUE;
        minDNSAbsTOF = Long.MAX_VALUE;
        minUPSAbsTOF = Long.MAX_VALUE;
        maxVolume = Long.MIN_VALUE;
        maxDeltaTOF = Long.MIN_VALUE;
        maxDNSAbsTOF = Long.MIN_VALUE;
        maxUPSAbsTOF = Long.MIN_VALUE;

        USSPlotQueue.addListener(this);
        USSConfigQueue.addListener(this);
        setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));

        clearOldDataCounter = 0;
        volumeIndex = 0;
        deltaTOFIndex = 0;
        upsReceivedIndex = 0;
        dnsReceivedIndex = 0;

        controlPanel = new JPanel();
        controlPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5,3));
        controlPanel.setPreferredSize(new Dimension(835,70));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setPreferredSize(new Dimension(825,60));
        buttonPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Control Panel"));
        // Arrange into layout
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 3));

        // Stays disabled until run() sees a HID connection.
        startStopButton = new JButton("Start");
        startStopButton.setEnabled(false);
        exportButton = new JButton("Export");
        saveButton = new JButton("Save Waveforms");
        clearButton = new JButton("Reset Graphs");
        lockButton = new JButton("Lock All");
        calibEnableBox = new JCheckBox("Adv. Calibration Table");

        calibEnableBox.addActionListener(this);

        Dimension buttonDimension = new Dimension(140,28);
        startStopButton.setPreferredSize(buttonDimension);
        startStopButton.addActionListener(this);
        exportButton.setPreferredSize(buttonDimension);

        saveButton.setPreferredSize(buttonDimension);
        saveButton.addActionListener(this);
        clearButton.setPreferredSize(buttonDimension);
        clearButton.addActionListener(this);
        lockButton.addActionListener(this);
        lockButton.setPreferredSize(buttonDimension);

        buttonPanel.add(startStopButton);
        buttonPanel.add(lockButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(clearButton);
        buttonPanel.add(calibEnableBox);
        controlPanel.add(buttonPanel);
        add(controlPanel);

        // prepare the graph panel
        graphPanel = new JPanel();
        graphPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        graphPanel.setVisible(true);
        graphPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 2, 2));
        graphPanel.setBackground(Color.LIGHT_GRAY);
        graphPanel.setPreferredSize(new Dimension(835,639));
        add(graphPanel);

        numOutputs = 3;

        counter = 0;

        // Label Panels for statistics
        Font statsFont = new Font("SansSerif", Font.PLAIN, 9);

        JPanel tofDeltaPanel = new JPanel();
        tofDeltaPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 3));
        tofDeltaPanel.setPreferredSize(new Dimension(826, 22 ));

        JPanel deltaTOFStatsPanel = new JPanel();
        deltaTOFStatsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        deltaTOFStatsPanel.setPreferredSize(new Dimension(826, 20));
        deltaTOFStatsPanel.setOpaque(false);

        JPanel deltaTOFPadding = new JPanel();
        deltaTOFPadding.setPreferredSize(new Dimension(36, 20));

        deltaTOFStatsPanel.add(deltaTOFPadding);
        deltaTOFStatsLabel = new JLabel("Mean =     Min =      Max =     "+SIGMA+" =     ");
        deltaTOFStatsLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
        deltaTOFStatsPanel.add(deltaTOFStatsLabel);

        tofDeltaPanel.add(deltaTOFStatsPanel);

        JPanel tofAbsPanel = new JPanel();
        tofAbsPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 3));
        tofAbsPanel.setPreferredSize(new Dimension(413, 46));

        JPanel vfrPanelLeftPadded = new JPanel();
        vfrPanelLeftPadded.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 3));
        vfrPanelLeftPadded.setPreferredSize(new Dimension(413, 46));

        JPanel tofStatsUPSLabelsPanel = new JPanel();
        tofStatsUPSLabelsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));
        tofStatsUPSLabelsPanel.setPreferredSize(new Dimension(413, 36));
        tofStatsUPSLabelsPanel.setOpaque(false);

        absTOFStatsUPSLabel = new JLabel("UPS (Red):      Mean =         Min =          Max =     "+SIGMA+" =     ");
        absTOFStatsUPSLabel.setFont(statsFont);

        absTOFStatsDNSLabel = new JLabel("DNS (Blue):     Mean =         Min =          Max =     "+SIGMA+" =     ");
        absTOFStatsDNSLabel.setFont(statsFont);

        tofStatsUPSLabelsPanel.add(absTOFStatsUPSLabel);
        tofStatsUPSLabelsPanel.add(absTOFStatsDNSLabel);

        tofAbsPanel.add(tofStatsUPSLabelsPanel);

        JPanel tofVolumePanel = new JPanel();
        tofVolumePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        tofVolumePanel.setPreferredSize(new Dimension(413, 10));
        tofVolumePanel.setOpaque(false);

        volumeFlowRateStatsLabel = new JLabel("\t\tMean =     Min =      Max =     "+SIGMA+" =     ");

        volumeFlowRateStatsLabel.setFont(statsFont);

        tofVolumePanel.add(volumeFlowRateStatsLabel);


        vfrPanelLeftPadded.add(tofVolumePanel);

        // The panel listens for VFRPanel property changes to track its notify status; USSPlotEvent
        // forwards flow samples to it while its calculation is active.
        vfrPanel = new VFRPanel();
        vfrPanel.setPreferredSize(new Dimension(413, 32));
        notifyVFRPanel = false;
        vfrPanel.addPropertyChangeListener(this);
        vfrPanelLeftPadded.add(vfrPanel);

        // plotters
        plotters = new WaveformPlotters(this);
        // Each plotter starts out updating and unlocked. These map entries must exist before
        // rezoomGraphs or lock toggling run, since both unbox get(). WaveformPlotters is built
        // after graphPanel because setupMouseListeners attaches this panel to graphPanel.
        for(GenericPlotter p: plotters) {
            updatePlotter.put(p, true);
            plotterLocked.put(p, false);
        }

        graphPanel.add(plotters.deltaTOFPlotter);
        graphPanel.add(tofDeltaPanel);
        graphPanel.add(plotters.absTOFPlotter);
        graphPanel.add(plotters.volumeFlowRatePlotter);
        graphPanel.add(tofAbsPanel);
        graphPanel.add(vfrPanelLeftPadded);

        setVisible(true);
        revalidate();
        repaint();
    }

    /**
     * Slides the X axis of each unlocked, updating plotter to the window that runs from its newest
     * point back minutesToDisplay minutes, sets Y bounds, and thins line strokes as the visible
     * point count grows. Statistics and extrema refreshes ride on the shared counters. Example:
     * with the newest point 10 minutes after start and a 5-minute window, points later than minute
     * 5 are kept, the first point at or before minute 5 ends the scan, and the oldest kept point
     * becomes the X minimum.
     */
    protected synchronized void rezoomGraphs(double minutesToDisplay) {

        // Change back to white background (if needed, changed below)
        plotters.deltaTOFPlotter.getPlotter().setPlotBackground(Color.WHITE);
        plotters.volumeFlowRatePlotter.getPlotter().setPlotBackground(Color.WHITE);

        // Locked plotters keep the unlock hint appended to their title, so only unlocked ones get
        // the plain title back.
        if(!plotterLocked.get(plotters.deltaTOFPlotter)) {
            plotters.deltaTOFPlotter.getPlotter().setTitle("Delta ToF");

        }

        if(!plotterLocked.get(plotters.volumeFlowRatePlotter)) {
            plotters.volumeFlowRatePlotter.getPlotter().setTitle("  Volume Flow Rate");

        }

        // Every plotter is re-enabled, including those then skipped because they are locked, not
        // updating, or have fewer than two points.
        for(GenericPlotter p : plotters) {

            p.setEnabled(true);

            if(!updatePlotter.get(p) || plotterLocked.get(p)) {
                continue;
            }
            else if(p.getPlotter().getPointVector(0).size() < 2) {
                continue;  // skip this plotter as early as we can to reduce calculations
            }

            // Only dataset 0 drives the window; the absolute plot's other traces share the X range
            // it produces.
            int maxXIdx = p.getPlotter().getPointVector(0).size()-1; // get last point to reduce the range
            int minXIdx = maxXIdx;

            PlotPoint ppMax, ppMin = null;
            boolean foundMin = false;

            try {
                // minXIdx starts equal to maxXIdx, and the post-decrement leaves it on the point
                // before the newest, where the backward scan begins.
                ppMax = p.getPlotter().getPointVector(0).get(minXIdx--); // Get latest point
            }
            // Catch index Out of Bounds exception and continue attempting to plot
            catch(IndexOutOfBoundsException e) {
                System.out.println("Failed to refresh plotter "+p.getCurrentTitle()+" - index OOB");
                continue;
            }

            // X values are in seconds, so subtracting the start time in whole seconds and dividing
            // by 60 gives minutes since start; every point compared below uses the same
            // conversion.
            double latestMinute = (ppMax.x-Application.APP_START_TIME/1000)/60.0; //get latest time in minutes

            while(!foundMin && minXIdx >= 0){ // Iterate over points until we have min bound

                PlotPoint ppTemp = p.getPlotter().getPointVector(0).get(minXIdx); // get next point

                double currentMinutes = (ppTemp.x-Application.APP_START_TIME/1000) / 60.0;  // convert to minutes

                // A point strictly later than the cutoff stays inside, and a point exactly
                // minutesToDisplay minutes old ends the scan. If the loop passes index 0 without
                // leaving the window, minXIdx ends at -1.
                if(currentMinutes > latestMinute-minutesToDisplay){  // currentMinutes is within range, get next point
                    ppMin = ppTemp; // set new min candidate
                    minXIdx--; // plus one and move to next
                }
                else {  // we are not within range
                    foundMin = true;  // stop outer while loop
                }
            }

            // ppMin stays null when the point just before the newest already falls outside the
            // window; the axes are then left untouched on this pass.
            if(ppMin != null) {

                p.getPlotter().setXBottom(ppMin.x);  // Update max/min times according to limits above
                p.getPlotter().setManMinMaxX(ppMin.x, ppMax.x);  // These lines actually update the X-axis
                // The counter is shared, so statistics land on whichever plotter pushes it to 4.
                // With all three plotters active this rotates: starting from 2, the first pass
                // reaches 4 at the absolute plot and the next pass reaches it at the flow plot.
                calculateStatsCounter++;

                if(calculateStatsCounter >= (CALCULATE_STATS_FREQ*2)) {
                    updateStats(p);
                    calculateStatsCounter = 0;
                }

                // The absolute plot takes its Y range straight from custom bounds or from the
                // padded UPS/DNS extrema, and its branch does not advance calculateExtremaCounter.
                if(p == plotters.absTOFPlotter) {

                    double minY;
                    double maxY;

                    if(customBoundsAbsTOF) {
                        minY = customAbsTOFMin;
                        maxY = customAbsTOFMax;
                    }
                    else {
                        maxY = getYMaxForDataset(p);
                        minY = getYMinForDataset(p);
                    }

                    p.getPlotter().setYBottom(minY);
                    p.getPlotter().setYTop(maxY);
                    p.getPlotter().setYRange(minY, maxY);

                    p.getPlotter().fullZoomOut(false);
                } // done with absolute plotter
                else {

                    double minY;
                    double maxY;

                    // At 50, resetMinMax recomputes all four extrema pairs over the visible
                    // window, so a spike that has scrolled out stops widening the axis.
                    calculateExtremaCounter++;
                    if(calculateExtremaCounter >= CALCULATE_EXTREMA_FREQ) {
                        calculateExtremaCounter = 0;
                        resetMinMax();
                    }

                    if(p == plotters.deltaTOFPlotter && customBoundsDeltaTOF) {
                        minY = customDeltaTOFMin;
                        maxY = customDeltaTOFMax;
                    }
                    else if(p == plotters.volumeFlowRatePlotter && customBoundsVolumeFlowRate) {
                        minY = customVolumeFlowRateMin;
                        maxY = customVolumeFlowRateMax;
                    }
                    else { // choose biggest value (to make 0 the center of the y-axis and treat it as symmetric)
                        // Symmetric range about zero. Example: Delta ToF extrema of -200 and 300
                        // give getYMin -220 and getYMax 330, so the axis runs from -330 to 330.
                        maxY = Math.max(Math.abs(getYMaxForDataset(p)), Math.abs(getYMinForDataset(p)));
                        minY = -maxY;
                    }

                    p.getPlotter().setYBottom(minY);
                    p.getPlotter().setYTop(maxY);
                    p.getPlotter().setYRange(minY, maxY);

                    p.getPlotter().fullZoomOut(false);
                }// done updating non-absolute.
            } // end updating plotters

            // The visible point count picks the stroke width. Example: with 1000 points and the
            // scan stopping at index 399, maxXIdx 999 minus 399 gives 600 points, which is under
            // 1000 and so selects 0.55 on the single-trace plots. When the scan ran past the
            // start, the whole dataset counts.
            int visiblePointsForPlot = (minXIdx == -1) ? p.getPlotter().getPointVector(0).size() : maxXIdx-minXIdx;

            // Single-trace plots set only dataset 0; the absolute plot sets datasets 0 and 1, its
            // UPS and DNS traces.
            if(p != plotters.absTOFPlotter) {
                if(visiblePointsForPlot < 500)
                    p.getPlotter().setStrokeWidth(0, .75f);
                else if(visiblePointsForPlot < 1000) {
                    p.getPlotter().setStrokeWidth(0, .55f);
                }
                else if(visiblePointsForPlot < 5000)
                    p.getPlotter().setStrokeWidth(0, .4f);
                else if(visiblePointsForPlot < 10000)
                    p.getPlotter().setStrokeWidth(0, .32f);
                else
                    p.getPlotter().setStrokeWidth(0, .25f);
            }
            else {
                if(visiblePointsForPlot < 500) {
                    p.getPlotter().setStrokeWidth(0, .75f);
                    p.getPlotter().setStrokeWidth(1, .75f);
                }
                else if(visiblePointsForPlot < 1000) {
                    p.getPlotter().setStrokeWidth(0, .45f);
                    p.getPlotter().setStrokeWidth(1, .45f);
                }
                else if(visiblePointsForPlot < 5000) {
                    p.getPlotter().setStrokeWidth(0, .37f);
                    p.getPlotter().setStrokeWidth(1, .37f);
                }
                else if(visiblePointsForPlot < 10000) {
                    p.getPlotter().setStrokeWidth(0, .37f);
                    p.getPlotter().setStrokeWidth(1, .37f);
                }
                else {
                    p.getPlotter().setStrokeWidth(0, .22f);
                    p.getPlotter().setStrokeWidth(1, .22f);
                }
            }
        }
    }// end rezoomGraphs

    /**
     * Strips every mouse and motion listener already on the plot's graph area, then installs this
     * panel and a new WaveformDataMouseListener as its only mouse handlers. That brings lock
     * toggling, drag-locking and tooltip hiding into this class. Called once per plotter from
     * WaveformPlotters; graphPanel must already exist because it also receives this panel as a
     * motion listener.
     */
    public void setupMouseListeners(GenericPlotter p) {
        // remove current mouse listeners
        for(MouseListener ml : p.getPlotter().graphArea.getMouseListeners()) {
            p.getPlotter().graphArea.removeMouseListener(ml);
        }
        for(MouseMotionListener ml : p.getPlotter().graphArea.getMouseMotionListeners()) {
            p.getPlotter().graphArea.removeMouseMotionListener(ml);
        }

        // This class is responsible for all mouse listeners.
        p.getPlotter().graphArea.addMouseMotionListener(this);
        p.getPlotter().graphArea.addMouseListener(this);
        final WaveformDataMouseListener wdm = new WaveformDataMouseListener(p.getPlotter().graphArea);

        p.getPlotter().graphArea.addMouseListener(wdm);
        p.getPlotter().graphArea.addMouseMotionListener(wdm);


        // Motion over the graph panel background reaches mouseMoved with a non-plot JPanel as
        // source, which hides the tooltip.
        graphPanel.addMouseMotionListener(this); // send all graphPanel mouse events to WaveformPanel class
    }

    /**
     * Flips the stored lock flag; p must be one of the three plotters, since the map lookup is
     * unboxed.
     */
    public synchronized void toggleGraphLock(GenericPlotter p) {
        lockUnlockGraph(p, !plotterLocked.get(p));
    }

    /**
     * Records the lock state and keeps the title hint in step with it. Unlocking strips the hint
     * by locating it, so the title must contain it, which holds once the plotter was locked
     * through this method. Locking adds the hint each time it is called.
     */
    public synchronized void lockUnlockGraph(GenericPlotter p, boolean locked) {
        plotterLocked.put(p, locked);
        String title = p.getCurrentTitle();

        // Change title
        if(locked) {
            p.setCurrentTitle(title + " -- Double Click To Unlock"); // add title warning
            // The All button label switches to Unlock All only once no plotter is left unlocked;
            // any single unlock switches it back to Lock All.
            if(!plotterLocked.values().contains(false)) { // if all true, set button to unlock
                lockButton.setText("Unlock All");
            }
        }
        else {
            int breakpoint = title.indexOf(" -- Double Click To Unlock");
            title = title.substring(0, breakpoint);

            // Since no longer locked, turn off the plotter's own y-axis autoranging
            p.getPlotter().setYAutoRange(false);
            p.setCurrentTitle(title);

            lockButton.setText("Lock All");
        }
    }

    /**
     * Widens the running extrema for one data type and returns true if either end moved. The
     * comparisons include equality, so a sample equal to the current max also returns true, and an
     * unknown id changes nothing and returns false. Example: UPS max 30100 and min 29900 with y
     * 30200 set the max to 30200 and return true.
     */
    public boolean checkYRanges(int dataTypeId, double y) {

        boolean result = false;

        if(dataTypeId == USSHidInterface.CMD_PLOT_ABSOLUTE_TOF_UPS) {
            if(y >= maxUPSAbsTOF) {
                maxUPSAbsTOF = y;
                result = true;

            }
            if(y <= minUPSAbsTOF) {
                minUPSAbsTOF = y;
                result = true;
            }

        }
        else if (dataTypeId == USSHidInterface.CMD_PLOT_ABSOLUTE_TOF_DOWN) {
            if(y >= maxDNSAbsTOF) {
                maxDNSAbsTOF = y;
                result = true;
            }
            if(y <= minDNSAbsTOF) {
                minDNSAbsTOF = y;
                result = true;
            }
        }
        else if(dataTypeId == USSHidInterface.CMD_PLOT_DELTA_TOF) {

            if(y >= maxDeltaTOF) {
                maxDeltaTOF = y;
                result = true;
            }
            if(y <= minDeltaTOF) {
                minDeltaTOF = y;
                result = true;
            }
        }
        else if (dataTypeId == USSHidInterface.CMD_PLOT_VOLUME_FLOW_RATE) {

            if(y >= maxVolume) {
                maxVolume = y;
                result = true;
            }
            if(y <= minVolume) {
                minVolume = y;
                result = true;
            }

        }
        return result;
    }

    /**
     * Asks for an image file, then grabs the on-screen pixels at the plot area with java.awt.Robot
     * and writes them as JPEG. Because it copies whatever is drawn at that rectangle, the
     * application window must be in front and the dialog gone when the capture runs; any failure
     * is reported through StaticInfo.error.
     */
    public void saveScreen(GenericPlotter p){

        // Take capture
        File capture;
        USSFileChooser jca = new USSFileChooser();

        jca.setCurrentDirectory(new File(Application.getLogPath()));
        int retrival;
        jca.setDialogTitle("Choose Capture Location");
        jca.setApproveButtonText("Set Location");
        jca.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jca.setSelectedFile(new File("capture.jpg"));

        // The remembered location overrides the log folder set above.
        if((lastWaveformSaveLocation != null) && lastWaveformSaveLocation.exists()){
            jca.setCurrentDirectory(lastWaveformSaveLocation);
        }
        else {
            jca.setCurrentDirectory(new File(Application.getLogPath()));
        }

        // A throwaway Frame parents the dialog and is disposed right after the dialog closes.
        Frame f = new Frame();
        retrival=jca.showSaveDialog(f);
        f.dispose();

        if(retrival == JFileChooser.APPROVE_OPTION){
            capture=jca.getSelectedFile();
            lastWaveformSaveLocation=capture;
            jca.setVisible(false);
            f.setVisible(false);
            setVisible(true);
            // A short pause lets the dialog disappear from the screen before the capture; an
            // interrupt just ends the wait early.
            try { Thread.sleep(250);}
            catch (InterruptedException e1) {}

            // Focus goes to the first application frame so the plot is on top when captured.
            Frame.getFrames()[0].requestFocus(); // bring the window back to the front before capturing
            try {
                Point pnt = p.getPlotter().graphArea.getPlot().getLocationOnScreen(); // find the plot panel's location
                int x = pnt.x;
                int y = pnt.y;
                // The rectangle starts at the plot panel's screen position and takes its width and
                // height from the GenericPlotter.
                Rectangle area = new Rectangle(x,y, p.getWidth(), p.getHeight());
                Robot robot = new Robot();

                BufferedImage screen = robot.createScreenCapture(area);
                ImageIO.write(screen, "jpg", capture);
            }
            catch(Exception E){ StaticInfo.error("Unable to save the capture to " + capture + ": " + E); };
        }
    }

    /**
     * Lower Y bound: the smallest value for the plotter's data type times a padding factor, 0.9
     * for Delta ToF, 0.999 for the absolute plot (the lower of UPS and DNS) and 0.2 for flow rate.
     * For a negative value the factor becomes 1+(1-factor), so the bound still lies below it.
     * Examples: a Delta ToF min of -200 gives -220, a min of 100 gives 90, and a flow min of -50
     * gives -90. An unknown plotter yields 0.
     */
    public double getYMinForDataset(GenericPlotter p) {
        double bound = 0.9;  // by default, don't let the graph start at zero.  this makes it look better
        double y = 0;
        if(p == plotters.absTOFPlotter) {
            y = Math.min(minDNSAbsTOF, minUPSAbsTOF);
            bound = .999;
        }
        else if(p == plotters.deltaTOFPlotter) {
            y = minDeltaTOF;
        }
        else if(p == plotters.volumeFlowRatePlotter) {
            y = minVolume;
            bound = .2;
        }

        if(y < 0) {
            bound = 1 + (1-bound);  //Because these are negative
        }

        return bound*y;
    }

    /**
     * Upper Y bound: the largest value times 1.1, or 1.001 for the absolute plot (the higher of
     * UPS and DNS), or 1.8 for flow rate. For a negative value the factor becomes 1-(factor-1), so
     * the bound still lies above it. Examples: a Delta ToF max of 300 gives 330, a max of -100
     * gives -90, and a flow max of 1000 gives 1800.
     */
    public double getYMaxForDataset(GenericPlotter p) {
        double bound = 1.1;  // by default let some whitespace on the top of y-axis
        double y = 0;
        if(p == plotters.absTOFPlotter) {
            y = Math.max(maxUPSAbsTOF, maxDNSAbsTOF);
            bound = 1.001;
        }
        else if(p == plotters.deltaTOFPlotter) {
            y = maxDeltaTOF;
        }
        else if(p == plotters.volumeFlowRatePlotter) {
            y = maxVolume;
            bound = 1.8;
        }

        if(y < 0) {
            bound = 1 - (bound-1);
        }

        return bound*y;
    }

    /**
     * Rebuilds all four extrema pairs from scratch, using only points inside the last
     * minutesToDisplay minutes of each dataset. Each of the four passes resets one pair to the
     * widest sentinels, then walks every dataset of the matching plotter backwards from its newest
     * point, feeding values to checkYRanges under that pass's id until a point falls outside the
     * window. For the absolute plotter, both the DNS pass and the UPS pass scan each of its
     * datasets, mean traces included.
     */
    public synchronized void resetMinMax() {

        int dataTypeId = -1;
        GenericPlotter plotter=null;

        // Calculate new max and minimum between current time and known minutesToDisplay
        for(int i =0; i < 4; i++) {

            if(i==0) {
                dataTypeId = USSHidInterface.CMD_PLOT_ABSOLUTE_TOF_DOWN;
                minDNSAbsTOF = Double.MAX_VALUE;
                maxDNSAbsTOF = -Double.MAX_VALUE;
                plotter = plotters.absTOFPlotter;
            }
            else if(i==1) {
                dataTypeId = USSHidInterface.CMD_PLOT_ABSOLUTE_TOF_UPS;
                minUPSAbsTOF = Double.MAX_VALUE;
                maxUPSAbsTOF = -Double.MAX_VALUE;
                plotter = plotters.absTOFPlotter;
            }

            else if(i==2) {
                dataTypeId = USSHidInterface.CMD_PLOT_DELTA_TOF;
                minDeltaTOF = Double.MAX_VALUE;
                maxDeltaTOF = -Double.MAX_VALUE;
                plotter = plotters.deltaTOFPlotter;
            }
            else if(i==3) {
                dataTypeId = USSHidInterface.CMD_PLOT_VOLUME_FLOW_RATE;
                minVolume =Double.MAX_VALUE;
                maxVolume=-Double.MAX_VALUE;
                plotter = plotters.volumeFlowRatePlotter;
            }

            for(int j =0; j < plotter.getNumDataSets(); j++) {

                // Iterate backwards in time until minutes breaks bound.  if it is less than xMin with added padding, we stop.
                boolean minFound = false;

                Vector<PlotPoint> pv = plotter.getPointVector(j);
                if(pv.isEmpty()) {
                    continue;
                }
                else {
                    int point = pv.size()-1;

                    PlotPoint pp = pv.get(point); // get latest point
                    // The window is anchored on this dataset's own newest point, not on a time
                    // shared across datasets.
                    double maxPerPoint = (pp.x-Application.APP_START_TIME/1000)/60.0; //get latest time in minutes

                    while(point >= 0 && !minFound) {

                        pp = pv.get(point);  // Iterate backwards in time to determine whether any values lie in our min bound to display

                        double currentPoint = (pp.x-Application.APP_START_TIME/1000)/60.0;   //in minutes, use pp point
                        // Same strict test as rezoomGraphs: a point exactly minutesToDisplay
                        // minutes old stops the scan.
                        if(currentPoint > maxPerPoint-minutesToDisplay) {

                            checkYRanges(dataTypeId,  pp.y);
                        }
                        else {
                            minFound=true;
                        }
                        point--;
                    }
                }
            }
        }
    }

    /**
     * Computes mean, min, max and population standard deviation over the newest
     * numSamplesForStatistics points of dataset 0, plus dataset 1 for the absolute plot. It posts
     * the formatted HTML text to the matching label on the Swing thread and, when that plot's mean
     * display is on, appends the mean as a point at the newest sample's time. Example: last three
     * values 2, 4 and 6 give mean 4 and sigma sqrt((4+0+4)/3), about 1.63.
     */
    public void updateStats(final GenericPlotter p) {

        ArrayList<Vector<PlotPoint>> vectors = new ArrayList<>();
        vectors.add(p.getPlotter().getPointVector(0)); // Add dataset zero that always exists
        if(p==plotters.absTOFPlotter) {
            vectors.add(p.getPlotter().getPointVector(1)); // Check for abs data set
        }

        for(Vector<PlotPoint> vector : vectors) {

            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            double mean = 0;
            double sigma = 0;

            final JLabel changeLabel;
            // Labels are matched by identity against the named datasets; anything that is not UPS,
            // DNS or DELTA_TOF falls through to the flow-rate label.
            if(vector==plotters.absTOFPlotter.getPointVector("UPS")) {
                changeLabel=absTOFStatsUPSLabel;
            }
            else if(vector== plotters.absTOFPlotter.getPointVector("DNS")) {
                changeLabel=absTOFStatsDNSLabel;
            }
            else if(vector== plotters.deltaTOFPlotter.getPointVector("DELTA_TOF")) {
                changeLabel=deltaTOFStatsLabel;
            }
            else {
                changeLabel=volumeFlowRateStatsLabel;
            }

            // An empty dataset is skipped before any division, so allowedSamples is at least 1
            // below.
            if (vector.isEmpty()) continue;
            int currentNumSamples=vector.size();

            // Example: 40 points with numSamplesForStatistics at 100 uses all 40; 250 points uses
            // indices 249 down to 150.
            int allowedSamples = Math.min(currentNumSamples,  numSamplesForStatistics); // select min

            for(int i =currentNumSamples-1; i >= currentNumSamples-(allowedSamples); i--) {
                min= Math.min(min, vector.get(i).y);
                max= Math.max(max, vector.get(i).y);
                mean+= vector.get(i).y;
            }

            //calculate mean
            mean/=allowedSamples;

            for(int i =currentNumSamples-1; i >= currentNumSamples-(allowedSamples); i--) {
                sigma += Math.pow(vector.get(i).y - mean, 2);
            }

            // Dividing by n rather than n-1 gives the population deviation.
            sigma/=allowedSamples;

            sigma = Math.sqrt(sigma);

            String meanString = String.format("%.2f ", mean);
            String minString = String.format("%.2f ", min);
            String maxString = String.format("%.2f ", max);
            String sigmaString = String.format("%.2f ", sigma);

            String statsString = "<html>", result;

            if(changeLabel == deltaTOFStatsLabel) {
                statsString+="<strong>Mean</strong>= " + meanString+"";
                statsString+="\t<strong>Min</strong>= " + minString+"";
                statsString+= "\t<strong>Max</strong>= " + maxString+"";
                statsString+= "\t<strong>"+ SIGMA +"</strong> = " + sigmaString;
            }
            else if(changeLabel == absTOFStatsUPSLabel || changeLabel==absTOFStatsDNSLabel) {
                statsString+= changeLabel == absTOFStatsUPSLabel ? "<strong>UPS</strong> (Red): " : "<strong>DNS</strong> (Blue): ";
                statsString+= "  <strong>Mean </strong> = " + meanString;
                statsString+= "  <strong>Min </strong> = " + minString;
                statsString+= "  <strong>Max </strong> = " + maxString;
                statsString+= "  <strong>"+SIGMA+"</strong> = " + sigmaString;
            }
            else {
                // If stats larger than 10 characters, switch to scientific, but make same size.

                if(meanString.length() > 10) {
                    // Only the flow-rate label switches wide values to scientific notation.
                    // Example: a mean of 1234567.891 formats as "1234567.89 ", 11 characters, and
                    // becomes "1.235e+06 ".
                    meanString = String.format("%6.3e ", mean);
                }
                if(minString.length()>10) {
                    minString = String.format("%6.3e ", min);
                }
                if(sigmaString.length()>10) {
                    sigmaString = String.format("%6.3e ", sigma);
                }
                if(maxString.length()>10) {
                    maxString = String.format("%6.3e ", max);
                }

                statsString+= "  <strong> Mean </strong> = " + meanString;
                statsString+= "  <strong>Min </strong> = " + minString;
                statsString+= "  <strong>Max </strong> = " + maxString;
                statsString+= "  <strong>"+SIGMA+"</strong> = " + sigmaString;
            }

            result=statsString+"</html>";

            final String textToSet = result;

            // Label text goes through the Swing event queue; the final locals carry the chosen
            // label and text into the anonymous Runnable.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    changeLabel.setText(textToSet);
                }
            });

            // Now update the mean on the graph if plotting it is enabled
            Vector<PlotPoint> statVector = null;
            // The mean point reuses the newest sample's x, so the mean trace advances in step with
            // the data; the Delta ToF and flow plots both name that trace Mean.
            if (vector.size() != 0) {
                double xTime = vector.get(vector.size() - 1).x;


                if(vector== plotters.absTOFPlotter.getPointVector("UPS") && plotAbsTOFMean) {
                    p.addPoint("UPS_MEAN", xTime, mean, true, false, true, null);
                    statVector = p.getPointVector("UPS_MEAN");
                }
                else if(vector== plotters.absTOFPlotter.getPointVector("DNS") && plotAbsTOFMean) {
                    p.addPoint("DNS_MEAN", xTime, mean, true, false, true, null);
                    statVector = p.getPointVector("DNS_MEAN");
                }
                else if(vector== plotters.deltaTOFPlotter.getPointVector("DELTA_TOF") && plotDeltaTOFMean) {
                    p.addPoint("Mean", xTime, mean, true, false, true, null);
                    statVector = p.getPointVector("Mean");
                }
                else if(vector== plotters.volumeFlowRatePlotter.getPointVector("FLOW_RATE") && plotVolumeFlowRateMean) {
                    p.addPoint("Mean", xTime, mean, true, false, true, null);
                    statVector = p.getPointVector("Mean");
                }

            }
            // The newest mean point is joined to its predecessor unless it is the only point in
            // the trace.
            if(statVector != null && statVector.size()!=0) {
                statVector.get(statVector.size() - 1).setConnValue(statVector.size() != 1 ? true : false);
            }
        }
    } // end updateStats

    /**
     * Turns on fixed Y bounds for one plot: 0 is Absolute TOF, 1 is Delta ToF, 2 is Volume Flow
     * Rate, and other ids are ignored. The bounds apply from the next rezoom, and for the absolute
     * plot also when a drag locks it.
     */
    public void setCustomBounds(int dataSet, double yMin, double yMax) {

        if(dataSet == 0) {
            customBoundsAbsTOF=true;
            customAbsTOFMin=yMin;
            customAbsTOFMax=yMax;

        }
        else if(dataSet ==1) {

            customBoundsDeltaTOF=true;
            customDeltaTOFMin=yMin;
            customDeltaTOFMax=yMax;
        }
        else if(dataSet==2) {
            customBoundsVolumeFlowRate=true;
            customVolumeFlowRateMin=yMin;
            customVolumeFlowRateMax=yMax;
        }
    }

    /**
     * Returns all six custom bounds in the order absolute min, absolute max, Delta ToF min, Delta
     * ToF max, flow min, flow max, whether or not their flags are on.
     */
    public ArrayList<Double> getCustomBounds() {
        ArrayList<Double> result = new ArrayList<>();
        result.add(customAbsTOFMin);
        result.add(customAbsTOFMax);
        result.add(customDeltaTOFMin);
        result.add(customDeltaTOFMax);
        result.add(customVolumeFlowRateMin);
        result.add(customVolumeFlowRateMax);
        return result;
    }

    /**
     * Same ids as setCustomBounds; only the flag is cleared, and the stored values stay as
     * getCustomBounds reports them.
     */
    public void disableCustomBounds(int dataSet) {

        if(dataSet == 0) {
            customBoundsAbsTOF = false;
        }
        else if(dataSet ==1) {

            customBoundsDeltaTOF=false;
        }
        else if(dataSet==2) {
            customBoundsVolumeFlowRate=false;
        }
    }

    public boolean isCustomBoundsAbsTOF() {
        return customBoundsAbsTOF;
    }
    public boolean isCustomBoundsDeltaTOF() {
        return customBoundsDeltaTOF;
    }

    public boolean isCustomBoundsVolumeFlowRate() {
        return customBoundsVolumeFlowRate;
    }

    /**
     * Updates the unit string everywhere it is shown, the VFR panel and the flow plot's Y label;
     * the plotted values are not rescaled here.
     */
    public void setVolumeFlowRateUnits(String s) {
        volumeFlowRateUnits=s;
        vfrPanel.setUnits(volumeFlowRateUnits);
        plotters.volumeFlowRatePlotter.getPlotter().setYLabel(volumeFlowRateUnits);
    }

    public int getNumberSamplesStats() {
        return numSamplesForStatistics;
    }

    public void setNumberSamplesStats(int newValue) {
        numSamplesForStatistics=newValue;
    }

    /**
     * Rebuilds the extrema for the new window at once and restarts the extrema counter, so the
     * next automatic rebuild is 50 non-absolute rezooms away.
     */
    public void setNumMinutesToDisplay(double minutes) {
        minutesToDisplay = minutes;
        resetMinMax();
        calculateExtremaCounter=0;
    }

    public double getMinutesToDisplay() {
        return minutesToDisplay;
    }

    /**
     * Copies the application's temp data file to a CSV path the user picks, replacing any existing
     * file there. Nothing is read from the plots, so the output is whatever the temp file holds; a
     * failed copy is reported through StaticInfo.error.
     */
    public void saveWaveformData() {

        File output;
        int retrival;

        USSFileChooser jfc  = new USSFileChooser();

        if((lastWaveformSaveLocation != null) && lastWaveformSaveLocation.exists()){
            jfc.setCurrentDirectory(lastWaveformSaveLocation);
        }
        else {
            jfc.setCurrentDirectory(new File(Application.getLogPath()));
        }

        jfc.setDialogTitle("Choose Log Location");
        jfc.setApproveButtonText("Set Location");
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setSelectedFile(new File("waveforms.csv"));

        retrival=jfc.showSaveDialog(this);
        if(retrival == JFileChooser.APPROVE_OPTION) {
            output=jfc.getSelectedFile();
            lastWaveformSaveLocation=output.getParentFile();


            // chose to save, copy the current temp file to the new location
            Path filePath = Application.appinstance().getTempFile().toPath();
            try {
                Files.copy(filePath, output.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            catch (IOException ioEx) {
                System.out.println("Unable to find temp file to copy for exporting waveform data");
                StaticInfo.error("Unable to save the waveform data to " + output + ": " + ioEx);
            }
        }
    }

    /**
     * On every 500th call, drops points from the front of each dataset until the oldest is no more
     * than the given number of minutes before that dataset's newest point. The parameter shadows
     * the field; USSPlotEvent passes 60, so up to an hour is kept whatever the displayed window
     * is. Datasets are scanned in index order, and a plotter's scan stops at its first empty
     * dataset.
     */
    public synchronized void removeOldData(int minutesToDisplay) {

        clearOldDataCounter++;

        if(clearOldDataCounter==500){

            clearOldDataCounter=0;
            // run through and clear the data.

            for(GenericPlotter plotter : plotters) {

                for(int i =0; i< plotter.getNumDataSets(); i++) {

                    Vector<PlotPoint> pv= plotter.getPointVector(i);
                    if(pv.isEmpty()) {
                        break;
                    }
                    else {
                        PlotPoint pointer = pv.get(pv.size()-1);

                        double upperbound = (pointer.x-Application.APP_START_TIME/1000)/60.0;

                        while(true) {
                            // Example: with the newest point at minute 70 and a limit of 60,
                            // points before minute 10 are removed and one exactly at minute 10 is
                            // kept. The loop always ends because the newest point itself has a
                            // difference of 0.
                            if(upperbound-((pv.get(0).x-Application.APP_START_TIME/1000)/60.0) > minutesToDisplay) // convert to minutes
                                pv.remove(0);
                            else {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing; samples arrive through USSPlotEvent.
     */
    public void USSPlotEventUpdate()
    {
    }

    /**
     * Handles one sample from the plot queue. It drops the sample while stopped or when it is NaN,
     * scales ToF values into display units, widens the extrema, appends it to the right trace, and
     * queues a Swing task that trims old data and rezooms once enough events have come in. The
     * event time is a millisecond offset from APP_START_TIME and becomes seconds on the same clock
     * for the X axis.
     */
    public synchronized void USSPlotEvent(USSPlotEvent USSPlotEvent)  // sort the data pairs properly
    {
        long timeStamp = USSPlotEvent.time;
        double y = USSPlotEvent.data;

        // The button text is the run state: it reads Start while stopped, so samples received then
        // are not plotted.
        if(startStopButton.getText() == "Start") {
            return; // discard data - waveforms are stopped
        }
        else if(Double.isNaN(y)) {
            return; // discard data - Not a Number from USS
        }
        else { // this is valid data

            // Add data to graph
            int dataTypeId = USSPlotEvent.id;

            // Delta ToF seconds become picoseconds in water mode and nanoseconds otherwise,
            // matching the Y labels set in featureUpdate. Example: 2.5e-10 s is plotted as 250 ps
            // or 0.25 ns.
            if(dataTypeId == USSHidInterface.CMD_PLOT_DELTA_TOF) {
                if(Application.appinstance().isWaterMode()) {
                    y*=Math.pow(10, 12); // in picoseconds*10^(-12) s
                }
                else {
                    y*=Math.pow(10,9); // in nanoseconds*10^(-9)*s
                }
            }
            else if(dataTypeId == USSHidInterface.CMD_PLOT_ABSOLUTE_TOF_DOWN || dataTypeId == USSHidInterface.CMD_PLOT_ABSOLUTE_TOF_UPS) {
                // Absolute ToF seconds become microseconds; for example, 3.0e-5 s is plotted as
                // 30.
                y*=Math.pow(10, 6);    // in microseconds *10^(-6)*s
            }

            // The extrema grow from the scaled value before the point is added, so axis bounds and
            // plotted data share units.
            checkYRanges(dataTypeId, y);

            // Example: an APP_START_TIME of 1,000,000 ms and an offset of 2,500 ms give x = 1002.5
            // s.
            double timeStampConverted = (Application.APP_START_TIME*1.0+timeStamp)/(1000.0); // compute the number of seconds (use double)

            switch(dataTypeId) {
                case USSHidInterface.CMD_PLOT_DELTA_TOF:

                    plotters.deltaTOFPlotter.addPoint("DELTA_TOF", timeStampConverted, y, false, false, false, null);
                    // After each append the oldest point in the trace is marked unconnected, so
                    // the trace starts unjoined even after removeOldData has dropped earlier
                    // points.
                    plotters.deltaTOFPlotter.getPointVector(0).get(0).setConnValue(false);
                    break;

                case USSHidInterface.CMD_PLOT_ABSOLUTE_TOF_UPS:

                    plotters.absTOFPlotter.addPoint("UPS", timeStampConverted, y, true, false, false, null);
                    plotters.absTOFPlotter.getPointVector("UPS").get(0).setConnValue(false);
                    break;

                case USSHidInterface.CMD_PLOT_ABSOLUTE_TOF_DOWN:

                    plotters.absTOFPlotter.addPoint("DNS", timeStampConverted, y, true, false, false, null);
                    plotters.absTOFPlotter.getPointVector("DNS").get(0).setConnValue(false);
                    break;

                case USSHidInterface.CMD_PLOT_VOLUME_FLOW_RATE:

                    plotters.volumeFlowRatePlotter.addPoint("FLOW_RATE", timeStampConverted, y, false, false, false, null);
                    plotters.volumeFlowRatePlotter.getPointVector(0).get(0).setConnValue(false);
                    // if the VFR panel is calculating, add the data to it
                    if (vfrPanel.calculationActive)
                        vfrPanel.addDataPoint(timeStampConverted*1000.0, y); // in milliseconds
                    break;

                default:
                    break;
            }

            // Trimming and rezooming run later on the Swing thread; removeOldData and rezoomGraphs
            // are synchronized on this panel, so they wait for any event still being handled.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    WaveformPanel.this.removeOldData(60); // Limit the amount of data collected to maxMinutes

                    refreshWaveformCounter += 1;

                    // The refresh interval is expressed as a count of events: the last DNS/UPS
                    // gap, floored at 50 ms, divides the desired refresh value. Example: a desired
                    // value of 1000 and a 100 ms gap give refreshFreq 10, so a rezoom needs 40
                    // events. Without continuous ADC capture, gaps of 500 ms or more give 1, that
                    // is 4 events; with it, the ADC refresh value is used instead.
                    double gapMs = Application.lastDNSUPSGap;  // In milliseconds

                    if(gapMs < 50){
                        gapMs = 50;
                    }

                    int refreshFreq;

                    if(Application.appinstance().contADCCaptureOn()) {
                        refreshFreq = (int)Math.round(Math.ceil(Application.desiredADCRefreshFreq / gapMs));
                    }
                    else if(gapMs >= 500){
                        refreshFreq = 1;
                    }
                    else {
                        refreshFreq = (int)Math.round(Math.ceil(Application.desiredRefreshFreq / gapMs));
                    }


                    // The rezoom also waits for an empty plot queue, so while samples keep
                    // arriving the counter runs past the threshold and the rezoom happens at the
                    // first lull in the stream.
                    if((refreshWaveformCounter >= refreshFreq*DATA_PACKET_SIZE) && USSPlotQueue.isEmpty()) {  // wait until hid queue empty
                        // updates the x-axis based on initial start time* and current time & min/max sensor data values
                        WaveformPanel.this.rezoomGraphs(minutesToDisplay);
                        refreshWaveformCounter = 0;
                    }
                }
            });
        } //end if valid data
    }

    public void setClearButtonEnabled(boolean isEnabled) {
        clearButton.setEnabled(isEnabled);
    }

    /**
     * Maps a plot panel back to its GenericPlotter, or returns null if none of the three owns it.
     */
    public GenericPlotter getPlotterForPlot(Plot.PlotPanel p) {

        GenericPlotter result = null;
        for(GenericPlotter plotter : plotters) {
            if(plotter.getPlotter().graphArea == p) {
                result=plotter;
                break;
            }
        }
        return result;
    }


    /**
     * Hides the data tooltip once the cursor is more than 50 pixels from the tooltip's top-left
     * corner. Example: with the tooltip at (100,100), a cursor at (130,140) is exactly 50 away and
     * it stays; at (140,140) it is about 56.6 away and it is hidden.
     */
    public void checkMeasurementShowing() {

        int maxAllowedDistancePixels = 50;

        if(lastMeasurement != null && lastMeasurement.isShowing()) {

            Point measurementUL = lastMeasurement.getLocation();
            Point currentCursorLocation = MouseInfo.getPointerInfo().getLocation();

            double distance = Point.distance(measurementUL.x, measurementUL.y, currentCursorLocation.x, currentCursorLocation.y);

            if(distance > maxAllowedDistancePixels) {
                hideDataTooltip();
            }
        }
    }

    // Button hander action event
    private void buttonHandler(final JButton button)
    {
        // Dispatch is on the button's current text, which is also its state, so changing a label
        // or any setText call changes which branch runs.
        String bttn = button.getText();
        if(bttn.equals("Start"))  // start recording
        {
            Application.appinstance().setIgnoreSensorDataEvents(false);
            // Asks the device to start sending plot updates; the text change to Stop is what lets
            // USSPlotEvent keep the incoming samples.
            Application.appinstance().getHidInterface().changeUpdateStatus(USSHidInterface.CMD_REQ_PLOT_UPDATE, 0x01); // start receiving packets
            button.setText("Stop");
        }
        else if(bttn.equals("Stop")){ // stop recording
            Application.appinstance().getHidInterface().changeUpdateStatus(USSHidInterface.CMD_REQ_PLOT_UPDATE, 0x00); //stop receiving packets
            button.setText("Start");
        }
        else if(bttn.equals("Save Waveforms")){ // Save Data
            saveWaveformData();
        }
        else if(bttn.equals("Reset Graphs")) {  // Clear Data
            // Reset Graphs clears every trace and all derived state, restarts the time base, and
            // resumes recording if it was running.
            volumeIndex = 0; deltaTOFIndex = 0; upsReceivedIndex = 0; dnsReceivedIndex = 0;

            // The recording state is read before stopping, so recording can be restarted after the
            // start time has been reset.
            boolean rec = Application.appinstance().isRecording();
            Application.appinstance().stopRecording();
            USSPlotQueue.clear();
            for(GenericPlotter p : plotters) {
                p.eraseAllTraces();

                p.fullZoomOut(false);
            }
            calculateExtremaCounter = 0;
            calculateStatsCounter = 0;
            refreshWaveformCounter = 0;

            // Extrema go back to the widest sentinels so the next samples define the range afresh.
            minVolume = Double.MAX_VALUE;
            minDeltaTOF = Double.MAX_VALUE;
            minUPSAbsTOF = Double.MAX_VALUE;
            minDNSAbsTOF = Double.MAX_VALUE;

            maxVolume = -Double.MAX_VALUE;
            maxDeltaTOF = -Double.MAX_VALUE;
            maxUPSAbsTOF = -Double.MAX_VALUE;
            maxDNSAbsTOF = -Double.MAX_VALUE;

            deltaTOFStatsLabel.setText("");
            absTOFStatsDNSLabel.setText("");
            absTOFStatsUPSLabel.setText("");
            volumeFlowRateStatsLabel.setText("");
            Application.resetStartTime();
            if(rec) Application.appinstance().startRecording(false);  // idle
            Application.appinstance().resetTempData();
        }
        else if(bttn.equals("Lock All")){  // Lock Graphs

            // Lock All locks each plotter in turn; lockUnlockGraph already switches the label when
            // the last one locks, and the setText after the loop sets the same text.
            for(GenericPlotter p : plotters) {
                p.getCurrentTitle();
                lockUnlockGraph(p, true);
            }
            button.setText("Unlock All");
        }
        else if(bttn.equals("Unlock All")){ // Unlock graphs
            // Unlock All unlocks each plotter; lockUnlockGraph strips the title hint, so each one
            // must currently be locked.
            for(GenericPlotter p : plotters) {
                p.getCurrentTitle();
                lockUnlockGraph(p, false);
            }
            button.setText("Lock All");
        }
    }

    /**
     * Sends the advanced calibration table enable or disable command to match the checkbox; the
     * device's reply comes back through USSConfigEvent, which can uncheck the box again.
     */
    private void calibBoxHandler() {

        if(calibEnableBox.isSelected()) {
            Application.appinstance().setIgnoreSensorDataEvents(false);
            Application.appinstance().getHidInterface().changeUpdateStatus(USSHidInterface.CMD_ADV_CALIBRATION_TABLE, 0x01);
        }
        else {
            Application.appinstance().getHidInterface().changeUpdateStatus(USSHidInterface.CMD_ADV_CALIBRATION_TABLE, 0x00);
        }
    }

    /**
     * Routes every button to buttonHandler and the calibration checkbox to calibBoxHandler; other
     * sources are ignored.
     */
    public synchronized void actionPerformed(ActionEvent e){ // General action performer for any ActionEvent
        if (e.getSource() == null) return;

        if(e.getSource() instanceof JButton){
            JButton button = (JButton)e.getSource();
            buttonHandler(button);
        }
        else if(e.getSource() == calibEnableBox) {
            calibBoxHandler();
        }
    }

    /**
     * Tracks the VFR panel's notify status; other properties and sources are ignored.
     */
    public synchronized void propertyChange(PropertyChangeEvent propertyChangeEvent) {

        if(propertyChangeEvent.getSource() instanceof VFRPanel) {
            if (propertyChangeEvent.getPropertyName().equals(VFRPanel.NOTIFY_STATUS_NAME)){
                notifyVFRPanel = (Boolean)propertyChangeEvent.getNewValue();
            }
        }
    }

    /**
     * Shows a borderless, always-on-top window at the cursor with the clicked point's time and
     * value. A request within 250 ms of the previous one is dropped. Otherwise the old window is
     * hidden and disposed and the event's own MeasurementValues window takes its place, with one
     * JLabel reused across windows.
     */
    public synchronized void dataInfoEvent(DataInfoEvent dataInfoEvent){ // Data Information - like a data cursor in matlab

        PlotPoint plotPoint = dataInfoEvent.getPlotPoint();
        if(plotPoint == null) {
            return;
        }
        else if((System.currentTimeMillis()-lastMeasurementTime) < 250) { // limit how often this pops up - at most 4 times per second
            return;
        }
        Plot.MeasurementValues mv = (Plot.MeasurementValues)dataInfoEvent.getSource();

        // The first tooltip creates the shared label; later tooltips add that same label to their
        // new window.
        if(lastMeasurement==null){
            lastMeasurement = mv;
            measurementLabel=new JLabel();
        }
        else {
            hideDataTooltip();
            lastMeasurement.dispose();
            lastMeasurement=mv;
        }

        // Update last time measurement created to now
        lastMeasurementTime = System.currentTimeMillis();

        mv.setUndecorated(true);
        mv.setLayout(new FlowLayout());

        Point p = MouseInfo.getPointerInfo().getLocation();
        mv.setLocation(p.x, p.y);

        // Assumed points are in seconds
        String xpoint = new SimpleDateFormat("hh:mm:ss.SSS").format(plotPoint.x*(1000.0));

        // The x value in seconds is formatted as a 12-hour local clock time with milliseconds by
        // treating x*1000 as epoch milliseconds; y is shown with two decimals.
        measurementLabel.setText("X = "+xpoint+", Y = "+String.format("%.2f",plotPoint.y));
        mv.add(measurementLabel);

        // The window is not focusable, so it appears without taking focus from the application
        // window.
        mv.setFocusableWindowState(false);
        mv.getContentPane().setBackground(new Color(255,247,0));
        mv.setAlwaysOnTop(true);
        mv.pack();
        mv.setVisible(true);

        // repaint the plots
        for(GenericPlotter plotter : plotters) {
            plotter.getPlotter().graphArea.getPlot().repaint();
        }
    }

    /**
     * Sets the Delta ToF Y label to ps in water mode and ns otherwise, matching the scaling in
     * USSPlotEvent; the mode is read from the application, not from the waterMode argument.
     */
    @Override
    public void featureUpdate(boolean waterMode)
    {
        if (Application.appinstance().isWaterMode())
        {
            deltaTOFUnits = "ps";
            plotters.deltaTOFPlotter.getPlotter().setYLabel(deltaTOFUnits);
        }
        else
        {
            deltaTOFUnits = "ns";
            plotters.deltaTOFPlotter.getPlotter().setYLabel(deltaTOFUnits);
        }
    }

    public boolean getPlotDeltaTOFMean() {
        return plotDeltaTOFMean;
    }
    public boolean getPlotAbsTOFMean() {
        return plotAbsTOFMean;
    }
    public boolean getPlotVolumeFlowRateMean() {
        return plotVolumeFlowRateMean;
    }
    /**
     * Turning the mean off clears the existing Mean trace, which is taken to be dataset 1 of the
     * Delta ToF plot.
     */
    public void setPlotDeltaTOFMean(boolean b) {
        plotDeltaTOFMean=b;
        if(!b && plotters.deltaTOFPlotter.getPointVector(1).size()!=0) {
            plotters.deltaTOFPlotter.getPointVector("Mean").clear();
        }
    }
    /**
     * Datasets 2 and 3 of the absolute plot are its UPS_MEAN and DNS_MEAN traces; each is cleared
     * when it is not empty.
     */
    public void setPlotAbsTOFMean(boolean b) {
        plotAbsTOFMean=b;
        if(!b && plotters.absTOFPlotter.getPointVector(2).size()!=0) {
            plotters.absTOFPlotter.getPointVector("UPS_MEAN").clear();
        }
        if(!b && plotters.absTOFPlotter.getPointVector(3).size()!=0) {
            plotters.absTOFPlotter.getPointVector("DNS_MEAN").clear();
        }
    }
    public void setPlotVolumeFlowRateMean(boolean b) {
        plotVolumeFlowRateMean=b;
        if(!b &&plotters.volumeFlowRatePlotter.getPointVector(1).size()!=0) {
            plotters.volumeFlowRatePlotter.getPointVector("Mean").clear();
        }
    }

    /**
     * Only hides the tooltip; dataInfoEvent disposes it when the next one appears.
     */
    public void hideDataTooltip() {
        if(lastMeasurement!=null) {
            lastMeasurement.setVisible(false);
        }
    }

    // Hide data tooltip when the window is not in focus
    public void windowOpened(java.awt.event.WindowEvent windowEvent){}
    public void windowIconified(java.awt.event.WindowEvent windowEvent){
        hideDataTooltip();
    }
    public void windowClosing(java.awt.event.WindowEvent windowEvent){}
    public void windowClosed(java.awt.event.WindowEvent windowEvent){}
    public void windowDeiconified(java.awt.event.WindowEvent windowEvent){}
    public void windowActivated(java.awt.event.WindowEvent windowEvent){}

    public void windowDeactivated(java.awt.event.WindowEvent windowEvent){
        hideDataTooltip();
    }

    /**
     * Over a plot, checks the tooltip distance at most every 100 ms; over any other JPanel, such
     * as the graph panel background, hides it at once.
     */
    public synchronized void mouseMoved(MouseEvent m) {

        if(m.getSource() instanceof Plot.PlotPanel) {
            if((System.currentTimeMillis() - lastCheckedMouseMoved) > 100) {
            checkMeasurementShowing();
                lastCheckedMouseMoved = System.currentTimeMillis();
            }
        }
        else if(!(m.getSource() instanceof Plot.PlotPanel) &&m.getSource() instanceof JPanel){
            hideDataTooltip(); // Hides but does not dispose anything
        }
    }

    public void mouseReleased(java.awt.event.MouseEvent mouseEvent){};
    public void mouseExited(java.awt.event.MouseEvent mouseEvent){}
    public void mouseEntered(java.awt.event.MouseEvent mouseEvent){
    }

    /**
     * A double press on a plot toggles its lock. A press another listener already consumed is
     * ignored, and this one is consumed after toggling so it is not acted on twice.
     */
    public void mousePressed(MouseEvent me) { // Lock graph if double click

        JComponent sourceComp = (JComponent) me.getSource();
        GenericPlotter p = null;

        if(me.getSource() instanceof Plot.PlotPanel) {
            for(GenericPlotter plotter : plotters) {
                if(me.getSource() == plotter.getPlotter().graphArea) {
                    p=plotter;
                    break;
                }
            }
            if(me.getClickCount() == 2 && !me.isConsumed()) {
                me.consume();
                toggleGraphLock(p);
            }
        }
    }

    public void mouseClicked(java.awt.event.MouseEvent mouseEvent) {
        hideDataTooltip();
    }

    /**
     * A drag with any button but the right one, on an unlocked plot, locks it and freezes the
     * current view. Y bounds come from custom bounds or padded extrema, symmetric about zero
     * except on the absolute plot; X spans all points of dataset 0. The plotter's own X and Y
     * auto-ranging is switched on, and lockUnlockGraph turns Y auto-ranging off again on unlock.
     */
    public void mouseDragged(MouseEvent me) {
        if(!SwingUtilities.isRightMouseButton(me)) {
            if(me.getSource() instanceof Plot.PlotPanel) {

                hideDataTooltip();

                GenericPlotter p = getPlotterForPlot( (Plot.PlotPanel) me.getSource());
                Vector<PlotPoint> pv = p.getPlotter().getPointVector(0);

                if(plotterLocked.get(p)==false) { // Lock graph - set yaxis to show up to the data rate.

                    lockUnlockGraph(p, true);

                    double minAxis, maxAxis;

                    if(p == plotters.absTOFPlotter) {

                        if(customBoundsAbsTOF) {
                            minAxis = customAbsTOFMin;
                            maxAxis = customAbsTOFMax;
                        }
                        else {
                            minAxis = getYMinForDataset(p);
                            maxAxis = getYMaxForDataset(p);
                        }
                    }
                    else { // choose the max axis between negative and positive values
                        // Here the Delta ToF and flow plots use the symmetric padded extrema
                        // without consulting their custom bounds.
                        maxAxis = Math.max(Math.abs(getYMinForDataset(p)), Math.abs(getYMaxForDataset(p)));
                        minAxis = -maxAxis;
                    }
                    p.getPlotter().setYBottom(minAxis);
                    p.getPlotter().setYTop(maxAxis);
                    // The X range is set only when dataset 0 has points; an empty plot keeps its
                    // previous X range.
                    if(pv.size() > 0) {
                        p.getPlotter().setXRange(pv.get(0).x, pv.get(pv.size()-1).x);
                        p.getPlotter().setXBottom(pv.get(0).x);
                        p.getPlotter().setXTop(pv.get(pv.size()-1).x);
                    }
                    p.setYRange(minAxis, maxAxis);
                    p.getPlotter().setYAutoRange(true);
                    p.getPlotter().setXAutoRange(true);
                }//end if dragged graph is locked.
            }
        }
    }

    /**
     * Syncs the start button with the HID connection. If the link drops while running, the text
     * goes back to Start, which also makes USSPlotEvent discard further samples.
     */
    public void run() // check if the button should be enabled
    {
        boolean hidConnected = Application.appinstance().isHidConnected();
        startStopButton.setEnabled(hidConnected);
        if(!startStopButton.isEnabled() && startStopButton.getText().equals("Stop")) {
            startStopButton.setText("Start");
        }
    }

    /**
     * Builds and sends a 9-byte report carrying the checkbox state for the advanced calibration
     * table command: report id, command, write flag, four value bytes (the first set to 1 when
     * checked) and a 16-bit checksum. The bytes are echoed to stderr at debug level 1 or higher.
     */
    public void sendCalibBoxUpdate() {

        int update = USSHidInterface.CMD_ADV_CALIBRATION_TABLE;
        // Create a 9-byte report and write it to the device.
        byte[] o = new byte[9];
        o[0] = 0x04; // id
        o[1] = (byte)update;
        o[2] = 0x01; // (r/w) 0 = read 1=write from GUI - write because we are sending the update to the target.
        // A command id whose low byte is zero is not sent, since only that byte goes into the
        // report.
        if(o[1] == 0){
            return;
        }
        for(int i =3; i < 7; i++) {
            o[i] = 0x00; // update value, unused for other insts.
        }

        if(calibEnableBox.isSelected()) {
            o[3]=0x01;
        }

        // The checksum is the sum of bytes 0 to 6 read as unsigned values, kept in a short.
        short checksum=0;
        for(int i =0; i < 7; i++) {
            checksum+=(o[i]&0xFF);
        }

        ByteBuffer b = ByteBuffer.allocate(2);
        b.putShort(checksum);

        // ByteBuffer writes big-endian, so index 1 holds the low byte. Example: a sum of 0x012C
        // puts 0x2C in o[7] and 0x01 in o[8], low byte first in the report.
        o[7] = b.get(1);
        o[8] = b.get(0);

        Application.appinstance().getHidInterface().sendData(o);
        String result = "";

        for(int i =0; i< 9; i++) {
            result += String.format("0x%02X ", o[i]&0xFF);
        }

        if(StaticInfo.getDebug() >= 1) {
            System.err.println("TX --> "+result);
        }
    }

    // advanced calibration status only update for now.
    @Override
    public void USSConfigEvent(USSConfigEvent USSConfigEvent) {
        // Only advanced calibration table events are handled. A nonzero rw marks a reply from the
        // device, which sets the checkbox: 0xFF unchecks it after reporting an error, 0x00
        // unchecks it, 0x01 checks it, and any other value leaves it as it is. A zero rw makes the
        // panel write its current checkbox state to the device.
        int id = USSConfigEvent.id;

        if(id == USSHidInterface.CMD_ADV_CALIBRATION_TABLE) {

            int RW = USSConfigEvent.rw;

            // We are going to get the update back from the target device, so set the settings options to the same
            if(RW != 0) {


                if(USSConfigEvent.advCalibStatus == 0xFF || USSConfigEvent.advCalibStatus == 0x00) {
                    if(USSConfigEvent.advCalibStatus == 0xFF) {
                        StaticInfo.error("Calibration table inside the target device is invalid (each range must have slope != 0, and each range's flow minimum must be greater than the prior range).\nPlease update the calibration table in the Calibration tab before enabling this feature.");
                    }

                    // The panel is detached as action listener while the box is set from the
                    // reply, so the change is not routed to calibBoxHandler and sent back to the
                    // device.
                    calibEnableBox.removeActionListener(this);
                    calibEnableBox.setSelected(false);
                    calibEnableBox.addActionListener(this);
                }
                else if(USSConfigEvent.advCalibStatus == 0x01) {
                    calibEnableBox.removeActionListener(this);
                    calibEnableBox.setSelected(true);
                    calibEnableBox.addActionListener(this);
                }
            }
            else { // send the HID report to write manually
                sendCalibBoxUpdate(); // send the calib enable trigger to the board
            }
        }
    }

    /**
     * Does nothing; configuration events arrive through USSConfigEvent.
     */
    @Override
    public void USSConfigEventUpdate() {
    }


    // Container class for the plotters so they can be iterated over.
    class WaveformPlotters implements Iterable<GenericPlotter>  {

        /**
         * Named references to the three plotters, used for identity checks throughout the panel;
         * the list below holds the same objects for iteration.
         */
        protected GenericPlotter deltaTOFPlotter;
        protected GenericPlotter absTOFPlotter;
        protected GenericPlotter volumeFlowRatePlotter;
        private final ArrayList<GenericPlotter> plotters;

        /**
         * Creates and configures the three plotters and wires each one to the panel: data-info
         * events, mouse listeners, and a popup menu with image capture and graph options. Settings
         * common to all come first in the loop, then per-plotter sizes, titles, labels and
         * colours. Each plotter gets two datasets and the absolute plot four: UPS, DNS and their
         * two mean traces.
         */
        public WaveformPlotters(WaveformPanel wfp){

            plotters = new ArrayList<>();

            deltaTOFPlotter = new GenericPlotter("deltaTOFPlotter", 2000);
            absTOFPlotter = new GenericPlotter("deltaTOFPlotter", 2000);
            volumeFlowRatePlotter = new GenericPlotter("volumeFlowRatePlotter", 2000);

            plotters.add(deltaTOFPlotter);
            plotters.add(absTOFPlotter);
            plotters.add(volumeFlowRatePlotter);

            Dimension gridDimensions = new Dimension(826, 268);
            Dimension statsDimensions = new Dimension(413, 290);

            for(final GenericPlotter p : plotters) {

                p.init(false, false, false);

                // Remove scrollbars
                for(Component comp : p.getPlotter().getComponents()) {

                    // Scroll bars inside the plotter are turned off in both directions.
                    if (comp instanceof JScrollPane) {
                        JScrollPane scrollPane = (JScrollPane)comp;
                        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                    }
                }

                // X auto-ranging is off because rezoomGraphs sets the X window itself;
                // drag-locking switches it back on.
                p.setXRange(0, 1);
                p.getPlotter().setXAutoRange(false);
                //enable the units on the bottom
                p.getPlotter().getBottomScale().setScaleFormat("USER_DEFINED");
                // Bottom axis values are shown as clock times.
                p.getPlotter().getBottomScale().setUserDefinedStr("hh:mm:ss");
                p.setSize(statsDimensions);
                p.setPreferredSize(statsDimensions);

                p.setTitleFont("helvetica-BOLD-15");
                p.getPlotter().setTitleFont("helvetica-BOLD-15");
                p.setLabelFont("helvetica-11");
                p.getPlotter().setXLabel("Time");
                p.setVerticalGrid(true);
                p.setHorizontalGrid(true);
                p.getPlotter().ContinuousDataMode(true);
                p.getPlotter().setRangeType(true, false);
                p.setTypeOfGraph("Line");
                p.getPlotter().setStrokes();
                p.getPlotter().getLeftScale().setBorder(null);
                p.setNumSets(2);
                p.fullZoomOut(true);
                p.setPersist(144000);
                p.eraseAllTraces();

                // Only have measurement active for waveform plots
                p.getPlotter().graphArea.getPlot().addDataInfoEventListener(wfp);
                // Enables the data cursor on every plot; its events reach dataInfoEvent on the
                // panel.
                p.getPlotter().graphArea.getPlot().setMeasureActive(true);

                // Runs during the panel's constructor, which relies on graphPanel having been
                // created before this point.
                wfp.setupMouseListeners(p);

                /* Popup menu */

                JPopupMenu jpm = new JPopupMenu();
                jpm.addPopupMenuListener(new PopupMenuListener() {
                    @Override
                    public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) {
                    }

                    @Override
                    public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
                    }

                    @Override
                    public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
                    }
                });

                JMenuItem capture = new JMenuItem("Capture Image");
                capture.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent actionEvent) {
                        saveScreen(p);
                    }
                });
                jpm.add(capture);

                // The same menu is attached to the plotter, its inner plotter and the graph area,
                // so a right click on any of them opens it.
                p.setComponentPopupMenu(jpm);
                p.getPlotter().setComponentPopupMenu(jpm); // Needed to supersede the existing one
                p.getPlotter().graphArea.setComponentPopupMenu(jpm);

                JMenuItem addMeasurement = new JMenuItem("Graph Options");
                addMeasurement.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        WaveformOptions.showOptions();
                    }
                });

                jpm.add(addMeasurement);
            }

            // Plotter-specific settings
            absTOFPlotter.setNumSets(4);

            absTOFPlotter.setCurrentTitle("Absolute TOF");
            absTOFPlotter.getPlotter().setYLabel("Absolute TOF");
            absTOFPlotter.getPlotter().setViewPortSize(new Dimension(statsDimensions.width-155, statsDimensions.height-100));
            absTOFPlotter.getPlotter().setYLabel("us");
            final java.awt.Color upsColour = new java.awt.Color(155, 50, 50, 125); // red
            final java.awt.Color dnsColour = new java.awt.Color(50, 50, 155, 125); // blue
            // Datasets 0 and 1 draw UPS in red and DNS in blue, matching the statistics labels; 2
            // and 3 are the semi-transparent mean traces that updateStats adds.
            absTOFPlotter.setColor(0, Color.RED);
            absTOFPlotter.setColor(1, Color.BLUE);
            absTOFPlotter.setColor(2, upsColour);
            absTOFPlotter.setColor(3, dnsColour);

            deltaTOFPlotter.setSize(gridDimensions);
            deltaTOFPlotter.setCurrentTitle("Delta ToF");
            deltaTOFPlotter.getPlotter().setStrokes();

            deltaTOFPlotter.getPlotter().setStrokeWidth(0, .6f);
            deltaTOFPlotter.getPlotter().setYLabel("ps");
            deltaTOFPlotter.setColor(0, Color.RED);
            deltaTOFPlotter.setColor(1, upsColour);
            deltaTOFPlotter.getPlotter().setPlotArea(new Dimension(statsDimensions.width-200, statsDimensions.height-80));
            deltaTOFPlotter.getPlotter().setViewPortSize(new Dimension(statsDimensions.width-150, statsDimensions.height-80)); //need to reset the viewport

            volumeFlowRatePlotter.getPlotter().setStrokes();
            volumeFlowRatePlotter.getPlotter().setStrokeWidth(0, .6f);
            volumeFlowRatePlotter.setCurrentTitle("Volume Flow Rate");
            volumeFlowRatePlotter.getPlotter().setYLabel(wfp.volumeFlowRateUnits);
            volumeFlowRatePlotter.getPlotter().setViewPortSize(new Dimension(statsDimensions.width-150, statsDimensions.height-80));
            volumeFlowRatePlotter.setColor(0, Color.BLUE);
            volumeFlowRatePlotter.setColor(1, dnsColour);
        }

       @Override
        public Iterator<GenericPlotter> iterator() {
            return plotters.iterator();
        }
    }

    public boolean isCalibEnableBoxSelected() {
        return calibEnableBox.isSelected();
    }

    public JCheckBox getCalibEnableBox() {
        return calibEnableBox;
    }
}

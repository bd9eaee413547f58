/*
 * Builds a Swing panel that asks the device over HID for ADC captures, plots the returned samples
 * as two traces ("UPS" as trace 0, "DNS" as trace 1) and writes them to CSV logs or a JPEG
 * screenshot. Each capture runs as a chain of queue callbacks: USSADCEvent routes start/stop
 * events to resetADCPlot and sample events to addToADCPlot, but only while acceptingADCEvents is
 * set. resetADCPlot checks packet counts on each stop event and, once both traces have stopped,
 * clears that flag to mark the capture complete. Continuous capture runs the same cycle on its own
 * thread, polling the flag and checking the collected events before appending them to a log. The
 * adcEvents list is shared by the HID callbacks, the capture thread and the Swing handlers, and
 * access to it is bracketed by usingADCEvents.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.Plotter.GenericPlotter;
import com.ti.msp430.Plotter.PlotWrapper;
import com.ti.msp430.Plotter.ptplot.DataInfoEvent;
import com.ti.msp430.Plotter.ptplot.DataInfoEventListener;
import com.ti.msp430.Plotter.ptplot.Plot;
import com.ti.msp430.Plotter.ptplot.PlotPoint;
import com.ti.msp430.USS.HidEvents.USSADCEvent;
import com.ti.msp430.USS.HidEvents.USSADCEventListener;
import com.ti.msp430.USS.HidEvents.USSADCQueue;
import com.ti.msp430.USS.HidEvents.USSHidInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Acts as the handler for every event source it owns: HID ADC events, button clicks, plot hover
 * info, mouse and window events, and run() refreshes which buttons are enabled.
 */
public class ADCPanel extends JPanel implements USSADCEventListener, ActionListener, Runnable, MouseListener, MouseMotionListener, DataInfoEventListener, WindowListener
{
   /**
    * Holds the title, legend and plot; plotter is its inner PlotWrapper, where trace 0 is "UPS"
    * and trace 1 is "DNS".
    */
   private final GenericPlotter genPlotter;
   private final PlotWrapper plotter;
   /**
    * Sample events of the current capture in arrival order; the continuous-capture checks and the
    * log writers read this order, so it must not be re-sorted.
    */
   private final ArrayList<USSADCEvent> adcEvents;
   private final JButton captureButton, contCaptureButton, saveButton, clearButton;

   private JLabel measurementLabel;


   /**
    * Serves as both the first delay and the period of the repaint timer started in
    * setupContCapture.
    */
   private final int CONT_CAPTURE_REFRESH_TIME_MS = 1000;     // Update the screen every X ms. 1000 = once per second

   // Flags tracking the state of the packets the MSP430 is sending us.
   boolean acceptingNewUPSData, acceptingNewDNSData, receivedUPSStart, receivedDNSStart;

   // numUPS/DNSPackets are how many packets we *expect* to receive.
   // numUPS/DNSPacketsReceived are how many packets we've actually received.
   private int numUPSPackets, numDNSPackets, numUPSPacketsReceived, numDNSPacketsReceived, timeOut;

   /**
    * Set when a capture is requested and cleared by resetADCPlot once both traces have stopped;
    * USSADCEvent drops all events while it is false, and contCapture and the repaint timer wait
    * for it to clear.
    */
   protected final AtomicBoolean acceptingADCEvents;

   /**
    * Volatile because the capture thread reads it in its loop while the Swing thread clears it on
    * stop; the loop then ends after its current pass.
    */
   protected volatile boolean contCaptureOn;


   private boolean adcErrorOccurred;
   /**
    * Fair semaphore, so waiting threads get the single permit in arrival order; contCapture holds
    * it only while it empties the event list.
    */
   private Semaphore changingADCList;

   /**
    * Start directory for the choosers; the save buttons store the chosen file itself, while
    * continuous capture stores the file's parent directory.
    */
   private File lastCaptureLocation;

   /**
    * Created in setupContCapture and cancelled when continuous capture is stopped; each tick
    * rescales the plot.
    */
   private Timer repaintTimer;

   private Timer requestADCTimer;

   /**
    * Single permit guarding adcEvents; usingADCEvents(true) takes it and usingADCEvents(false)
    * returns it, so each acquire must be paired with one release.
    */
   private final Semaphore adcEventsSemaphore;

   /**
    * Wall-clock start of a continuous run, used only for the run length printed when it stops.
    */
   private long contADCSTartTime;

   /**
    * Tooltip window currently shown for a hovered point; replaced and disposed each time a new
    * point is shown.
    */
   private Plot.MeasurementValues lastMeasurement;
   /**
    * Time the last tooltip was shown, used to allow at most one new tooltip every 250 ms.
    */
   private long lastMeasurementTime;

   /**
    * Builds the control buttons, the plotter and the two traces, then registers for queue events.
    * Events that arrive before a capture is requested are ignored, because acceptingADCEvents
    * starts false.
    */
   public ADCPanel()
   {
      this.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 6));

      numUPSPackets = 0;
      numDNSPackets = 0;

      numUPSPacketsReceived = 0;
      numDNSPacketsReceived = 0;

      adcEventsSemaphore = new Semaphore(1);

      acceptingNewDNSData = false;
      acceptingNewUPSData = false;

      receivedDNSStart = false;
      receivedUPSStart = false;




      acceptingADCEvents = new AtomicBoolean();
      acceptingADCEvents.set(false);




      changingADCList = new Semaphore(1, true);

      adcErrorOccurred = false;

      adcEvents = new ArrayList<USSADCEvent>();

      // Registration happens before the UI exists, which is harmless because USSADCEvent ignores
      // everything until a capture is requested.
      USSADCQueue.addListener(this);

      // Setup the JPanel that holds the control buttons.
      JPanel controlPanel = new JPanel();
      {
         controlPanel.setPreferredSize(new Dimension(825, 60));

         controlPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Control Panel"));
         controlPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 12, 3));

         {
            captureButton = new JButton("Capture");
            contCaptureButton = new JButton("Continuous Capture");
            saveButton = new JButton("Save Capture");
            clearButton = new JButton("Clear");

            Dimension buttonSize = new Dimension(180, 28);

            captureButton.setPreferredSize(buttonSize);
            contCaptureButton.setPreferredSize(buttonSize);
            // The capture buttons stay disabled until run() finds a HID connection.
            this.captureButton.setEnabled(false);
            this.contCaptureButton.setEnabled(false);

            saveButton.setPreferredSize(buttonSize);
            saveButton.setEnabled(false);   // Disabled by default.

            clearButton.setPreferredSize(buttonSize);

            captureButton.addActionListener(this);
            contCaptureButton.addActionListener(this);
            clearButton.addActionListener(this);
            saveButton.addActionListener(this);

            controlPanel.add(captureButton);
            controlPanel.add(contCaptureButton);
            controlPanel.add(saveButton);
            controlPanel.add(clearButton);
         }

         this.add(controlPanel);
      }

      // Setup the plotter
      genPlotter = new GenericPlotter("Plotter", 4000);
      {
         genPlotter.init(true, false, false);

         genPlotter.setAutoscrolls(false);

         Dimension legendSize = new Dimension(100, 620);
         genPlotter.getLegend().setPreferredSize(legendSize);

         plotter = genPlotter.getPlotter();

         genPlotter.setSize(new Dimension(805, 620));
         genPlotter.getPlotter().setViewPortSize(new Dimension(500, 530));
         genPlotter.getPlotter().setPlotArea(new Dimension(500, 530));

         // Removes the legend's first child component; the legend itself is hidden later, once the
         // plotter sits in a container.
         genPlotter.getLegend().remove(genPlotter.getLegend().getComponents()[0]);

         // Measurement mode makes the plot fire DataInfoEvents on hover, which dataInfoEvent turns
         // into the tooltip.
         genPlotter.getPlotter().setMeasureActive(true);

         plotter.setTitleFont("helvetica-BOLD-15");
         plotter.setLabelFont("helvetica-11");

         plotter.setPlotForeground(Color.WHITE);
         plotter.setPlotBackground(Color.WHITE);

         plotter.setBackground(Color.WHITE);
         plotter.setForeground(Color.WHITE);
         plotter.getLeftScale().setBackground(Color.WHITE);
         plotter.getBottomScale().setBackground(Color.WHITE);
      }

      JPanel plotPanel = new JPanel();
      {
         plotPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 3));
         plotPanel.setBackground(Color.WHITE);
         plotPanel.setPreferredSize(new Dimension(825, 640));
         plotPanel.setBorder(new EtchedBorder(0));
         plotPanel.add(genPlotter);
         plotPanel.addMouseListener(this);

         this.add(plotPanel);
         plotPanel.setVisible(true);
         this.setVisible(true);
      }

      // Do after adding genPlotter to a container
      genPlotter.setCurrentTitle("ADC Capture");
      genPlotter.setTitleFont("helvetica-BOLD-24");
      genPlotter.getLegend().hideLegend();
      genPlotter.setPreferredSize(new Dimension(815, 637));
      // Hover events from the plot go to dataInfoEvent.
      genPlotter.getPlotter().graphArea.getPlot().addDataInfoEventListener(this);

      // Must run before the waveform listener is added below, since setupMouseListeners strips
      // every listener on the graph area.
      setupMouseListeners(genPlotter);

      // Added after this panel's own listeners, so the graph area notifies this panel first and
      // then the waveform listener.
      WaveformDataMouseListener wdml = new WaveformDataMouseListener(genPlotter.getPlotter().graphArea);
      genPlotter.getPlotter().graphArea.addMouseListener(wdml);
      genPlotter.getPlotter().graphArea.addMouseMotionListener(wdml);

      JPopupMenu options = new JPopupMenu();

      options.addPopupMenuListener( new PopupMenuListener() {

         public void popupMenuWillBecomeVisible(PopupMenuEvent e)
         {

         }

         public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
         {

         }

         public void popupMenuCanceled(PopupMenuEvent e)
         {

         }

      });

      JMenuItem screenshot = new JMenuItem("Capture Image");
      screenshot.addActionListener(new ActionListener () {

         public void actionPerformed(ActionEvent e)
         {
            saveScreen();
         }
      } );
      options.add(screenshot);


      // The same popup is attached to the outer plotter and to the graph area, so right-clicking
      // either one offers "Capture Image".
      genPlotter.setComponentPopupMenu(options);
      genPlotter.getPlotter().graphArea.setComponentPopupMenu(options);

      // Setup the traces
      {
         plotter.setXLabel("ADC Buffer Index");
         plotter.setYLabel("Amplitude");
         plotter.getLeftScale().setBorder(null);
         plotter.setBottomScaleFormat("NORMAL");
         plotter.setLeftScaleFormat("NORMAL");

         plotter.setHorizontalGrid(true);
         plotter.setVerticalGrid(true);

         // Two data sets: index 0 receives "UPS" points and index 1 receives "DNS" points,
         // matching the names passed to addPoint and getPointVector.
         plotter.setNumSets(2);

         plotter.setColor(0, new Color(255, 0, 0));
         plotter.setColor(1, new Color(0, 0, 255));

         plotter.setRangeType(false, true);

         plotter.setMarksStyle("none");

         plotter.setConnected(true);

         plotter.setStrokes();
         plotter.setStrokeWidth(0, 0.8f);
         plotter.setStrokeWidth(1, 0.8f);

         // X values are buffer indices starting at 0, so the axis is pinned there.
         plotter.getBottomScale().setManMin(0);

         genPlotter.setRangeType(false, false);
      }

      // Lock the plotter's scrollbars.
      Component[] plotterComponents = plotter.getComponents();

      // Scrollbars are never shown because the view is sized through setXRange and fullZoomOut
      // instead.
      for(Component component : plotterComponents)
      {
         if(!(component instanceof JScrollPane))
            continue;

         JScrollPane scrollPane = (JScrollPane) component;

         scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
         scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
      }

      plotter.eraseAllTraces();
      plotter.fullZoomOut(false);

      this.revalidate();
   }

   /**
    * Replaces every mouse and mouse-motion listener on the graph area with this panel; any
    * listener added before this call is lost, so callers must add extra listeners afterwards.
    */
   public void setupMouseListeners(GenericPlotter genPlotter)
   {
      // Remove and add the correct mouse listeners
      for(MouseListener listener : genPlotter.getPlotter().graphArea.getMouseListeners())
         genPlotter.getPlotter().graphArea.removeMouseListener(listener);

      for(MouseMotionListener listener : genPlotter.getPlotter().graphArea.getMouseMotionListeners())
         genPlotter.getPlotter().graphArea.removeMouseMotionListener(listener);

      genPlotter.getPlotter().graphArea.addMouseMotionListener(this);
      genPlotter.getPlotter().graphArea.addMouseListener(this);
   }

   public boolean contCaptureOn()
   {
      return contCaptureOn;
   }

   /**
    * Blocks until the list permit is free when acquire is true, otherwise returns it. If the wait
    * is interrupted, the message is printed and the method returns without the permit.
    */
   public void usingADCEvents(boolean acquire)
   {
      if(acquire)
      {
         try
         {
            adcEventsSemaphore.acquire();
         }
         catch (InterruptedException e)
         {
            System.err.println("Acquiring ADC Semaphore interrupted");
         }
      }
      else
         adcEventsSemaphore.release();
   }

   /**
    * Ensure that if the measurement window is showing, that the mouse hasn't wandered away from it. Otherwise,
    * close it.
    */
   public void checkMeasurementShowing()
   {
      // Measured in screen pixels from the tooltip's top-left corner; for example, with the
      // tooltip at (100,100) and the mouse at (140,140), the distance is about 56.6, so the
      // tooltip is hidden.
      final int MOUSE_METER_DIST_THRESHOLD = 50;

      if(lastMeasurement != null && lastMeasurement.isShowing())
      {
         Point location = lastMeasurement.getLocation();
         Point mouseLoc = MouseInfo.getPointerInfo().getLocation();

         if(Point.distance(location.x, location.y, mouseLoc.x, mouseLoc.y) > MOUSE_METER_DIST_THRESHOLD)
            hideDataTooltip();
      }
   }

   /**
    * Used to add an already-grabbed ADC Event to the plotter.
    * @param adcEvent The ADC Event to add.
    */
   public void addToADCPlot(USSADCEvent adcEvent)
   {
      // Only the plot id CMD_PLOT_UPS_ADC_CAP selects trace 0; any other id is plotted as DNS on
      // trace 1. The received-packet counter for that trace is bumped for the stop check in
      // resetADCPlot.
      int plotSel = -1;
      String legSel = "";

      // Select which trace to add the event to.
      if(adcEvent.id == USSHidInterface.CMD_PLOT_UPS_ADC_CAP)     // UPS.
      {
         plotSel = 0;
         legSel = "UPS";
         numUPSPacketsReceived++;
      }
      else  // DNS
      {
         plotSel = 1;
         legSel = "DNS";
         numDNSPacketsReceived++;
      }

      // We grab the latest index of the vector so we can start number each packet's index position appropriately
      int lastIndex = this.plotter.getPointVector(plotSel).size();

      // Add the point to the UPS/DNS vector.
      for(int i = 0; i < adcEvent.data.length; i++)
         genPlotter.addPoint(legSel, lastIndex++, adcEvent.data[i], true, false, false, null);


      // Skip putting the start/stop events into the queue.
      if(adcEvent.id == USSHidInterface.CMD_ADC_DNS_CAP_START_STOP || adcEvent.id == USSHidInterface.CMD_ADC_UPS_CAP_START_STOP)
         return;

      // The append is bracketed by the semaphore because the capture thread and the save handlers
      // read the same list.
      usingADCEvents(true);
      this.adcEvents.add(adcEvent);
      usingADCEvents(false);
   }

   /**
    * @return Returns the maximum ADC readings of the UPS and DNS traces (in that order).
    */
   public double[] getMaxADCValues()
   {
      // Each maximum starts at -Double.MAX_VALUE, so an empty trace reports that value.
      double maxUPS = -Double.MAX_VALUE, maxDNS = -Double.MAX_VALUE;

      double[] maxArray = new double[2];

      for(PlotPoint point : genPlotter.getPointVector("UPS"))
         if(point.y > maxUPS)
            maxUPS = point.y;

      for(PlotPoint point : genPlotter.getPointVector("DNS"))
         if(point.y > maxDNS)
            maxDNS = point.y;

      maxArray[0] = maxUPS;
      maxArray[1] = maxDNS;

      return maxArray;
   }

   /**
    * Handles start/stop markers. startStop 1 clears the trace and resets its counters; any other
    * value stops that trace. A stop also checks packet counts and rescales the plot. When neither
    * trace is accepting any longer, the capture is logged and marked finished.
    */
   public synchronized void resetADCPlot(int id, int startStop, int packetSize)
   {
      // prevents us from spamming the screen with FW error events.
      if(!acceptingNewUPSData && !acceptingNewDNSData)
         return;

      int plotNum = -1;

      // Any id other than the UPS start/stop command is treated as DNS.
      if(id == USSHidInterface.CMD_ADC_UPS_CAP_START_STOP)
      {
         plotNum = 0;
         // The packet size carried by each marker overwrites the expected count, so the value
         // checked at stop time is the one sent with the stop marker.
         numUPSPackets = packetSize;

         if(startStop == 1)
         {
            genPlotter.eraseTrace(plotNum);
            receivedUPSStart = true;
            numUPSPacketsReceived = 0;
         }
         else
            acceptingNewUPSData = false;

      }
      else
      {
         plotNum = 1;
         numDNSPackets = packetSize;

         if(startStop == 1)
         {
            genPlotter.eraseTrace(plotNum);
            receivedDNSStart = true;
            numDNSPacketsReceived = 0;
         }
         else
            acceptingNewDNSData = false;
      }

      /*********************** FW Checks for Sanity ***********************/
      if(startStop == 0)
      {
         // A stop marker whose count differs from the packets received, or that arrives without a
         // start, discards everything; for example, expecting 8 UPS packets and receiving 7 adds 8
         // to adcErrorCount and calls ADCPanic.
         if(id == USSHidInterface.CMD_ADC_UPS_CAP_START_STOP && (numUPSPacketsReceived != numUPSPackets || !receivedUPSStart))
         {
            Application.adcErrorCount += numUPSPackets;
            if(StaticInfo.getDebug() >= 2)
               System.err.println("Expected " + numUPSPackets + " UPS packets, got " + numUPSPacketsReceived + ". Dumping data and deleting queued ADC events");

            ADCPanic();
            return;
         }
         else if (id == USSHidInterface.CMD_ADC_DNS_CAP_START_STOP && (numDNSPacketsReceived != numDNSPackets || !receivedDNSStart))
         {
            Application.adcErrorCount += numDNSPackets;
            if(StaticInfo.getDebug() >= 2)
               System.err.println("Expected " + numDNSPackets + " DNS packets, got " + numDNSPacketsReceived + ". Dumping data and deleting queued ADC events");

            ADCPanic();
            return;
         }




         /********************** Plot Adjusting and Indexing *************************/
         double lowest = Double.MAX_VALUE, highest = -Double.MAX_VALUE;

         // Scans both traces for one shared y-range. Before the scan, the first point of any trace
         // with at least two points is set unconnected, so the line does not join it to the
         // origin.
         for(int j = 0; j < 2; j++)
         {
            // Disconnect the first point of each trace so they don't connect to the origin
            if(plotter.getPointVector(j).size() >= 2)
               plotter.getPointVector(j).get(0).setConnValue(false);

            // Set a reasonable ylow and yhigh

            for(int i = 0; i < plotter.getPointVector(j).size(); i++)
            {
               double yValue = plotter.getPointVector(j).get(i).getYValue();

               if(yValue < lowest)
                  lowest = yValue;
               if(yValue > highest)
                  highest = yValue;
            }
         }

         // X spans the longer trace plus 2; traces of 1024 and 1000 points give 0 to 1026.
         genPlotter.setXRange(0, Math.max(plotter.getPointVector(0).size(), plotter.getPointVector(1).size()) + 2);
         // Each bound is scaled by 1.12, so lowest -200 and highest 300 give a range of -224 to
         // 336.
         genPlotter.setYRange(lowest * 1.12, highest * 1.12);

         // Don't zoom out if we're cont capturing.
         if(!contCaptureOn)
            genPlotter.fullZoomOut(false);
      }

      // Both traces have stopped, so the capture is complete.
      if(!acceptingNewDNSData && !acceptingNewUPSData)
      {
         // A blank event is created only to call the save methods, which take the path and the
         // event list as arguments.
         USSADCEvent adcEvent = new USSADCEvent(0, 0, 0, 0);

         // The list stays locked while either log is written, so no other thread changes it during
         // the write.
         usingADCEvents(true);

         /************************ ADC Frequency Sweep Stuff POST Processing ******************/
         // Save Frequency Sweep Captures
         if(Application.appinstance().getFreqSweepPanel().freqSweepOn)
            adcEvent.saveContinuousCapture(Application.appinstance().getFreqSweepPanel().getLogFile(), adcEvents);

         /************************* Save Waveform Capture if this is a normal (non-Frequency Sweep) run ****************/
         if(Application.appinstance().isRecording() && !contCaptureOn)
            adcEvent.saveCaptureToLog(Application.appinstance().getADCLogFile(), adcEvents, true);

         usingADCEvents(false);
         // Clearing the flag is the completion signal that ends contCapture's polling loop and
         // lets the repaint timer rescale the plot.
         acceptingADCEvents.set(false);

         // Allows any other threads to grab acquire the semaphore so they don't starve waiting for it.
         Thread.yield();
      }
   }

   /**
    * Called when a capture looks corrupted; clears everything and requests a new capture.
    */
   private synchronized void ADCPanic()
   {
      // Called from resetADCPlot and contCapture when a capture fails its checks. It drops queued
      // events, plotted traces and the collected list, re-arms the flags and expected counts, and
      // requests a fresh capture.
      USSADCQueue.clear();
      genPlotter.eraseAllTraces();

      usingADCEvents(true);
      adcEvents.clear();
      usingADCEvents(false);

      this.acceptingADCEvents.set(true);

      acceptingNewDNSData = true;
      acceptingNewUPSData = true;

      numDNSPackets = 0;
      numUPSPackets = 0;

      startADCCapture();
   }

   /**
    * The flags are set before the HID request, so markers that arrive right after the request are
    * not dropped by USSADCEvent or by resetADCPlot's early return.
    */
   public void startADCCapture()
   {
      Application.appinstance().setIgnoreSensorDataEvents(false);

      acceptingADCEvents.set(true);

      acceptingNewDNSData = true;
      acceptingNewUPSData = true;
      Application.appinstance().getHidInterface().changeUpdateStatus(USSHidInterface.CMD_REQ_ADC_UPDATE, 1);
   }

   @SuppressWarnings("unused")
   public void sendADCCommand()
   {
      // Sends the request without setting acceptingADCEvents or the per-trace flags, so its
      // results are plotted only if those flags are already set.
      Application.appinstance().getHidInterface().changeUpdateStatus(USSHidInterface.CMD_REQ_ADC_UPDATE, 1);
      Application.appinstance().setIgnoreSensorDataEvents(false);
   }

   /**
    * Sets up any variables, and then starts a new thread for continuous capture.
    * @return whether the continuous capture log could be set up
    */
   private boolean setupContCapture(File captureLocation)
   {
      // If we don't hear back from the MSP430 after this much time, then re-request ADC data.
      timeOut = 2*Application.appinstance().getConfigPanel().getDNSUPS() + 100;

      // Waveform clearing elsewhere in the application stays disabled until the stop branch in
      // actionPerformed enables it again.
      Application.appinstance().setWaveformClearEnabled(false);     // Don't let them erase stuff during cont capture

      // Initialize the ADC events log
      final USSADCEvent adcEvent = new USSADCEvent(0, 0, 0, 0);
      // If the log cannot be initialised, the method returns false before contCaptureOn, the
      // thread or the timers are set up, so actionPerformed leaves the buttons as they were.
      boolean logInit = adcEvent.setupContinuousCapture(captureLocation);

      if(!logInit)
      {
         contCaptureButton.doClick();
         return false;
      }

      // Must be true before the thread starts, because contCapture exits as soon as it reads
      // false.
      contCaptureOn = true;

      // Start the new thread.
      final Thread adcThread = new Thread(new Runnable() { public void run() { Thread.currentThread().setName("ADC_CAPTURE_THREAD"); genPlotter.setCurrentTitle("Continuous ADC Capture"); contCapture(captureLocation); } } );
      // The capture thread runs at maximum priority, so it is scheduled ahead of the Swing thread
      // when both are runnable.
      adcThread.setPriority(Thread.MAX_PRIORITY);
      adcThread.start();

      // Have a timer repaint the plotter.
      repaintTimer = new Timer();
      requestADCTimer = new Timer();

      // Once per second, the task waits until no capture is in progress, then zooms fully out to
      // fit the latest traces.
      repaintTimer.scheduleAtFixedRate(new TimerTask(){ public void run() { while(acceptingADCEvents.get()); ADCPanel.this.genPlotter.fullZoomOut(false); Thread.yield(); }}, CONT_CAPTURE_REFRESH_TIME_MS, CONT_CAPTURE_REFRESH_TIME_MS);

      Application.appinstance().updateAllPanels();

      return logInit;
   }

   /**
    * Takes a single capture. The list is emptied first, so a later save writes only this capture,
    * and the save button becomes usable.
    */
   public void fireADCCapture()
   {
      adcEvents.clear();
      Application.appinstance().setIgnoreSensorDataEvents(false);

      acceptingADCEvents.set(true);

      acceptingNewDNSData = true;
      acceptingNewUPSData = true;
      Application.appinstance().getHidInterface().changeUpdateStatus(USSHidInterface.CMD_REQ_ADC_UPDATE, 1);

      saveButton.setEnabled(true);
   }

   /**
    * Loops once per capture while contCaptureOn is set: it empties the list, requests a capture,
    * waits for completion or timeout, checks the collected events and then appends them to the
    * log.
    */
   public void contCapture(File captureLocation)
   {
      while(contCaptureOn)
      {
         try
         {
            // The fair semaphore is held only around the clear; if the wait is interrupted, the
            // clear still happens and the permit is released anyway.
            changingADCList.acquire();
         }
         catch (InterruptedException e1)
         {
            System.err.println("Continuous capture acquire to CLEAR ADC events list interrupted");
         }
         // Clear the ADC list
         usingADCEvents(true);
         adcEvents.clear();
         usingADCEvents(false);

         changingADCList.release();

         // The list is empty; ask for the next capture now, so the checks below see it alone.
         startADCCapture();

         // Wait until the events list is flushed of old ADC events, and we are flagged as no longer accepting ADC events
         // (set when the wait times out)
         boolean timedOut = false;

         try
         {
            final int POLLING_WAIT_TIME  = 2;   // We wait for the ADC to come back every x ms
            int loopIterations = 0;

            // timeOut is 2 * getDNSUPS() + 100 ms; for example, a value of 500 gives 1100 ms,
            // which is 550 sleeps of 2 ms unless resetADCPlot clears the flag sooner.
            while(POLLING_WAIT_TIME*loopIterations < timeOut && acceptingADCEvents.get())
            {
               Thread.sleep(POLLING_WAIT_TIME);
               loopIterations++;
            }

            // A timed-out pass skips the checks and the save, and counts every event gathered so
            // far as an error before the next pass requests again.
            if(loopIterations * POLLING_WAIT_TIME >= timeOut)
            {
               timedOut = true;
               if(StaticInfo.getDebug()>= 2)
                  System.err.println("Timed out...requesting capture again");
            }
         }
         catch (InterruptedException e)
         {
            System.err.println("Continuous Capture Interrupted...");
         }

         /************************************** POST-Capture checks ***********************************************/

         if(!timedOut)
         {
            boolean allEventsGood = true;
            final int eventsSize = adcEvents.size();

            // Event i is compared with event i + size/2; six events compare 0 with 3, 1 with 4 and
            // 2 with 5. This matches when the first half holds one trace's packets and the second
            // half the other's in the same order, and an odd or empty list fails at once.
            int firstIndex = 0, secondIndex = eventsSize / 2;

            if(eventsSize % 2 == 1 || eventsSize == 0)       // Not even; so bad quality
               allEventsGood = false;

            for(int i = 0; i < eventsSize/2 && allEventsGood; i++)
            {
               if(adcEvents.get(firstIndex).data.length != adcEvents.get(secondIndex).data.length)
               {
                  if(StaticInfo.getDebug()>= 2)
                     System.err.println("Irregular packet size at post-capture check. Deleting " + adcEvents.size() + " packets");

                  // On the first length mismatch, every collected event is counted as dropped, the
                  // loop stops and ADCPanic requests a fresh capture.
                  Application.adcErrorCount += adcEvents.size();
                  allEventsGood = false;
                  ADCPanic();
               }

               firstIndex++; secondIndex++;
            }

            // Save the capture to a file (really just append to the current log)
            if(allEventsGood)
            {
               final USSADCEvent adcEvent = new USSADCEvent(0, 0, 0, 0);

               usingADCEvents(true);
               // Appends this pass to the continuous log while holding the list permit.
               adcEvent.saveContinuousCapture(captureLocation, adcEvents);
               usingADCEvents(false);

               // Success is counted in events, the same unit used for errors, so the rate printed
               // at stop is per packet.
               Application.adcCount += adcEvents.size();
            }
         }
         else
            Application.adcErrorCount += adcEvents.size();

         // Allows any other threads to grab the semaphore so they don't starve waiting for it.
         Thread.yield();
      }
   }

   /**
    * Asks for a JPEG path and then screenshots the plot area from screen pixels, so the plot must
    * be visible and unobscured when the capture runs.
    */
   public void saveScreen()
   {
      final USSFileChooser fileChooser = new USSFileChooser();

      synchronized(fileChooser)
      {
         fileChooser.setCurrentDirectory(new File(Application.getLogPath()));
         fileChooser.setDialogTitle("Choose Capture Location");
         fileChooser.setApproveButtonText("Set Location");
         fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
         fileChooser.setSelectedFile(new File("capture.jpg"));

         // Choose a nice default directory for us.
         if(lastCaptureLocation != null && lastCaptureLocation.exists())
            fileChooser.setCurrentDirectory(lastCaptureLocation);
         else
            fileChooser.setCurrentDirectory(new File(Application.getLogPath()));

         // A temporary Frame owns the dialog and is disposed on both the cancel and the approve
         // path.
         Frame emulatedFrame = new Frame();

         if(fileChooser.showSaveDialog(emulatedFrame) != JFileChooser.APPROVE_OPTION)
         {
            emulatedFrame.dispose();
            return;
         }

         File captureLocation = fileChooser.getSelectedFile();
         lastCaptureLocation = captureLocation;

         fileChooser.setVisible(false);
         emulatedFrame.dispose();

         this.setVisible(true);

         try
         {
            // The 250 ms pause gives the dialog time to disappear before the screen is read, so it
            // does not appear in the image.
            Thread.sleep(250);
         }
         catch (InterruptedException e)
         {
         }

         // Frame.getFrames()[0] is the first frame this JVM created.
         Frame.getFrames()[0].requestFocus();  // Request the main window to be in focus for the screen capture

         try
         {
            // The rectangle starts at the plot's on-screen origin and spans the plotter's height
            // and its width minus 110 pixels.
            Rectangle rect = new Rectangle(genPlotter.getPlotter().graphArea.getPlot().getLocationOnScreen().x, genPlotter.getPlotter().graphArea.getPlot().getLocationOnScreen().y, genPlotter.getWidth() - 110, genPlotter.getHeight());
            BufferedImage image = new Robot().createScreenCapture(rect);
            ImageIO.write(image, "jpg", captureLocation);
         }
         catch (Exception exception)
         {
            StaticInfo.error("Unable to save the capture to " + captureLocation + ": " + exception);
         }

         return;
      }
   }

   /**
    * Before the manual save, all UPS events are given the timestamp of the first list event, and
    * every DNS event after the first DNS one is given that first DNS event's time. For example,
    * U:10, U:12, D:15, D:17 becomes 10, 10, 15, 15.
    */
   public void saveCapture(File captureLocation)
   {
      if(adcEvents.isEmpty())
      {
         System.err.println("Can't capture; no USS ADC Events");
         return;
      }
      // Set all of the UPS events (each capture pass) to have the same timestamp,
      // as they're all technically gotten during the same pass.
      long lastUPSTimestamp = adcEvents.get(0).time;
      long lastDNSTimestamp = Long.MIN_VALUE;
      boolean lastDNSTimestampEncountered = false;

      for(USSADCEvent event : adcEvents)
      {
         if(event.id == USSHidInterface.CMD_PLOT_UPS_ADC_CAP)
            event.time = lastUPSTimestamp;

         if(event.id == USSHidInterface.CMD_PLOT_DNS_ADC_CAP)
            if(!lastDNSTimestampEncountered)
            {
               lastDNSTimestamp = event.time;
               lastDNSTimestampEncountered = true;
            }
            else
               event.time = lastDNSTimestamp;
      }

      USSADCEvent event = new USSADCEvent(0,0,0,0);
      if(!event.saveCaptureManually(captureLocation, adcEvents))
         return;
   }

   /**
    * Only the four buttons register this listener, so the source is cast to JButton and matched by
    * identity.
    */
   public void actionPerformed(ActionEvent e)
   {
      if(e.getSource() == null)
         return;

      JButton selectedButton = (JButton)e.getSource();

      if(selectedButton == captureButton)
      {
         fireADCCapture();
      }
      else if(selectedButton == saveButton)
      {
         final USSFileChooser fileChooser = new USSFileChooser();

         if(lastCaptureLocation != null && lastCaptureLocation.exists())
            fileChooser.setCurrentDirectory(lastCaptureLocation);
         else
            fileChooser.setCurrentDirectory(new File(Application.getLogPath()));

         fileChooser.setDialogTitle("Choose Log Location");
         fileChooser.setApproveButtonText("Set Location");
         fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

         // "hh" is the 12-hour clock hour, so 2:05 PM suggests "capture-02_05.csv".
         String timeString = new SimpleDateFormat("-hh_mm").format(new Date());
         fileChooser.setSelectedFile(new File("capture" + timeString + ".csv"));

         if(fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;

         final File captureLocation = fileChooser.getSelectedFile();

         lastCaptureLocation = captureLocation;

         saveCapture(captureLocation);

      }
      else if (selectedButton == contCaptureButton)
      {
         // This is for when they want to enable Continuous Capture
         if(contCaptureButton.getText().equals("Continuous Capture"))
         {
            // The button's text doubles as the toggle state: "Continuous Capture" means start, any
            // other text means stop.
            final USSFileChooser fileChooser = new USSFileChooser();

            if(lastCaptureLocation != null && lastCaptureLocation.exists())
               fileChooser.setCurrentDirectory(lastCaptureLocation);
            else
               fileChooser.setCurrentDirectory(new File(Application.getLogPath()));

            fileChooser.setDialogTitle("Choose Log Location");
            fileChooser.setApproveButtonText("Set Location");
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            String timeString = new SimpleDateFormat("-hh_mm").format(new Date());

            fileChooser.setSelectedFile(new File("cont-capture" + timeString + ".csv"));

            if(fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            {
               selectedButton.setText("Continuous Capture");
               return;
            }

            final File captureLocation = fileChooser.getSelectedFile();
            // Only the parent directory is kept, so the next chooser opens in the same folder.
            lastCaptureLocation = captureLocation.getParentFile();

            contADCSTartTime = System.currentTimeMillis();

            // The buttons and the label change only after the thread and timers are running.
            if(!setupContCapture(captureLocation)) return;

            captureButton.setEnabled(false);    // Cannot do regular captures amidst continuous ones.
            saveButton.setEnabled(true);

            selectedButton.setText("Stop Continuous Capture");
         }
         else  // If they want to stop Continuous Capture...
         {
            // Stopping cancels the timers and clears contCaptureOn; the capture thread ends after
            // it finishes its current pass.
            repaintTimer.cancel();
            requestADCTimer.cancel();

            Application.appinstance().setWaveformClearEnabled(true);

            // Print the number of UPS/DNS packets received correctly versus how many weren't
            float percentage = (1 - 1.0f*Application.adcErrorCount/(Application.adcCount+Application.adcErrorCount))*100;
            // The rate is good packets over all packets; 990 good and 10 dropped gives (1 -
            // 10/1000) * 100 = 99.0%. If both counters are 0, the float division yields NaN and
            // "NaN" is printed. The counters are reset afterwards for the next run.
            System.err.println("HID capture rate : " + String.format("%.1f", percentage) +  "%. Captured " + Application.adcCount + " data packets. Dropped " + Application.adcErrorCount + " data packets. Ran for " + (System.currentTimeMillis()-contADCSTartTime)/(1000) + " seconds.");
            Application.adcCount = 0;   // Reset values.
            Application.adcErrorCount = 0;

            contCaptureOn = false;
            genPlotter.setCurrentTitle("ADC Capture");
            captureButton.setEnabled(true);

            selectedButton.setText("Continuous Capture");

            plotter.setTitle("ADC Capture");

            Application.appinstance().updateAllPanels();
         }
      }
      else if(selectedButton == clearButton)
      {
         // Clears the plot and the list, and disables save because there is nothing left to write.
         plotter.eraseAllTraces();
         plotter.fullZoomOut(true);

         adcEvents.clear(); // Done to free up memory
         saveButton.setEnabled(false);

         this.repaint();
      }
   }

   /**
    * Only hides the window; dataInfoEvent disposes it when a newer one replaces it.
    */
   public void hideDataTooltip()
   {
      if(lastMeasurement != null)
         lastMeasurement.setVisible(false);
   }

   /**
    * Invoked whenever the USSADCHID queue gets updated w/ one or more new ADC events.
    */
   public void USSADCEventUpdate()
   {
   }

   // We only handle events while we are accepting ADC events.
   public void USSADCEvent(final USSADCEvent adcEvent)
   {
      // While no capture is in progress, every queue event is dropped; otherwise markers go to
      // resetADCPlot and everything else is plotted.
      if(acceptingADCEvents.get())
      {
         if(adcEvent.id == USSHidInterface.CMD_ADC_DNS_CAP_START_STOP || adcEvent.id == USSHidInterface.CMD_ADC_UPS_CAP_START_STOP)
            resetADCPlot(adcEvent.id, adcEvent.startStop, adcEvent.packetSize);
         else
            addToADCPlot(adcEvent);
      }
   }

   /**
    * A method that's triggered when a data point is shown by hovering over our point. We use it to show
    * the the new (x, y) value info.
    */
   public synchronized void dataInfoEvent(DataInfoEvent dataInfoEvent)
   {
      // Shows at most one tooltip per 250 ms; hovers at 0, 100 and 300 ms show tooltips at 0 and
      // 300. A single label is created once and moved into each new window, and the previous
      // window is hidden and disposed.
      PlotPoint plotpt = dataInfoEvent.getPlotPoint();

      if(plotpt != null && (System.currentTimeMillis()-lastMeasurementTime) >= 250)
      {
         Plot.MeasurementValues measurement = (Plot.MeasurementValues) dataInfoEvent.getSource();

         if(lastMeasurement == null)
         {
            lastMeasurement = measurement;
            measurementLabel = new JLabel();
         }
         else
         {
            hideDataTooltip();
            lastMeasurement.dispose();
            lastMeasurement = measurement;
         }

         lastMeasurementTime = System.currentTimeMillis();

         // The tooltip is borderless and cannot take focus, so it never pulls focus away from the
         // main window.
         measurement.setUndecorated(true);
         measurement.setLayout(new FlowLayout());

         Point mouseLoc = MouseInfo.getPointerInfo().getLocation();

         measurement.setLocation(mouseLoc.x, mouseLoc.y);

         // X is a buffer index, shown with no decimals; Y is shown with two.
         measurementLabel.setText("X = " + String.format("%.0f", plotpt.getXValue()) + ", Y = " + String.format("%.2f", plotpt.y) );
         measurement.add(measurementLabel);

         measurement.setFocusableWindowState(false);
         measurement.getContentPane().setBackground(new Color(0xFF, 0xF7, 0x00));
         measurement.setAlwaysOnTop(true);

         measurement.pack();
         measurement.setVisible(true);

         genPlotter.getPlotter().graphArea.getPlot().repaint();
      }
   }


   public void windowOpened(WindowEvent windowEvent)
   {
   }
   /**
    * Minimizing or deactivating the window hides the tooltip, so it does not float over other
    * windows.
    */
   public void windowIconified(WindowEvent windowEvent)
   {
      hideDataTooltip();
   }
   public void windowClosing(WindowEvent windowEvent)
   {
   }
   public void windowClosed(WindowEvent windowEvent)
   {
   }
   public void windowDeiconified(WindowEvent windowEvent)
   {
   }
   public void windowActivated(WindowEvent windowEvent)
   {
   }
   public void windowDeactivated(WindowEvent windowEvent)
   {
      hideDataTooltip();
   }
   public void mouseMoved(MouseEvent mouseEvent)
   {
      // Hides the tooltip once the pointer moves more than 50 pixels from it.
      checkMeasurementShowing();
   }
   public void mouseReleased(MouseEvent mouseEvent)
   {
   }

   public void mouseExited(MouseEvent mouseEvent)
   {
   }

   public void mouseEntered(MouseEvent mouseEvent)
   {
      // Only entries into a JPanel, such as plotPanel, hide the tooltip; entries from the graph
      // area are ignored here.
      if(mouseEvent.getSource() instanceof JPanel)
         hideDataTooltip();
   }
   public void mousePressed(MouseEvent mouseEvent)
   {
   }
   public void mouseClicked(MouseEvent mouseEvent)
   {
   }
   public void mouseDragged(MouseEvent mouseEvent)
   {
   }

   /**
    * Updates the buttons w/ respect to Frequency Sweep and HID connectivity.
    */
   public void run()
   {
      // Single capture needs a HID connection, no continuous capture and no frequency sweep;
      // continuous capture stays enabled while running so it can be stopped, and clear is disabled
      // only during a sweep.
      this.captureButton.setEnabled(Application.appinstance().isHidConnected() && !contCaptureOn && !Application.appinstance().freqSweepOn());
      this.contCaptureButton.setEnabled(Application.appinstance().isHidConnected() && !Application.appinstance().freqSweepOn());
      this.clearButton.setEnabled(!Application.appinstance().freqSweepOn());
   }
}

package com.ti.msp430.USS.Application;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.Plotter.GenericPlotter;
import com.ti.msp430.Plotter.PlotWrapper;
import com.ti.msp430.Plotter.ptplot.Plot;
import com.ti.msp430.Plotter.ptplot.PlotPoint;
import com.ti.msp430.USS.HidEvents.USSDebugEventListener;
import com.ti.msp430.USS.HidEvents.USSDebugQueue;
import com.ti.msp430.USS.HidEvents.USSPlotEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Plots the debug samples whose plot ID matches this panel's number, and shows mean, min, max and
 * sigma over the newest samples.
 */
@SuppressWarnings("serial")
public class DebugWaveformPanel extends JPanel implements MouseListener, MouseMotionListener,
													  USSDebugEventListener{
	
	// Panel layout and sizing
	private int debugGraphNumber;// Which debug graph
	/**
	 * Graph redraw and stats refresh happen only on every second accepted event, to limit repaint
	 * work.
	 */
	private final int REFRESH_FREQ = 2; // events between redraws
	
	// For the actual plotting
	private final GenericPlotter debugPlotter;
	private final PlotWrapper plotter;
	private File lastLogDirectory; // store this so the picture saving dialog doesn't always pop up in application directory
	
	// For keeping track of stats
	double lowestDebugPoint;
	double highestDebugPoint;
	private int refreshCount;
	int numSamplesForStats;
	private final String SIGMA = "\u03C3";

	private JLabel statsLabel;

	
	
	public DebugWaveformPanel(int plotNumber) {
		debugGraphNumber = plotNumber;
		
		// Main window dimensions
		int totalWidth = 810;
		int totalHeight = 545;
		
		// Configure the overall layout for the panel
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// 810/2 by 545/2 gives 405 x 272; integer division drops the half pixel.
		Dimension size = new Dimension(totalWidth/2, totalHeight/2);
		
		// The plot area is smaller than the panel: 405-290 = 115 wide and 272-75 = 197 high.
		Dimension plotSize = new Dimension(totalWidth/2 - 290, totalHeight/2 - 75);
		
		refreshCount = 0;
		
		// Initialize the debug plotter
		debugPlotter = new GenericPlotter("Plotter",4000);

		// Init the plotter
		debugPlotter.init(false, false, false);
		debugPlotter.setAutoscrolls(false);
		plotter = debugPlotter.getPlotter();
		
		// Attempt to ensure the plot starts in the beginning
		debugPlotter.setSize(size);
		debugPlotter.setPreferredSize(size);
		debugPlotter.getPlotter().setViewPortSize(plotSize);
		debugPlotter.getPlotter().setPlotArea(plotSize);
		
		// Don't show x's as marks
		debugPlotter.getPlotter().setMarksStyle("none");
		
		// Remove the listeners and add our own that handle right clicks better
		setupMouseListeners(debugPlotter);
		
		// Fix the Legend size
		Dimension legendSize = new Dimension(80, 100);
		debugPlotter.getLegend().setPreferredSize(legendSize);
		
		// Plot colors and behavior
		plotter.setPlotForeground(Color.WHITE);
		plotter.setPlotBackground(Color.WHITE);
		plotter.setRangeType(true, false);

		// Format of the time units
		plotter.getBottomScale().setScaleFormat("USER_DEFINED");
		plotter.getBottomScale().setUserDefinedStr("hh:mm:ss");
		
		debugPlotter.setCurrentTitle("Debug Plot " + plotNumber);
		plotter.setTitleFont("helvetica-BOLD-15");
		plotter.setLabelFont("helvetica-11");
		
		// Use only one line
		debugPlotter.getLegend().hideLegend();
		
		// Only draw points
		plotter.setImpulses();
		plotter.setXLabel("Sample Index");
		plotter.setYLabel("");
		
		// Hide the y-axis scale label
				// and add the vertical and horizontal grids
		plotter.getLeftScale().setBorder(null);
	    plotter.setHorizontalGrid(true);
	    plotter.setVerticalGrid(true);

	    // Will make the line red
	    plotter.setColor(0, new Color(255, 0, 0));
	    plotter.setStrokes();
	    
		// Set debug x axis absolutely to 0
		plotter.getBottomScale().setManMin(0);
		
		// Add the pop-up menu to this panel
		JPopupMenu menu = new JPopupMenu();
		menu.addPopupMenuListener(new PopupMenuListener()
		{

			@Override
			public void popupMenuCanceled(PopupMenuEvent arg0) {
				
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
				
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
			
				
			}
			
		});
		JMenuItem menuItem;
		menuItem = new JMenuItem("Capture Screen");
		
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveScreen();
				return;
			}
		});
		menu.add(menuItem);
		
		debugPlotter.setComponentPopupMenu(menu);
		// The menu is set on the graph area as well, so right-clicking directly on the graph also
		// opens it.
		debugPlotter.getPlotter().graphArea.setComponentPopupMenu(menu);
		
		// Add the panel to a container
		JPanel tempPanel = new JPanel();
		tempPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		
		tempPanel.setLayout(new FlowLayout(FlowLayout.LEADING,2,2));
		tempPanel.setBackground(Color.LIGHT_GRAY);
		
		tempPanel.add(debugPlotter);
		
		// Layout and make visible
		this.add(tempPanel);
		tempPanel.setVisible(true);
		this.setVisible(true);
		
		// Hide the scrollbars of the plot's scroll panes
		Component[] components = plotter.getComponents();
		// Only direct children of the plot are checked, so scroll panes nested deeper keep their
		// scrollbars.
		for(Component cc:components)
		{
			if (cc instanceof JScrollPane)
			{
				JScrollPane scrollPane = (JScrollPane) cc;
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			}
		}
		
		plotter.eraseAllTraces();
		plotter.fullZoomOut(false);
		
		
		// Create the stats label
		statsLabel = new JLabel("Mean =         Min =          Max =     " + SIGMA + " =     ");
		statsLabel.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
		
		// Add the panel to a container
		JPanel tempPanelStats = new JPanel();
		tempPanelStats.setBorder(new EtchedBorder(EtchedBorder.RAISED));
				
		tempPanelStats.setLayout(new FlowLayout(FlowLayout.CENTER,2,2));
		tempPanelStats.setPreferredSize(new Dimension(413,36));
		tempPanelStats.setOpaque(false);
		
		tempPanelStats.add(statsLabel);
		
		
		// Register the panel as a listener
		USSDebugQueue.addListener(this);
		
		// Zero all stats to set up the label
		clearAllTraces();
		
		// Add the panel
		this.add(tempPanelStats);
		
		// Force an update
		this.revalidate();
		this.repaint();
	}
	
	// Removes all old listeners so the right click is registered, and puts ours on instead
	public void setupMouseListeners(GenericPlotter plotter)
	{
		// With the plot's own listeners removed, every mouse event reaches the plot only through
		// this panel, which can hold back right-button events.
		for (MouseListener listeners: plotter.getPlotter().graphArea.getMouseListeners()){
			plotter.getPlotter().graphArea.removeMouseListener(listeners);
		}
		
		for (MouseMotionListener listeners: plotter.getPlotter().graphArea.getMouseMotionListeners()){
			plotter.getPlotter().graphArea.removeMouseMotionListener(listeners);
		}
		
		debugPlotter.getPlotter().graphArea.addMouseMotionListener(this);
		debugPlotter.getPlotter().graphArea.addMouseListener(this);
	}
	
	@Override
	public void mouseMoved(MouseEvent arg0) {
		// The cast holds only while this listener is attached to graphArea alone; any other source
		// throws ClassCastException.
		Plot.PlotPanel plot = (Plot.PlotPanel) arg0.getSource();
		plot.mouseMoved(arg0);
		
	}


	@Override
	public void mouseReleased(MouseEvent arg0) {
		// Right-button releases are not forwarded, so the plot's own release handling never runs
		// for a popup click.
		if ( ! SwingUtilities.isRightMouseButton(arg0) ) {
			Plot.PlotPanel plot = (Plot.PlotPanel) arg0.getSource();
			plot.mouseReleased(arg0);			
		}
	}


	@Override
	public void mouseExited(MouseEvent arg0) {
		Plot.PlotPanel plot = (Plot.PlotPanel) arg0.getSource();
		plot.mouseExited(arg0);		
	}


	@Override
	public void mouseEntered(MouseEvent arg0) {
		Plot.PlotPanel plot = (Plot.PlotPanel) arg0.getSource();
		plot.mouseEntered(arg0);
		
	}


	@Override
	public void mousePressed(MouseEvent arg0) {
		// Right-button presses are held back for the same reason as releases, so only the popup
		// menu reacts.
		if (! SwingUtilities.isRightMouseButton(arg0) ) {
			Plot.PlotPanel plot = (Plot.PlotPanel) arg0.getSource();
			plot.mousePressed(arg0);			
		}
	}


	@Override
	public void mouseClicked(MouseEvent arg0) {
		Plot.PlotPanel plot = (Plot.PlotPanel) arg0.getSource();
		plot.mouseClicked(arg0);		
	}


	@Override
	public void mouseDragged(MouseEvent arg0) {
		Plot.PlotPanel plot = (Plot.PlotPanel) arg0.getSource();
		plot.mouseDragged(arg0);
		
	}
	
	// Save a picture of the panel to a specified location
	public void saveScreen()
	{
		USSFileChooser plotFilePicker = new USSFileChooser();
		File chooseFile;
		plotFilePicker.setCurrentDirectory(new File(Application.getLogPath()));
		plotFilePicker.setDialogTitle("Choose Capture Location");
		plotFilePicker.setApproveButtonText("Set Location");
		plotFilePicker.setFileSelectionMode(JFileChooser.FILES_ONLY);
		plotFilePicker.setSelectedFile(new File("capture_plot_" + debugGraphNumber + ".jpg"));
		// Prefer the last chosen location when it still exists, otherwise fall back to the log
		// path.
		if (lastLogDirectory != null && lastLogDirectory.exists())
		{
			plotFilePicker.setCurrentDirectory(lastLogDirectory);
		}
		else
		{
			plotFilePicker.setCurrentDirectory(new File(Application.getLogPath()));
		}
		// Owner frame for the save dialog; it is disposed on every path at the end of this method.
		Frame dummy = new Frame();
		
		// Get the file
		if (plotFilePicker.showSaveDialog(dummy) == JFileChooser.APPROVE_OPTION)
		{
			// Close windows
			chooseFile = plotFilePicker.getSelectedFile();
			// This stores the chosen file, not a directory; JFileChooser uses a file's parent when
			// it is given a file as the current directory.
			lastLogDirectory = chooseFile;
			plotFilePicker.setVisible(false);
			dummy.setVisible(false);
			
			this.setVisible(true);
			
			try
			{
				// The capture grabs screen pixels, so the dialog must be gone first or it appears
				// in the image.
				Thread.sleep(250); // give it time to close
			}
			catch (InterruptedException e)
			{
			}
			
			// Force a return to the main application
			Frame[] frameList = Frame.getFrames();
			frameList[0].requestFocus();
			
			// Perform the capture
			try
			{
				GenericPlotter tempPlotter = debugPlotter;
				// The origin comes from the inner plot but the size from the outer plotter, so
				// whatever covers that screen rectangle is captured.
				Point location = debugPlotter.getPlotter().graphArea.getPlot().getLocationOnScreen();
				int x = location.x;
				int y = location.y;
				Rectangle r = new Rectangle(x, y, tempPlotter.getWidth(), tempPlotter.getHeight());
				Robot r2d2 = new Robot();
				
				BufferedImage capture = r2d2.createScreenCapture(r);
				
				// Actually saves the image
				ImageIO.write(capture, "jpg", chooseFile);
				
			}
			catch (Exception ex)
			{
				// Failures are reported, not thrown, so a failed capture leaves the panel running.
				StaticInfo.error("Unable to save the capture to " + chooseFile + ": " + ex);
			}
			
		}
		dummy.dispose();
	}
	
	// Clears the plot
	public void clearAllTraces()
	{
		debugPlotter.clearAllTraces(true);
		
		// reset all our local stat tracking
		lowestDebugPoint = Double.MAX_VALUE;
		// Sentinels: the first new point is below the lowest and above the highest, so it replaces
		// both.
		highestDebugPoint = -Double.MAX_VALUE;
		
		// set stats to empty
		statsLabel.setText("Mean =         Min =          Max =     " + SIGMA + " =     ");
	}
	
	/**
	 * Stats cover at most this many of the newest points.
	 */
	public void setNumSamplesForStats(int numSamples) {
		numSamplesForStats = numSamples;
	}

	@Override
	public void USSDebugEvent(USSPlotEvent event) {
		
		// If event is for us
		if (event.plotterID == debugGraphNumber) {
			
			// Absolute time in seconds
			double timeValue = (1.0*Application.APP_START_TIME + event.time)/1000.0;
			
			debugPlotter.addPoint("Debug",
								   timeValue, event.data, true,
								   false, false, null);
			
			// turn off lines
			PlotPoint p = debugPlotter.getPointVector(0).get(0);
			p.setConnValue(false);
			
			if (lowestDebugPoint == -Double.MAX_VALUE) {
				lowestDebugPoint = event.data;
			}
			if (highestDebugPoint == Double.MAX_VALUE) {
				highestDebugPoint = event.data;
			}
			
			if(event.data < lowestDebugPoint) {
				lowestDebugPoint = event.data;
			}
			
			if(event.data > highestDebugPoint) {
				highestDebugPoint = event.data;
			}
			
		}
		else {
			return;
		}
		
		// Only update rendering of graph at a certain rate
		refreshCount++;
		// Nothing is redrawn while ADC continuous capture is on; the counter keeps rising, so the
		// first event after capture stops redraws.
		if (refreshCount >= REFRESH_FREQ &&
				! Application.appinstance().isADCContCaptureOn()) {
			refreshCount = 0;
			
			int totalSamples = plotter.getPointVector(0).size();
			// Axis scaling and stats need at least two stored points.
			if ( totalSamples >= 2)
			{
				// Taking the min and max of both factors keeps a 5% margin for negative values
				// too: lowest -10 gives -10.5, lowest 10 gives 9.5. A zero extreme gets no margin.
				double yBottom = Math.min(lowestDebugPoint * 0.95, lowestDebugPoint * 1.05);
				double yTop = Math.max(highestDebugPoint * 0.95, highestDebugPoint * 1.05);
				
				plotter.setYBottom(yBottom);
				plotter.setYTop(yTop);
				plotter.setYRange(yBottom, yTop);
				plotter.fullZoomOut(false);
				
				
				// Calculate the statistics
				int numSamples = numSamplesForStats;
				double sigma = 0;
				double sum = 0;
				// Starting from the newest point is valid because that point is always inside the
				// window.
				double minY = plotter.getPointVector(0).lastElement().y; // min prime
				double maxY = plotter.getPointVector(0).lastElement().y; // max prime
				
				Vector<PlotPoint> pv = plotter.getPointVector(0);
				
				// Walk from newest to oldest. With a window of 100 and 30 stored points, all 30
				// are used. With 500 stored points, the break leaves numSamples at -1, and the
				// Math.min below caps the count at 100.
				for (int i = pv.size() - 1; i >= 0; i--)
				{
					// Stop if we've done enough samples
					if (numSamples-- <= 0) {
						break;
					}
					
					// add new point
					sum += pv.get(i).y;
					
					// update mins and maxes
					if (pv.get(i).y < minY)
					{
						minY = pv.get(i).y;
					}
					
					if (pv.get(i).y > maxY)
					{
						maxY = pv.get(i).y;
					}
					
				}
				
				// Number of samples actually accumulated
				int samplesCounted = Math.min(numSamplesForStats - numSamples, numSamplesForStats);
				
				
				// Sigma is shown as the standard deviation of the same samples
				sum = sum / samplesCounted; // total is now the average
				// Covers exactly the samplesCounted newest points, the same ones summed above.
				for (int i = pv.size() - 1; i >= pv.size() - samplesCounted; i--)
				{
					sigma += Math.pow(pv.get(i).y - sum, 2);
				}
				// Population deviation, divided by n: values 1 and 3 give mean 2 and sigma 1.
				sigma = Math.sqrt(sigma / samplesCounted);
				
				String mean = String.format("%.2f ", sum);
				String stdDeviation = String.format("%.2f ", sigma);
				String minimum = String.format("%.2f ", minY);
				String maximum = String.format("%.2f ", maxY);
				
				// Build up the string with HTML so we can make it look pretty
				String statsString = "";
				// HTML lets the JLabel render bold text; HTML collapses the tabs into ordinary
				// spaces.
				statsString += "<html>";
				statsString += "<strong>Mean</strong>" + "= " + mean;
				statsString += "\t<strong>Min</strong>" + "= " + minimum;
				statsString += "\t<strong>Max</strong>" + "= " + maximum;
				statsString += "\t<strong>" + SIGMA + "</strong>" + " = " + stdDeviation;
				statsString += "</html>";
				
				
				statsLabel.setText(statsString);
				
			}
		}
	}

	@Override
	public void USSDebugEventUpdate() {
		// Not monitoring for more data, not used
	}

}

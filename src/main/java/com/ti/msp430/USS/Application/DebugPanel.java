/*
 * Builds a Swing panel with a control strip (clear button, save button, spinner for the statistics
 * sample count) above four DebugWaveformPanel graphs in a 2x2 grid. Button clicks return through
 * actionPerformed: clear empties every graph and save copies the application's temp file to a path
 * chosen in a dialog. Spinner edits go through stateChanged, which stores the new count and pushes
 * it to every graph. The mouse methods pass each event on to the Plot.PlotPanel that raised it.
 * The graph list is filled once in the constructor, and every later loop indexes it by
 * DEBUG_GRAPHS_LENGTH, so the list size and the constant must agree.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.Plotter.ptplot.Plot;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;

/*************************************************************************************************************************************
 * The debugPanel is used to display 4 instances of the ptplot panel for debug waveforms
 * 
 * There are also two buttons: clear data and save waveforms, and a control for the number of samples used for statistics
 * 
 *************************************************************************************************************************************/

public class DebugPanel extends JPanel implements ActionListener, Runnable, ChangeListener, MouseListener, MouseMotionListener{
	
	private final JButton clearButton, saveButton; //buttons for save and clear
	/**
	 * Sets how many graphs the constructor creates and bounds the loops in stateChanged and
	 * actionPerformed; the 2x2 grid has exactly four cells for them.
	 */
	private final int DEBUG_GRAPHS_LENGTH = 4;
	
	/*********************************************************************************************************************************
     * @Variables: Variables for Statistics
     *********************************************************************************************************************************/
	double lowestDebugPoint, highestDebugPoint; //lowest and highest points of graph to set limits of axes
    /**
     * Starts at 100 in the constructor and afterwards always holds the spinner's last value.
     */
    int numSamplesForStats; //number of samplesto use to refresh the stats box
    private final JSpinner numSamplesSpinner; //controls how many samples are used for statistics
	
	/*********************************************************************************************************************************
     * @Variables: For Saving File
     *********************************************************************************************************************************/
    private File lastLogDirectory; //last directory chosen for saving waveforms
    
    /**************************************************************************************************************************
     * @GUI Variables:
  	  *************************************************************************************************************************/
    private ArrayList<DebugWaveformPanel> debugPanelList;
    
    public DebugPanel(){
    	setLayout(new FlowLayout(FlowLayout.LEADING, 10, 6));
    	
    	// Starting at opposite extremes means the first sample compared against them becomes both
    	// the new lowest and the new highest.
    	lowestDebugPoint = Double.MAX_VALUE;
    	highestDebugPoint = -Double.MAX_VALUE;
    	
    	/*********************************************************************************************************************************
    	 * Setup Control Panel
    	 *********************************************************************************************************************************/
		JPanel controlPanel = new JPanel();
		controlPanel.setPreferredSize(new Dimension(825,60));
		controlPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),"Control Panel"));
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 12, 3));
		
		clearButton = new JButton("Clear");
		saveButton = new JButton("Save Waveforms");
		
		Dimension buttonSize = new Dimension(180, 28);
		saveButton.setPreferredSize(buttonSize);
		clearButton.setPreferredSize(buttonSize);
		
		saveButton.addActionListener(this);
		clearButton.addActionListener(this);
		
		controlPanel.add(clearButton);
		controlPanel.add(saveButton);
		
		//Setup the number of samples to view settings
		final Font labelFont = new Font("SansSerif", Font.PLAIN, 12);
		
		Dimension labelPanelSize = new Dimension(130, 30);
		
		/*********************************************************************************************************************************
    	 * Setup Statistics Panel
    	 *********************************************************************************************************************************/
		
		JPanel statsControlPanel = new JPanel();
		statsControlPanel.setPreferredSize(new Dimension(825,60));
		statsControlPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),"Statistics"));
		statsControlPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 12, 3));
		
		JLabel numSamplesLbl = new JLabel("Samples for Statistics");
		numSamplesLbl.setPreferredSize(labelPanelSize);
		numSamplesLbl.setFont(labelFont);
		controlPanel.add(numSamplesLbl);
		
		numSamplesForStats = 100;
		// Allows 5 to 1000 in steps of 5, starting at numSamplesForStats; for example, one click
		// up from 100 gives 105.
		SpinnerNumberModel spinModel = new SpinnerNumberModel(numSamplesForStats, 5, 1000, 5);
		numSamplesSpinner = new JSpinner(spinModel);
		numSamplesSpinner.setPreferredSize(new Dimension(80, 30));
		numSamplesSpinner.addChangeListener(this);
		
		// Component 0 of the spinner's default editor is its text field; committing on each valid
		// edit makes typed values fire stateChanged without pressing Enter.
		DefaultFormatter formatter = (DefaultFormatter) ((JFormattedTextField) numSamplesSpinner.getEditor().getComponent(0)).getFormatter();
		formatter.setCommitsOnValidEdit(true);
		
		controlPanel.add(numSamplesSpinner);
		// Swing removes a component from its current parent before adding it, so adding the
		// buttons again moves them after the spinner in the strip.
		controlPanel.add(clearButton);
		controlPanel.add(saveButton);
		
		this.add(controlPanel);
		
		/*********************************************************************************************************************************
    	 * Setup waveform grid panel
    	 *********************************************************************************************************************************/
		JPanel gridPanel = new JPanel();
		gridPanel.setLayout(new GridLayout(2, 2));
		
		debugPanelList = new ArrayList<DebugWaveformPanel>();
		
		//Create all debug waveform panels
		for(int i = 0; i < DEBUG_GRAPHS_LENGTH; i++){
			// Graphs are numbered 1 to 4, while their list index runs 0 to 3.
			DebugWaveformPanel newPanel = new DebugWaveformPanel(i + 1);
			gridPanel.add(newPanel);
			debugPanelList.add(newPanel);
			// Uses the same 100 as the spinner's start value; change both together or the graphs
			// and the spinner will disagree until the first spinner edit.
			newPanel.setNumSamplesForStats(100);
		}
		
		this.add(gridPanel);
		
		this.setVisible(true);
		
		this.revalidate();
    }
    
    /**
     * Writes no waveform data itself; it copies whatever the application has already put in its
     * temp file.
     */
    public void saveWaveformData(){
    	
    	USSFileChooser filechooser = new USSFileChooser();
    	
    	// Falls back to the application's log path when no directory has been remembered or the
    	// remembered one has since been deleted.
    	if(lastLogDirectory == null || !lastLogDirectory.exists()){
    		filechooser.setCurrentDirectory(new File(Application.getLogPath()));
    	} else {
    		filechooser.setCurrentDirectory(lastLogDirectory);
    	}
    	
    	filechooser.setDialogTitle("Choose Log Location");
    	filechooser.setApproveButtonText("Set Location");
    	filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    	filechooser.setSelectedFile(new File("waveforms.csv"));
    	 
    	int result = filechooser.showSaveDialog(this);

    	if (result == JFileChooser.APPROVE_OPTION) {
    		File selectedFile = filechooser.getSelectedFile();
    		
        	// Remembered only after an approved save, so a cancelled dialog keeps the earlier
        	// directory.
        	lastLogDirectory = selectedFile.getParentFile();
        	
        	try {
				// REPLACE_EXISTING overwrites a file of the same name without asking; a failed
				// copy is reported to the user instead of being thrown.
				Files.copy(Application.appinstance().getTempFile().toPath(), selectedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				System.err.println("Unable to find temp file to copy for exporting waveform data");
				Application.showMessage("Save Error", "Unable to save the waveform data to " + selectedFile.getPath());
			}
    	}
    }

	@Override
	public void stateChanged(ChangeEvent e) {
		
		// The model was built from int values, so getValue returns an Integer and the cast unboxes
		// it.
		numSamplesForStats = (int) numSamplesSpinner.getValue();
		
		//Update the number of samples for statistics on all 4 panels
		for(int i = 0; i < DEBUG_GRAPHS_LENGTH; i++){
			debugPanelList.get(i).setNumSamplesForStats(numSamplesForStats);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Buttons are told apart by object identity, since both send their events to this one
		// listener.
		if(e.getSource() == saveButton){ //get save file from file chooser
			saveWaveformData();
		} else if(e.getSource() == clearButton){ //clear the graph traces
			for(int i = 0; i < DEBUG_GRAPHS_LENGTH; i++){
				debugPanelList.get(i).clearAllTraces();;
			}
		}
	}
	
	//Methods for correct tracking of the mouse action
	@Override
    public void mouseMoved(MouseEvent e) { Plot.PlotPanel source = (Plot.PlotPanel)e.getSource(); source.mouseMoved(e); }
	/**
	 * Right-button releases are dropped here and right-button presses in mousePressed, so the plot
	 * never sees them; this listener must only be registered on Plot.PlotPanel components, or the
	 * cast fails.
	 */
	@Override
    public void mouseReleased(MouseEvent e) { if(!SwingUtilities.isRightMouseButton(e)) { Plot.PlotPanel source = (Plot.PlotPanel)e.getSource(); source.mouseReleased(e); } }
	@Override
    public void mouseExited(MouseEvent e) { Plot.PlotPanel source = (Plot.PlotPanel)e.getSource(); source.mouseExited(e); }
	@Override
    public void mouseEntered(MouseEvent e) { Plot.PlotPanel source = (Plot.PlotPanel)e.getSource(); source.mouseEntered(e); }
	@Override
    public void mousePressed(MouseEvent e) { if(!SwingUtilities.isRightMouseButton(e)) { Plot.PlotPanel source = (Plot.PlotPanel)e.getSource(); source.mousePressed(e); } }
    @Override
    public void mouseClicked(MouseEvent e) { Plot.PlotPanel source = (Plot.PlotPanel)e.getSource(); source.mouseClicked(e); }
    @Override
    public void mouseDragged(MouseEvent e) { Plot.PlotPanel source = (Plot.PlotPanel)e.getSource(); source.mouseDragged(e); }

	@Override
	public void run() {
		
	}
}

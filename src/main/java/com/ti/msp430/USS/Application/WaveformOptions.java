/*
 * Shows a modal dialog that edits the waveform panel's display settings: custom axis bounds for
 * absolute ToF, delta ToF and volume flow rate, the statistics sample count, the minutes of data
 * shown, and whether each mean is plotted. The constructor reads every current value from
 * Application.appinstance().getWaveformPanel(), builds the controls, centres the dialog over the
 * DesignCenter frame and shows it. Because the dialog is modal, setVisible blocks until OK or
 * Cancel disposes it. Only the OK handler writes anything back to the panel, so closing by any
 * other route leaves the panel unchanged.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.DesignCenter.DesignCenter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance acts as the action listener for both buttons and all six checkboxes, and
 * actionPerformed tells them apart by comparing the event source against these fields.
 */
public class WaveformOptions extends JDialog implements ActionListener, ChangeListener{

	private static final long serialVersionUID = 1L;
	
	private JButton okButton, cancelButton;
	/**
	 * Each checkbox gates one min/max spinner pair: when it is unselected both spinners are
	 * disabled and OK clears that custom bound instead of setting it.
	 */
	private JCheckBox customAbsTOFButton, customDeltaTOFButton, customVolumeFlowRateButton;
	private JSpinner absTOFMinSpinner, absTOFMaxSpinner, deltaTOFMinSpinner, deltaTOFMaxSpinner, volumeFlowRateMinSpinner, volumeFlowRateMaxSpinner;
	private JLabel statsSampleLabel;
	private JSpinner numStatsSampleSpinner;
	private JLabel minutesToDisplayLabel;
	private JSpinner minutesToDisplaySpinner;
	private JCheckBox plotDeltaTOFMeanButton, plotAbsTOFMeanButton, plotVolumeFlowRateMeanButton;
	
	
	/**
	 * Builds and shows the dialog in one step, so the constructor only returns after the user has
	 * closed it.
	 */
	public WaveformOptions() {

		// Passing true makes the dialog modal over the DesignCenter frame, blocking input to that
		// frame while it is open.
		super(DesignCenter.getFrame(), "Waveform Options", true);
		getContentPane().setLayout(new FlowLayout(FlowLayout.LEADING, 10, 5));
		getContentPane().setPreferredSize(new Dimension(620,250));
		
		JPanel buttonsPanel = new JPanel();
		JPanel spacerPanel = new JPanel();
		spacerPanel.setPreferredSize(new Dimension(90,20));
		buttonsPanel.add(spacerPanel);
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEADING,5,5));
		
	    okButton = new JButton("OK");
	    okButton.setPreferredSize(new Dimension(150,24));
	    okButton.addActionListener(this);
		buttonsPanel.add(okButton);
		
		spacerPanel = new JPanel();
		spacerPanel.setPreferredSize(new Dimension(90,20));
		buttonsPanel.add(spacerPanel);
		
		cancelButton = new JButton("Cancel");
	    cancelButton.setPreferredSize(new Dimension(150,24));
	    cancelButton.addActionListener(this);
		buttonsPanel.add(cancelButton);
		
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new FlowLayout(FlowLayout.LEADING,10,5));
		optionsPanel.setPreferredSize(new Dimension(600,190));
		
		Dimension checkSize = new Dimension(260,30);
		Dimension spinnerSize = new Dimension(120,30);
		
		customAbsTOFButton = new JCheckBox("Use Custom Absolute TOF Bounds");
		customAbsTOFButton.setPreferredSize(checkSize);
		customAbsTOFButton.setSelected(Application.appinstance().getWaveformPanel().isCustomBoundsAbsTOF());
		optionsPanel.add(customAbsTOFButton);
	    customAbsTOFButton.addActionListener(this);
		
	    // The list is read by position: entries 0 and 1 are the absolute ToF min and max, 2 and 3
	    // the delta ToF min and max, and 4 and 5 the volume flow rate min and max.
	    ArrayList<Double> customBounds = Application.appinstance().getWaveformPanel().getCustomBounds();

	    // Multiplying by 1.0 unboxes the Double to a double, so the double form of
	    // SpinnerNumberModel is used and getValue later returns a Double. SpinnerNumberModel
	    // throws IllegalArgumentException if the stored value lies outside the given minimum and
	    // maximum.
	    SpinnerNumberModel absTOFMin = new SpinnerNumberModel((customBounds.get(0) * 1.0), -2000000000.0, 2000000000.0, 10.0);
	    absTOFMinSpinner = new JSpinner(absTOFMin);
	    // The starting enabled state mirrors the checkbox; after that, actionPerformed keeps the
	    // two in step.
	    absTOFMinSpinner.setEnabled(customAbsTOFButton.isSelected());
	    absTOFMinSpinner.setPreferredSize(spinnerSize);
	    
	    optionsPanel.add(absTOFMinSpinner);
	    
	    SpinnerNumberModel absTOFMax = new SpinnerNumberModel((customBounds.get(1) * 1.0), -2000000000.0, 2000000000.0, 10.0);
	    absTOFMaxSpinner = new JSpinner(absTOFMax);
	    absTOFMaxSpinner.setEnabled(customAbsTOFButton.isSelected());
	    absTOFMaxSpinner.setPreferredSize(spinnerSize);
	    optionsPanel.add(absTOFMaxSpinner);
	    
	    customDeltaTOFButton = new JCheckBox("Use Custom Delta TOF Bounds");
	    customDeltaTOFButton.setPreferredSize(checkSize);
	    customDeltaTOFButton.setSelected(Application.appinstance().getWaveformPanel().isCustomBoundsDeltaTOF());
		optionsPanel.add(customDeltaTOFButton);
		customDeltaTOFButton.addActionListener(this);
		
	    // doubleValue has the same effect as the multiply by 1.0 used for the other bounds.
	    SpinnerNumberModel deltaTOFMin = new SpinnerNumberModel(customBounds.get(2).doubleValue(), -2000000000.0, 2000000000.0, 10.0);
	    deltaTOFMinSpinner = new JSpinner(deltaTOFMin);
	    deltaTOFMinSpinner.setEnabled(customDeltaTOFButton.isSelected());
	    deltaTOFMinSpinner.setPreferredSize(spinnerSize);
	    deltaTOFMinSpinner.addChangeListener(this);
	    optionsPanel.add(deltaTOFMinSpinner);
	    
	    SpinnerNumberModel deltaTOFMax = new SpinnerNumberModel(customBounds.get(3).doubleValue(), -2000000000.0, 2000000000.0, 10.0);
	    deltaTOFMaxSpinner = new JSpinner(deltaTOFMax);
	    deltaTOFMaxSpinner.setEnabled(customDeltaTOFButton.isSelected());
	    deltaTOFMaxSpinner.setPreferredSize(spinnerSize);
	    deltaTOFMaxSpinner.addChangeListener(this);
	    optionsPanel.add(deltaTOFMaxSpinner);
	    
	    customVolumeFlowRateButton = new JCheckBox("Use Custom Volume Flow Rate Bounds");
	    customVolumeFlowRateButton.setPreferredSize(checkSize);
	    customVolumeFlowRateButton.setSelected(Application.appinstance().getWaveformPanel().isCustomBoundsVolumeFlowRate());
		optionsPanel.add(customVolumeFlowRateButton);
		customVolumeFlowRateButton.addActionListener(this);
		
	    // The volume flow rate spinners allow a range of plus or minus two million, which is
	    // narrower than the ToF spinners.
	    SpinnerNumberModel volumeFlowRateMin = new SpinnerNumberModel((customBounds.get(4) * 1.0), -2000000.0, 2000000.0, 10.0);
	    volumeFlowRateMinSpinner = new JSpinner(volumeFlowRateMin);
	    volumeFlowRateMinSpinner.setEnabled(customVolumeFlowRateButton.isSelected());
	    volumeFlowRateMinSpinner.setPreferredSize(spinnerSize);
	    optionsPanel.add(volumeFlowRateMinSpinner);
	    
	    SpinnerNumberModel volumeFlowRateMax = new SpinnerNumberModel((customBounds.get(5) * 1.0), -2000000.0, 2000000.0, 10.0);
	    volumeFlowRateMaxSpinner = new JSpinner(volumeFlowRateMax);
	    volumeFlowRateMaxSpinner.setEnabled(customVolumeFlowRateButton.isSelected());
	    volumeFlowRateMaxSpinner.setPreferredSize(spinnerSize);
	    optionsPanel.add(volumeFlowRateMaxSpinner);
	    
	    String tip  = "The number of most recent samples to include" +
	    			"when used for calculating the mean, min, and max for Delta ToF and Volume Flow Rate";

	    statsSampleLabel = new JLabel("Number of Samples for Statistics");
	    statsSampleLabel.setPreferredSize(new Dimension(260,20));
	    statsSampleLabel.setToolTipText(tip);

	    // The bounds and step are ints, and okButtonHandler casts getValue to int, so this model
	    // must hold Integer values. Samples run from 5 to 5000 in steps of 5.
	    SpinnerNumberModel numStatsSamples = new SpinnerNumberModel(Application.appinstance().getWaveformPanel().getNumberSamplesStats(), 5, 5000, 5);   
	    numStatsSampleSpinner = new JSpinner(numStatsSamples);
	    numStatsSampleSpinner.setToolTipText(tip);
	    numStatsSampleSpinner.setPreferredSize(new Dimension(70,25));
	    
	    optionsPanel.add(statsSampleLabel);
	    optionsPanel.add(numStatsSampleSpinner);
	    
	    minutesToDisplayLabel = new JLabel("Minutes of Data To Display");
	    minutesToDisplayLabel.setPreferredSize(new Dimension(260,20));
	    minutesToDisplayLabel.setToolTipText(tip);
	    
	    // The double bounds give a double model, allowing 0.1 to 60 minutes in quarter-minute
	    // steps; its Double value is cast back to double on OK.
	    SpinnerNumberModel minutesToDisplayModel = new SpinnerNumberModel(Application.appinstance().getWaveformPanel().getMinutesToDisplay(), 0.1, 60.0, 0.25);
	    minutesToDisplaySpinner = new JSpinner(minutesToDisplayModel);
	    minutesToDisplaySpinner.setPreferredSize(new Dimension(70,25));
	    
	    optionsPanel.add(minutesToDisplayLabel);
	    optionsPanel.add(minutesToDisplaySpinner);
	    
	    spacerPanel = new JPanel();
	    spacerPanel.setPreferredSize(new Dimension(110,20));
	    optionsPanel.add(spacerPanel);
	    
	    plotDeltaTOFMeanButton = new JCheckBox("Plot Delta ToF Mean");
	    plotDeltaTOFMeanButton.setSelected(Application.appinstance().getWaveformPanel().getPlotDeltaTOFMean());
	    plotDeltaTOFMeanButton.setPreferredSize(new Dimension(165, 22));
	    plotDeltaTOFMeanButton.addActionListener(this);
	    
	    plotAbsTOFMeanButton = new JCheckBox("Plot Absolute ToF Mean");
	    plotAbsTOFMeanButton.setSelected(Application.appinstance().getWaveformPanel().getPlotAbsTOFMean());
	    plotAbsTOFMeanButton.setPreferredSize(new Dimension(165, 22));
	    plotAbsTOFMeanButton.addActionListener(this);
	    
	    plotVolumeFlowRateMeanButton = new JCheckBox("Plot Volume Flow Rate Mean");
	    plotVolumeFlowRateMeanButton.setSelected(Application.appinstance().getWaveformPanel().getPlotVolumeFlowRateMean());
	    plotVolumeFlowRateMeanButton.setPreferredSize(new Dimension(185,22));
	    plotVolumeFlowRateMeanButton.addActionListener(this);
	    
	    optionsPanel.add(plotDeltaTOFMeanButton);
	    optionsPanel.add(plotAbsTOFMeanButton);
	    optionsPanel.add(plotVolumeFlowRateMeanButton);
	    
	    // The content pane uses a leading FlowLayout, so the options panel comes first and the
	    // button row wraps below it.
	    getContentPane().add(optionsPanel);
	    getContentPane().add(buttonsPanel);
	    
		// Pressing Enter anywhere in the dialog triggers OK and applies the settings.
		getRootPane().setDefaultButton(okButton);

	    setResizable(false);
	    // pack must run before getSize, or the size used for centring would still be zero.
	    pack();
        Rectangle rect = (DesignCenter.getFrame()).getBounds();
        Dimension size = getSize();

        // Centres the dialog on the frame: with the frame at x = 100 and width 1000, a dialog 640
        // wide lands at 100 + (1000 - 640) / 2 = 280, and the same is done vertically.
        setLocation(rect.x + (rect.width - size.width) / 2,
                    rect.y + (rect.height - size.height) / 2);
        // Because the dialog is modal, this call does not return until dispose is called from one
        // of the button handlers.
        setVisible(true);
	}

	/**
	 * The modal constructor does all of the work, so this method returns only after the dialog has
	 * closed.
	 */
	public static void showOptions(){
		new WaveformOptions();
	}
	
	/**
	 * Bound indices 0, 1 and 2 passed to the panel select absolute ToF, delta ToF and volume flow
	 * rate, matching the three checkboxes. A selected checkbox sends its spinner pair, and an
	 * unselected one clears that bound.
	 */
	private void okButtonHandler(){
		if(customAbsTOFButton.isSelected()){
			Application.appinstance().getWaveformPanel().setCustomBounds(0, (double) absTOFMinSpinner.getValue(), (double) absTOFMaxSpinner.getValue());
		}
		else{
			Application.appinstance().getWaveformPanel().disableCustomBounds(0);
		}
		if(customDeltaTOFButton.isSelected()){
			Application.appinstance().getWaveformPanel().setCustomBounds(1, (double) deltaTOFMinSpinner.getValue(), (double) deltaTOFMaxSpinner.getValue());
		}
		else{
			Application.appinstance().getWaveformPanel().disableCustomBounds(1);
		}
		if(customVolumeFlowRateButton.isSelected()){
			Application.appinstance().getWaveformPanel().setCustomBounds(2, (double) volumeFlowRateMinSpinner.getValue(), (double) volumeFlowRateMaxSpinner.getValue());
		}
		else{
			Application.appinstance().getWaveformPanel().disableCustomBounds(2);
		}
		
		// The minutes value is stored first and then passed again to rezoomGraphs, so the graphs
		// are rescaled to the same span that was just saved.
		Application.appinstance().getWaveformPanel().setNumMinutesToDisplay((double) minutesToDisplaySpinner.getValue());
		
		Application.appinstance().getWaveformPanel().setNumberSamplesStats((int) numStatsSampleSpinner.getValue());
		
		Application.appinstance().getWaveformPanel().rezoomGraphs((double) minutesToDisplaySpinner.getValue());
		
		// The three plot-mean checkboxes have no branch in actionPerformed, so their state takes
		// effect only here.
		Application.appinstance().getWaveformPanel().setPlotAbsTOFMean(plotAbsTOFMeanButton.isSelected());
		Application.appinstance().getWaveformPanel().setPlotDeltaTOFMean(plotDeltaTOFMeanButton.isSelected());
		Application.appinstance().getWaveformPanel().setPlotVolumeFlowRateMean(plotVolumeFlowRateMeanButton.isSelected());
		
		// Disposing closes the modal dialog and lets the constructor's setVisible call return.
		this.dispose();
	}
	
	/**
	 * Closes the dialog without writing to the panel, so every edit made in the dialog is
	 * discarded.
	 */
	private void cancelButtonHandler(){
		this.dispose();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		
		if(source == deltaTOFMinSpinner){
		}
	}
	
	/**
	 * Routes events from the buttons and checkboxes registered in the constructor. The OK and
	 * Cancel branches close the dialog, while the checkbox branches only change which spinners are
	 * enabled.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast holds because every component registered with this listener is a JButton or
		// JCheckBox, and both are JComponents.
		JComponent source = (JComponent) e.getSource();
		if(source == okButton){
			okButtonHandler();
		}
		else if(source == cancelButton){
			cancelButtonHandler();
		}
		else if(source == deltaTOFMaxSpinner || source == deltaTOFMinSpinner){
			JSpinner spinner = (JSpinner) source;
			double value = (double) spinner.getValue();
			String newval = String.format("%.4E", value);
			newval = String.format(newval);
			value = Double.parseDouble(newval);
			spinner.setValue(value);
			
		}
		else if(source == customAbsTOFButton){
			absTOFMinSpinner.setEnabled(customAbsTOFButton.isSelected());
			absTOFMaxSpinner.setEnabled(customAbsTOFButton.isSelected());
		}
		else if(source == customDeltaTOFButton){
			deltaTOFMinSpinner.setEnabled(customDeltaTOFButton.isSelected());
			deltaTOFMaxSpinner.setEnabled(customDeltaTOFButton.isSelected());
		}
		else if(source == customVolumeFlowRateButton){
			volumeFlowRateMinSpinner.setEnabled(customVolumeFlowRateButton.isSelected());
			volumeFlowRateMaxSpinner.setEnabled(customVolumeFlowRateButton.isSelected());
		}
	}

}

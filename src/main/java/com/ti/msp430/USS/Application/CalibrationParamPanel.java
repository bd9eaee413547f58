package com.ti.msp430.USS.Application;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.USS.Calibration.RangeParameters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is one row of the calibration table for a single range. Its spinners write straight into
 * the shared RangeParameters.
 */
public class CalibrationParamPanel extends JPanel implements ActionListener, ChangeListener {

	private JButton rangeButton;
	private JSpinner flowMinSpinner;
	private JSpinner numPtSpinner;
	private JSpinner errorSpinner;
	private JFormattedTextField slopeField;
	private JFormattedTextField offsetField;
	
	private RangeParameters rangeParam;
	
	private int rangeNumber;
	private CalibrationPanel parentPanel;
	
	public CalibrationParamPanel(int rNum, RangeParameters range, CalibrationPanel parent){
		this.setLayout(new FlowLayout(FlowLayout.LEADING, 30, 2));
		
		this.setPreferredSize(new Dimension(400,45));
		Dimension dim = new Dimension(120,42);
		rangeNumber = rNum;
		rangeParam = range;
		rangeButton = new JButton("Range " + rNum);
		rangeButton.setPreferredSize(dim);
		rangeButton.addActionListener(this);

		Dimension spinnerDim = new Dimension(105,30);
		// The Flow Minimum spinner has no bounds. Its limits depend on the other ranges and are
		// checked in flowMinParse.
		SpinnerNumberModel flowMinModel = new SpinnerNumberModel(0d, null, null , .1d );
		
		flowMinSpinner = new JSpinner(flowMinModel);
		flowMinSpinner.setPreferredSize(spinnerDim);
		flowMinSpinner.addChangeListener(this);
		
		// Calibration points run from 2 to 20, starting at 2.
		SpinnerNumberModel numPtModel = new SpinnerNumberModel(2, 2, 20, 1);
		numPtSpinner = new JSpinner(numPtModel);
		numPtSpinner.setPreferredSize(spinnerDim);
		numPtSpinner.addChangeListener(this);
		
		// An error threshold of 0 means no threshold is set, and updateConstants then leaves the
		// background grey.
		SpinnerNumberModel errorModel = new SpinnerNumberModel(0.0, 0.0, 100.0, 0.01);
		errorSpinner = new JSpinner();
		errorSpinner.setModel(errorModel);
		errorSpinner.setPreferredSize(spinnerDim);
		errorSpinner.addChangeListener(this);

		// The slope and offset constants cannot be edited by the user, they're automatically calculated.
		Dimension fieldDim = new Dimension(80,30);
		slopeField = new JFormattedTextField();
		slopeField.setPreferredSize(fieldDim);
		slopeField.setHorizontalAlignment(SwingConstants.RIGHT);
		slopeField.setEditable(false);
		offsetField = new JFormattedTextField();
		offsetField.setPreferredSize(fieldDim);
		offsetField.setHorizontalAlignment(SwingConstants.RIGHT);
		offsetField.setEditable(false);
		
		this.parentPanel = parent;
		this.add(rangeButton);
		this.add(flowMinSpinner);
		this.add(numPtSpinner);
		this.add(errorSpinner);
		this.add(slopeField);
		this.add(offsetField);
	}
	
	/* refreshPanel()
	 * Using the provided RangeParameters object, go through and set the values of the components within the panel.
	 * This can be called to initially set the range panels, and every time an action is performed
	 */
	public void refreshPanel(){
		flowMinSpinner.setValue(rangeParam.getFlowMin());
		numPtSpinner.setValue(rangeParam.getCalibPoints());
		errorSpinner.setValue(rangeParam.getErrorThreshold());
		
		updateConstants();
	}		
	
	public RangeParameters getRangeParam(){
		return rangeParam;
	}
	
	public void updateConstants(){
		Color col = new Color(214,217,223);  //default color for spinners
		
		// Slope and offset are computed only once the calibration data is ready. Until then both
		// fields stay blank.
		if(rangeParam.isCalibDataReady()){
			rangeParam.calculateConstants();
			String slopeString = String.format("%.4f", rangeParam.getSlope());
			slopeField.setText(slopeString);
			String offsetString = String.format("%.4f", rangeParam.getOffset());
			offsetField.setText(offsetString);
			double maxAbsError = rangeParam.getMaxAbsError();
			
			if(rangeParam.getErrorThreshold() == 0){  //none is set, leave num bg grey
				errorSpinner.getEditor().setBackground(col);
			} else if(maxAbsError > rangeParam.getErrorThreshold()){  //threshold is set, but magnitude of max error is greater
				errorSpinner.getEditor().setBackground(Color.red);  //bad
			} else{
				errorSpinner.getEditor().setBackground(Color.green);  //good
			}
		} else{
			slopeField.setText("");
			offsetField.setText("");
			errorSpinner.getEditor().setBackground(col);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == rangeButton){
			// Each click opens a new points panel for this range.
			CalibrationPointsPanel cpPanel = new CalibrationPointsPanel(this, rangeNumber);
			cpPanel.refreshPanel();
		} 
	}
	
	/**
	 * A Flow Minimum of 0 counts as unset and is ignored on both sides. For example, if range 1
	 * has 2.0, range 3 has 8.0 and the maximum flow is 10, a new value for range 2 must satisfy
	 * 2.0 < value < 8.0. A rejected value is put back to rangeParam's stored value.
	 */
	private void flowMinParse(){
		double value = (Double) flowMinSpinner.getValue();
		double max = 0;  //max value of all flow mins of lower-numbered ranges
		int maxIndex = 0;
		
		// The Flow Minimum of this range must be greater than the Flow Minimum
		// of every lower-numbered range that has one set (non-zero).
		// Find the largest of those; if it is not below the new value,
		// show an error and reset the Flow Minimum spinner value.
		
		for(int i = 1; i < rangeNumber; i++){
			double rangeMin = parentPanel.getRangeMinimum(i);
			// If rangeMin != 0 and max == 0 then we haven't seen a Flow Minimum value yet
			// If rangeMin != 0 and max != 0 then the current rangeMin needs to be compared with our max 
			if(rangeMin != 0 && max == 0){
				max = rangeMin;
				maxIndex = i;
			}
			else if(rangeMin != 0 && rangeMin > max){
				max = rangeMin;
				maxIndex = i;
			}
		}
		
		if(max != 0 && max >= value){
			StaticInfo.error(String.format("The Flow Minimum value must be greater than %.02f (range %d's Flow Minimum)", max, maxIndex));
			// Reset the value of the Flow Minimum for this range to what it was
			flowMinSpinner.removeChangeListener(this);
			flowMinSpinner.setValue(rangeParam.getFlowMin());
			flowMinSpinner.addChangeListener(this);
			return;
		}
		
		// Go through the higher-numbered ranges and find the smallest Flow Minimum set among them.
		// The new Flow Minimum has to be less than that one.
		int size = parentPanel.getRangeSize();
		double min = 0;
		int minIndex = 0;
		for(int i = rangeNumber+1; i <= size; i++){
			double rangeMin = parentPanel.getRangeMinimum(i);
			if(rangeMin != 0 && min == 0){
				min = rangeMin;
				minIndex = i;
			}
			else if( rangeMin != 0 && rangeMin < min){
				min = rangeMin;
				minIndex = i;
			}
		}
		
		// First we check if the maximum volume flow rate is greater than this new Flow Minimum
		double maxFlow = parentPanel.getMaxFlowVFR();

		// A value equal to maxFlow passes this check.
		if(value > maxFlow){
			StaticInfo.error(String.format("The Flow Minimum value must be less than Maximum Volume Flow Rate (%.0f)", maxFlow));
			// Reset the value of the Flow Minimum
			flowMinSpinner.removeChangeListener(this);
			flowMinSpinner.setValue(rangeParam.getFlowMin());
			flowMinSpinner.addChangeListener(this);
			return;
		} else if(min != 0 && min <= value){
			StaticInfo.error(String.format("The Flow Minimum value must be less than %.02f (range %d Flow Minimum)", min, minIndex));
			// Reset the value of the Flow Minimum for this range to what it was
			flowMinSpinner.removeChangeListener(this);
			flowMinSpinner.setValue(rangeParam.getFlowMin());
			flowMinSpinner.addChangeListener(this);
			return;
		}
		
		// If we get here, the current new value for the Flow Minimum is valid.
		// Now do any specific changes that need to be performed on this range's RangeParameters object
		rangeParam.setFlowMin(value);

		// Then call the parent panel's updateRange() method to commit the changes
		parentPanel.updateRange();
	}
	
	
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == flowMinSpinner){
			flowMinParse();
		} else if(e.getSource() == numPtSpinner){
			rangeParam.setCalibPoints((Integer) numPtSpinner.getValue());
			updateConstants();
		} else if(e.getSource() ==errorSpinner){
			// A non-Double value is ignored, and the stored threshold stays as it was.
			if(errorSpinner.getValue() instanceof Double){
				double error = (Double) errorSpinner.getValue();
				rangeParam.setErrorThreshold(error);
			} //Else keep the value in the rangeParam the same 
			//Check if this changing of error flips the red/green 
			updateConstants();
			
		}
	}
	
	/**
	 * This cast holds because the model was built from a double, so its values are Doubles.
	 */
	public double getMinimum(){
		return (Double)flowMinSpinner.getValue();
	}
	
	public double getError(){
		return (Double)errorSpinner.getValue();
	}

}

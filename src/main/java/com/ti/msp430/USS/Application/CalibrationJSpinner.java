/*
 * Number spinner for calibration values that steps by 0.0001 within the given bounds and shows up
 * to four grouped decimals at a 105x30 preferred size.
 */
package com.ti.msp430.USS.Application;

import java.awt.Dimension;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class CalibrationJSpinner extends JSpinner {
	
	public CalibrationJSpinner(Number value, Comparable min, Comparable max){
		setModel(new SpinnerNumberModel(value, min, max, .0001d));
		setEditor(new JSpinner.NumberEditor(this, "#,##0.####"));
		setPreferredSize(new Dimension(105,30));
	}
	
}

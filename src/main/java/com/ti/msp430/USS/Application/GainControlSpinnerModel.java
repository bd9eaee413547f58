/*
 * List spinner model over a fixed ladder of gain labels, kept in step with a parallel array of
 * register values so entry i of captureGainsDisplayed pairs with entry i of captureGainsValues.
 * The field index mirrors the base model's position: every step and set updates both, and the
 * bounds checks use index rather than the base list. resetValue returns to the water or gas start
 * entry, while getDoubleValue and setFloatValue translate between display strings, register
 * numbers and floats.
 */
package com.ti.msp430.USS.Application;

import java.util.Arrays;

import javax.swing.SpinnerListModel;

/*
 * This class has to support both water (slower sample frequency, less channels, more gain)
 * 		and gas modes (faster sample frequency, more channels, less gain)
 */
@SuppressWarnings("serial")
public class GainControlSpinnerModel extends SpinnerListModel {

	String firstValue = captureGainsDisplayed[0];
	String lastValue = captureGainsDisplayed[captureGainsDisplayed.length-1];
	String currentValue;
	/**
	 * Position in captureGainsDisplayed of the value shown; starts at 9 to match the constructor's
	 * "1.0 db".
	 */
	int index;
	
	protected static String[] captureGainsDisplayed = { "-6.5 db", "-5.5 db", "-4.6 db", "-4.1 db",
															  "-3.3 db", "-2.3 db", "-1.4 db", "-0.8 db",
															  "0.1 db", "1.0 db", "1.9 db", "2.6 db",
															  "3.5 db", "4.4 db", "5.2 db", "6.0 db",
															  "6.8 db", "7.7 db", "8.7 db", "9.0 db",
															  "9.8 db", "10.7 db", "11.7 db", "12.2 db",
															  "13.0 db", "13.9 db", "14.9 db", "15.5 db",
															  "16.3 db", "17.2 db", "18.2 db", "18.8 db",
															  "19.6 db", "20.5 db", "21.5 db", "22.0 db",
															  "22.8 db", "23.6 db", "24.6 db", "25.0 db",
															  "25.8 db", "26.7 db", "27.7 db", "28.1 db",
															  "28.9 db", "29.8 db", "30.8 db" };  // 0x3F
	
	/**
	 * Same length as captureGainsDisplayed (47 entries); "-6.5 db" pairs with "17" and "30.8 db"
	 * with "63".
	 */
	protected static String[] captureGainsValues = { "17", "18", "19", "20",
														   "21", "22", "23", "24",
														   "25", "26", "27", "28",
														   "29", "30", "31", "32",
														   "33", "34", "35", "36",
														   "37", "38", "39", "40",
														   "41", "42", "43", "44",
														   "45", "46", "47", "48",
														   "49", "50", "51", "52",
														   "53", "54", "55", "56",
														   "57", "58", "59", "60",
														   "61", "62", "63" };
	
	/**
	 * Entry 9 is "1.0 db" and entry 8 is "0.1 db".
	 */
	public static String waterStartValue = captureGainsDisplayed[9];
	public static String gasStartValue = captureGainsDisplayed[8];

	public GainControlSpinnerModel(Object[] values) {
		super(values);
		// sets base value
		super.setValue(captureGainsDisplayed[9]);
		index = 9;
	}
	
	@Override
	public Object getNextValue() {
		// The bound is captureGainsDisplayed.length, not the size of the list given to the
		// constructor; at the last entry the current value is returned so the spinner stays put
		// and index is unchanged.
		if (index + 1 >= captureGainsDisplayed.length) {
			return super.getValue();
		}
		else {
			index++;
			return super.getNextValue();
		}
	}

	@Override
	public Object getPreviousValue() {
		if (index - 1 < 0 ) {
			return super.getValue();
		}
		else {
			index--;
			return super.getPreviousValue();
		}
	}
	
	public void resetValue(boolean water) {
		
		if (water) {
			index = Arrays.binarySearch(captureGainsDisplayed, waterStartValue);
		}
		else {
			index = Arrays.binarySearch(captureGainsDisplayed, gasStartValue);
		}
		// Base model value and index are both taken from the same array slot, so they stay in
		// step.
		super.setValue(captureGainsDisplayed[index]);
	}
	
	/**
	 * Linear scan for the display string, then the register value at the same position, e.g. "1.0
	 * db" at entry 9 gives 26.0.
	 */
	public float getDoubleValue(String fromDisplayString) {
		int ii = 0;
		while ( ii < captureGainsDisplayed.length && ! captureGainsDisplayed[ii].equals(fromDisplayString) ) {
			ii++;
		}
		return Float.parseFloat(captureGainsValues[ii]);
	}
	
	public boolean setFloatValue(float flt) {
		
		// Float.toString of e.g. 1.0f is "1.0", giving "1.0 db", which must match a label exactly;
		// with no match it returns false and leaves value and index as they were.
		String valueToBeSet = flt + " db";
		
		int ii = 0;
		for ( String strValue : captureGainsDisplayed) {
			if ( valueToBeSet.equals( strValue ) )
			{
				index = ii;
				super.setValue(strValue);
				return true;
			}
			ii++;
		}
		return false;
	}
	
	@Override
	public Object getValue() {
		return super.getValue();
	}

}

/*
 * Offers sampling frequencies as a fixed list of 65 strings, each j/sf*1000 for j from 68 to 80
 * and sf taken from 160 down to 10, so the first entry is "425.0". The list and the start value
 * are static, so each new instance rebuilds them for all instances. A private index follows the
 * selected entry so that stepping past either end returns the current value.
 */
package com.ti.msp430.USS.Application;

import java.util.Arrays;

import javax.swing.SpinnerListModel;

public class SignalSamplingFreqSpinnerModel extends  SpinnerListModel {
	
	int index;

	protected static String[]  signalSamplingFreq = null;
	public static String startValue = null;

	public SignalSamplingFreqSpinnerModel() {
		super();
		Integer [] sfList = {10, 20, 40, 80, 160};
		int i = 0;
		// 13 values of j for each of the 5 frequencies.
		signalSamplingFreq  = new String[(13 * 5)];
		
		for (int k = sfList.length; k !=0; k--) {
			for (int j = 68; j <= 80; j++) {
				double value = (double)j / (double)sfList[k - 1]  * 1000;
				signalSamplingFreq[i++] = (value) +"";
			}
		}
		
		super.setList(Arrays.asList(signalSamplingFreq));
		// Entry 9 is j=77 with sf=160: 77/160*1000 gives "481.25".
		super.setValue(signalSamplingFreq[9]);
		startValue = signalSamplingFreq[9];
		index = 9;
	}

	/**
	 * @see javax.swing.SpinnerModel#getNextValue()
	 */
	public Object getNextValue() {
		// On the last entry the current value is returned instead of the superclass result, and
		// the index does not move.
		if ((index +1) >= signalSamplingFreq.length)
			return super.getValue();
		index++;
		return super.getNextValue();
	}
	

	/**
	 * @see javax.swing.SpinnerModel#getPreviousValue()
	 */	
	public Object getPreviousValue() {
		if ((index - 1) < 0)
			return super.getValue();
		index--;

		return super.getPreviousValue();
	}

	public void resetValue() {
		super.setValue(startValue);
		index = Arrays.asList(signalSamplingFreq).indexOf(startValue);
	}
	
	/**
	 * The found entry is the same text as the argument, so this parses the argument; text not in
	 * the list leaves i at the array length and throws ArrayIndexOutOfBoundsException.
	 */
	public float getDoubleValue(String value) {
		int i = 0;
		for (;i < signalSamplingFreq.length;i++)
			if (signalSamplingFreq[i].equals(value)) 
				break;

		value = signalSamplingFreq[i];
		
		return Float.parseFloat(value);
	}
	
	/*
	 * Selects the list entry that exactly matches the given
	 * value. If no entry in the model list matches, return
	 * false, otherwise return true.
	 */
	public boolean setFloatValue(float freq) {
		boolean ret = false;
		int i;
		
		// Matching is by text, so the float must print exactly like an entry, e.g. 481.25f gives
		// "481.25".
		String freqText = freq + "";
		//Search the list for a match
		for (i = 0; i < signalSamplingFreq.length; i++) {
			String value = signalSamplingFreq[i];
			if (freqText.equals(value)) {
				index = i;
				super.setValue(value);
				ret = true;
				break;
			}
		}
		
		return ret;
	}


	public Object getValue() {
		return super.getValue();
	}

}

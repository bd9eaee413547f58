/*
 * Spinner number model built from float arguments whose getValue returns the base model's number
 * as a Float, narrowing a Double if that is what it holds; the other overrides just delegate.
 */
package com.ti.msp430.USS.Application;

import java.math.BigDecimal;

import javax.swing.SpinnerNumberModel;

public class FloatSpinnerModel extends SpinnerNumberModel {
	
	public FloatSpinnerModel(float value, float minimum, float maximum, float stepSize) {
		super(value, minimum, maximum, stepSize);
	}
	
	@Override
	public Object getValue() {
		Object tempObj = super.getValue();
		float floatToReturn;
		if ( tempObj instanceof Float )
			floatToReturn = ((Float)tempObj).floatValue();
		else
		{
			// Convert a Double value to float
			BigDecimal bigDouble = new BigDecimal(((Double)tempObj).doubleValue());
			// BigDecimal of the double keeps its exact binary value, and floatValue rounds that to
			// the nearest float, e.g. a Double 0.1 comes back as 0.1f.
			floatToReturn = bigDouble.floatValue();
		}
		return floatToReturn;
	}
	
	@Override
	public Object getNextValue() {
		return super.getNextValue();
	}
	
	@Override
	public Object getPreviousValue() {
		return super.getPreviousValue();
	}
	
	@Override
	public void setValue(Object newValue) {
		super.setValue(newValue);
	}

}

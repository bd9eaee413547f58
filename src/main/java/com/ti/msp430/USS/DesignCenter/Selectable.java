package com.ti.msp430.USS.DesignCenter;

/**
 * This interface handles the selection state of an element.
 *
 */

public interface Selectable 
{
/**
 * This method sets the element to selected.
 * @param s Boolean, if <code>true</code>, set element to selected. 
 */

	public void setSelected(boolean s);

/**
 * This method checks whether or not the element is selected.
 * @return Boolean, if <code>true</code>, element is selected.
 */


	public boolean getSelected();


}

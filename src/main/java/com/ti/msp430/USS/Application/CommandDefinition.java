/*
 * Plain holder for one command's ID, per-mode labels, hover texts, enable flags, numeric limits
 * and defaults, and a spinner interval.
 */
package com.ti.msp430.USS.Application;

class CommandDefinition {
	protected int cmdID;
	protected String waterLabel;
	protected String gasLabel;
	protected String waterHoverText;
	protected String gasHoverText;
	protected boolean waterEnabled;
	protected boolean gasEnabled;
	protected float gasMin;
	protected float gasMax;
	protected float gasDefault;
	protected float waterMin;
	protected float waterMax;
	protected float waterDefault;
	protected int spinnerInterval;
	
}

package com.ti.msp430.USS.DesignCenter;

/**
 * This provides an interface that anyone that wants to be on a Feature
 * event queue needs to implement.
 */
public interface FeatureEventListener {
	/**
	 * Each implementation receives one boolean flag per event.
	 */
	public void featureUpdate(boolean updated);
}

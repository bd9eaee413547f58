package com.ti.msp430.USS.HidEvents;

/*
 * This interface defines the events that the listener classes must implement
 * to handle events dispatched by USSADCQueue.
 */
public interface USSADCEventListener 
{
    /**
     * The event associated with this method is fired from USSADCQueue.
     * Usage: Process the data contained in this event.
     * @param evt A USSADCEvent holding captured ADC data.
     */
    public void USSADCEvent(USSADCEvent evt);

    /**
     * Used to tell GUI that the model of the data has changed, so tables can be redrawn.
     */
    public void USSADCEventUpdate();

    /**
     * Used to tell listener to Reset the plot.
     */
    public void resetADCPlot(int id, int startStop, int packetSize);

}

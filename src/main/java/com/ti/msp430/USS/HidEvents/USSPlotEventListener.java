package com.ti.msp430.USS.HidEvents;

/**
 * An event listener specifically for plotting events, with an extra
 * function that notifies the listener that the plotted dataset has been updated.
 */

public interface USSPlotEventListener 
{
    // Invoke on an event we are interested in
    public void USSPlotEvent(USSPlotEvent event);

    // this function will be called at the end of (possibly) multiple events to process them
    public void USSPlotEventUpdate();
}

package com.ti.msp430.USS.HidEvents;

/**
 *
 * @brief interface to be implemented by class that want to listen for Debug Events
 */
public interface USSDebugEventListener {

    /**
     * Fired when the listener needs to update its GUI components
     */
    public void USSDebugEventUpdate();
    /**
     * Receives the USSPlotEvent objects taken off USSDebugQueue, one call per event, in
     * registration order.
     */
    public void USSDebugEvent(USSPlotEvent e);
}

package com.ti.msp430.USS.HidEvents;

/**
 *
 * @brief interface to be implemented by class that want to listen for Config Events
 */
public interface USSConfigEventListener {

    /**
     * Fired when the listener needs to update its GUI components
     */
    public void USSConfigEventUpdate();
    /**
     * Called once for each event notifyListeners takes off USSConfigQueue, in registration order.
     */
    public void USSConfigEvent(USSConfigEvent e);
}

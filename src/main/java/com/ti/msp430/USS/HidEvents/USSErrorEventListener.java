package com.ti.msp430.USS.HidEvents;

/**
 *
 * @brief interface to be implemented by class that want to listen for error Events from the library
 */
public interface USSErrorEventListener {

    /**
     * Fired when the listener needs to update its GUI components
     */
    public void USSErrorEventUpdate();
    /**
     * Called once for each event notifyListeners takes off USSErrorQueue, in registration order.
     */
    public void USSErrorEvent(USSLibraryErrorEvent e);
}

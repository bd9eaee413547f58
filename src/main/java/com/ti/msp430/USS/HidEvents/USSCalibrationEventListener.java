package com.ti.msp430.USS.HidEvents;

/**
 *
 * @brief interface to be implemented by class that want to listen for Calibration Events
 */
public interface USSCalibrationEventListener {

    /**
     * Fired when the listener needs to update its GUI components
     */
    public void USSCalibrationEventUpdate();
    /**
     * Called once for each event notifyListeners takes off USSCalibrationQueue, in registration
     * order.
     */
    public void USSCalibrationEvent(USSCalibrationEvent e);
}

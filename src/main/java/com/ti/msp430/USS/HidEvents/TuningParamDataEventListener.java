package com.ti.msp430.USS.HidEvents;

public interface TuningParamDataEventListener {

    /**
     * Called once for each event that notifyListeners takes.
     */
    public void tuningParamDataEvent(TuningParamDataEvent evt);

    /**
     * Used to tell GUI that the model of the data has changed, so tables can be redrawn.
     */
    public void tuningParamDataUpdate();

}

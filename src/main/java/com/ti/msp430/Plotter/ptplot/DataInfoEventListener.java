package com.ti.msp430.Plotter.ptplot;

import java.util.EventListener;

/*
 * Receives the data cursor events of a Plot (on the event dispatch thread).
 */
public interface DataInfoEventListener extends EventListener {

    void dataInfoEvent(DataInfoEvent e);
}

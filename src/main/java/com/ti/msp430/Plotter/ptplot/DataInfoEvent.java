package com.ti.msp430.Plotter.ptplot;

import java.util.EventObject;

/*
 * Fired by the data cursor of a Plot; the source is the (not yet shown) Plot.MeasurementValues dialog.
 */
public class DataInfoEvent extends EventObject {

    private final PlotPoint point;

    DataInfoEvent(Plot.MeasurementValues source, PlotPoint point) {
        super(source);
        this.point = point;
    }

    /* The point under the cursor, or null when there is none. */
    public PlotPoint getPlotPoint() {
        return point;
    }
}

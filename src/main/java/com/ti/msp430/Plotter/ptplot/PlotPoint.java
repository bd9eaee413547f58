package com.ti.msp430.Plotter.ptplot;

/*
 * One point of a data set; connected means a line is drawn from the previous point.
 */
public class PlotPoint {

    public double x;
    public double y;
    volatile boolean connected;

    PlotPoint(double x, double y, boolean connected) {
        this.x = x;
        this.y = y;
        this.connected = connected;
    }

    public void setConnValue(boolean connected) {
        this.connected = connected;
    }

    public double getXValue() {
        return x;
    }

    public double getYValue() {
        return y;
    }
}

package com.ti.msp430.Plotter;

import com.ti.msp430.Plotter.ptplot.Plot;
import com.ti.msp430.Plotter.ptplot.PlotPoint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * A PlotWrapper with a legend on its right: the plotting panel the application's tabs use.
 */
public class GenericPlotter extends JPanel {

    private final PlotWrapper plotter;
    private final Plot plot;
    private final Legend legend = new Legend();
    private volatile String currentTitle = "";

    public GenericPlotter(String name, int capacity) {
        super(new BorderLayout());
        setName(name);
        plotter = new PlotWrapper(capacity);
        plot = plotter.graphArea.getPlot();
        add(plotter, BorderLayout.CENTER);
        add(legend, BorderLayout.EAST);
        legend.setVisible(false);
    }

    /* Shows the legend when asked; the two other options are never turned on by this program. */
    public void init(boolean showLegend, boolean option2, boolean option3) {
        if (showLegend && legend.getComponentCount() == 0) {
            legend.add(new JLabel("Legend"));
        }
        legend.setVisible(showLegend);
    }

    /* A size given by the owner is also the size its layout keeps. */
    public void setSize(Dimension d) {
        super.setSize(d);
        setPreferredSize(d);
    }

    public PlotWrapper getPlotter() {
        return plotter;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setCurrentTitle(String title) {
        currentTitle = title;
        plotter.setTitle(title);
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public void setTitleFont(String font) {
        plotter.setTitleFont(font);
    }

    public void setLabelFont(String font) {
        plotter.setLabelFont(font);
    }

    public void setRangeType(boolean xAuto, boolean yAuto) {
        plotter.setRangeType(xAuto, yAuto);
    }

    /*
     * Appends (x, y) to the named set, now, from any thread, joined to the previous point (setConnValue(false) on a
     * point breaks the line); the last four arguments are not used here (the Waveforms traces pass false and are lines).
     */
    public void addPoint(String set, double x, double y, boolean unused0, boolean unused1, boolean unused2, Object unused3) {
        plot.addPoint(set, x, y, true);
        if (legend.isVisible()) {
            legend.repaint();
        }
    }

    public Vector<PlotPoint> getPointVector(int set) {
        return plot.getPointVector(set);
    }

    public Vector<PlotPoint> getPointVector(String set) {
        return plot.getPointVector(set);
    }

    public void eraseTrace(int set) {
        plot.eraseTrace(set);
    }

    public void eraseAllTraces() {
        plot.eraseAllTraces();
    }

    /* Clears the data and keeps the formats; reset also forgets the manual ranges. */
    public void clearAllTraces(boolean reset) {
        plot.eraseAllTraces();
        plot.fullZoomOut(reset);
    }

    public void setXRange(double min, double max) {
        plotter.setXRange(min, max);
    }

    public void setYRange(double min, double max) {
        plotter.setYRange(min, max);
    }

    public void fullZoomOut(boolean reset) {
        plot.fullZoomOut(reset);
    }

    public int getNumDataSets() {
        return plot.getNumDataSets();
    }

    public void setNumSets(int n) {
        plot.setNumSets(n);
    }

    public void setColor(int set, Color c) {
        plot.setColor(set, c);
    }

    public void setVerticalGrid(boolean on) {
        plot.setVerticalGrid(on);
    }

    public void setHorizontalGrid(boolean on) {
        plot.setHorizontalGrid(on);
    }

    /* "Line" joins the points, "Points" marks them, "Impulses" draws a bar from zero to each. */
    public void setTypeOfGraph(String type) {
        plot.setConnected(type.equalsIgnoreCase("Line"));
        plot.setMarksStyle(type.equalsIgnoreCase("Points") ? "points" : "none");
        plot.setImpulses(type.equalsIgnoreCase("Impulses"));
    }

    public void setPersist(int points) {
        plot.setPersist(points);
    }

    /* The legend: the name of each set in its colour. */
    public class Legend extends JPanel {
        Legend() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setPreferredSize(new Dimension(90, 100));
        }

        public void hideLegend() {
            setVisible(false);
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            int y = 40;
            for (int i = 0; plot.getSetName(i) != null; i++, y += 18) {
                g.setColor(plot.getColor(i));
                g.fillRect(4, y - 9, 10, 10);
                g.drawString(plot.getSetName(i), 18, y);
            }
        }
    }
}

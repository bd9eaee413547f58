/*
 * Wraps one Plot for its owners: the plot sits in a borderless scroll pane that fills this panel,
 * and a title label sits on the plot's own north edge. Most methods forward straight to the plot,
 * and font specs are parsed with Font.decode on the way. graphArea exposes the plot's drawing
 * panel, and through its getPlot the Plot itself.
 */
package com.ti.msp430.Plotter;

import com.ti.msp430.Plotter.ptplot.Plot;
import com.ti.msp430.Plotter.ptplot.PlotPoint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/*
 * A Plot with its title on top, inside a JScrollPane (a direct child, so owners can set its scroll bars).
 */
public class PlotWrapper extends JPanel {

    /**
     * Public so owners can reach the drawing panel and, through getPlot, the underlying Plot.
     */
    public final Plot.PlotPanel graphArea;
    private final Plot plot;
    private final JLabel title = new JLabel(" ", SwingConstants.CENTER);
    private final JScrollPane scrollPane;

    public PlotWrapper(int capacity) {
        super(new BorderLayout());
        // capacity is the starting size of each data set's point vector, not a limit.
        plot = new Plot(capacity);
        graphArea = plot.getPlotPanel();
        // Font.decode reads a "name-STYLE-size" spec: here bold Helvetica at 15 points.
        title.setFont(Font.decode("helvetica-BOLD-15"));
        // Plot implements Scrollable, so it stretches to fill the viewport until its preferred
        // size is larger; then the scroll bars appear.
        scrollPane = new JScrollPane(plot);
        scrollPane.setBorder(null);
        // Goes into the north of Plot's BorderLayout, above the graph area and the left scale.
        plot.add(title, BorderLayout.NORTH); // part of the plot: screen captures start at the plot's corner
        add(scrollPane, BorderLayout.CENTER);
    }

    /* The title's background is this panel's. */
    public void setBackground(Color c) {
        super.setBackground(c);
        // JPanel's constructor already calls setBackground before the plot field is assigned, so
        // plot can still be null here.
        if (plot != null) {
            plot.setBackground(c);
        }
    }

    public void setViewPortSize(Dimension d) {
        // The viewport's preferred size sets how big this wrapper asks to be; revalidate re-runs
        // the layout.
        scrollPane.getViewport().setPreferredSize(d);
        revalidate();
    }

    public void setPlotArea(Dimension d) {
        // A plot area larger than the viewport makes the scroll pane scroll instead of shrinking
        // the plot.
        plot.setPreferredSize(d);
        revalidate();
    }

    public Plot.Scale getLeftScale() {
        return plot.getLeftScale();
    }

    public Plot.Scale getBottomScale() {
        return plot.getBottomScale();
    }

    public void setLeftScaleFormat(String format) {
        // "USER_DEFINED" switches the scale to time labels; any other value gives plain numbers.
        plot.getLeftScale().setScaleFormat(format);
    }

    public void setBottomScaleFormat(String format) {
        plot.getBottomScale().setScaleFormat(format);
    }

    public void setTitle(String s) {
        title.setText(s);
    }

    public void setTitleFont(String font) {
        title.setFont(Font.decode(font));
    }

    public void setLabelFont(String font) {
        // The same font is used for the tick and axis labels of both scales.
        plot.setLabelFont(Font.decode(font));
    }

    public void setXLabel(String s) {
        plot.setXLabel(s);
    }

    public void setYLabel(String s) {
        plot.setYLabel(s);
    }

    public void setMarksStyle(String style) {
        plot.setMarksStyle(style);
    }

    public void setImpulses() {
        // This only turns impulses on; setTypeOfGraph in GenericPlotter is what turns them off.
        plot.setImpulses(true);
    }

    public void setConnected(boolean c) {
        plot.setConnected(c);
    }

    public void setPlotForeground(Color c) {
        plot.setPlotForeground(c);
    }

    public void setPlotBackground(Color c) {
        plot.setPlotBackground(c);
    }

    public void setHorizontalGrid(boolean on) {
        plot.setHorizontalGrid(on);
    }

    public void setVerticalGrid(boolean on) {
        plot.setVerticalGrid(on);
    }

    public void setColor(int set, Color c) {
        plot.setColor(set, c);
    }

    public void setStrokes() {
        // Switches every set to its own stroke width and turns on anti-aliasing.
        plot.setStrokes();
    }

    public void setStrokeWidth(int set, float width) {
        plot.setStrokeWidth(set, width);
    }

    public void setNumSets(int n) {
        plot.setNumSets(n);
    }

    public Vector<PlotPoint> getPointVector(int set) {
        return plot.getPointVector(set);
    }

    public void eraseAllTraces() {
        plot.eraseAllTraces();
    }

    public void fullZoomOut(boolean reset) {
        plot.fullZoomOut(reset);
    }

    /* Auto-range of the x and y axes. */
    public void setRangeType(boolean xAuto, boolean yAuto) {
        // Auto-ranging matters only when fullZoomOut fits an axis to the data: an axis that is not
        // auto-ranged may start at its scale's manual minimum.
        plot.setXAutoRange(xAuto);
        plot.setYAutoRange(yAuto);
    }

    public void setXAutoRange(boolean auto) {
        plot.setXAutoRange(auto);
    }

    public void setYAutoRange(boolean auto) {
        plot.setYAutoRange(auto);
    }

    public void setXRange(double min, double max) {
        // Stores a manual range that the next fullZoomOut shows; the view does not change by
        // itself.
        plot.setXRange(min, max);
    }

    public void setManMinMaxX(double min, double max) {
        // Does the same as setXRange.
        plot.setXRange(min, max);
    }

    public void setYRange(double min, double max) {
        plot.setYRange(min, max);
    }

    public void setXBottom(double v) {
        // setXBottom and the three setters after it change the shown range at once without storing
        // a manual range, so the next fullZoomOut may replace them.
        plot.setXBottom(v);
    }

    public void setXTop(double v) {
        plot.setXTop(v);
    }

    public void setYBottom(double v) {
        plot.setYBottom(v);
    }

    public void setYTop(double v) {
        plot.setYTop(v);
    }

    public void setMeasureActive(boolean on) {
        // While measurement is on, moving or clicking the mouse over the graph area fires data
        // cursor events to the plot's listeners.
        plot.setMeasureActive(on);
    }

    public void ContinuousDataMode(boolean on) {
        // In continuous mode addPoint does not repaint, so the owner has to repaint, for instance
        // through setXBottom and setXTop.
        plot.setContinuousDataMode(on);
    }
}

/*
 * Tests GenericPlotter and its Plot. A trace's point vector is the same live object whether looked
 * up by name or by index. fullZoomOut fits the axes to the data unless a range was set. A mouse
 * move with measuring on sends a DataInfoEvent for the nearest point. Each test gets a new plotter
 * through the instance fields.
 */
package com.ti.msp430.Plotter.ptplot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.msp430.Plotter.GenericPlotter;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PlotTest {

    private final GenericPlotter g = new GenericPlotter("test", 10);
    private final Plot plot = g.getPlotter().graphArea.getPlot();

    @Test
    void nameAndIndexGiveTheSameLiveVector() {
        // An unknown trace name gives an empty vector here, not null; once A and B are added, B
        // has index 1.
        assertTrue(g.getPointVector("B").isEmpty());
        g.addPoint("A", 0, 1, true, false, false, null);
        g.addPoint("B", 0, 2, true, false, false, null);
        Vector<PlotPoint> b = g.getPointVector("B");
        assertSame(b, g.getPointVector(1));
        g.addPoint("B", 1, 3, true, false, false, null);
        assertEquals(3, g.getPlotter().getPointVector(1).get(1).y);
        assertEquals(2, b.size());
    }

    @Test
    void fullZoomOutFitsTheDataUnlessARangeIsSet() {
        g.addPoint("A", 2, -5, true, false, false, null);
        g.addPoint("A", 10, 5, true, false, false, null);
        g.fullZoomOut(false);
        assertEquals(2, plot.xMin);
        assertEquals(10, plot.xMax);
        // The x limits must equal the data's 2 and 10, while the y limits only have to lie within
        // one unit outside the data's -5 and 5.
        assertTrue(plot.yMin <= -5 && plot.yMin > -6 && plot.yMax >= 5 && plot.yMax < 6);
        g.setXRange(0, 20);
        g.fullZoomOut(false);
        // After setXRange(0, 20), the full zoom keeps the set maximum of 20 instead of the data's
        // 10.
        assertEquals(20, plot.xMax);
    }

    @Test
    void dataInfoEventCarriesTheNearestPoint() throws Exception {
        ArrayList<DataInfoEvent> events = new ArrayList<>();
        plot.addDataInfoEventListener(events::add);
        plot.setMeasureActive(true);
        g.addPoint("A", 0, 0, true, false, false, null);
        g.addPoint("A", 50, 50, true, false, false, null);
        g.addPoint("B", 53, 50, true, false, false, null);
        g.setXRange(0, 100);
        g.setYRange(0, 100);
        g.fullZoomOut(false);
        Plot.PlotPanel area = g.getPlotter().graphArea;
        SwingUtilities.invokeAndWait(() -> {
            // A 101 by 101 area with both ranges from 0 to 100 gives about one pixel per unit, so
            // the mouse at 51, 52 lies nearer A's point at 50, 50 than B's at 53, 50.
            area.setSize(101, 101);
            area.mouseMoved(new MouseEvent(area, MouseEvent.MOUSE_MOVED, 0, 0, 51, 52, 0, false));
        });
        assertEquals(1, events.size());
        assertSame(g.getPointVector("A").get(1), events.get(0).getPlotPoint());
        Plot.MeasurementValues mv = (Plot.MeasurementValues) events.get(0).getSource();
        // The event's source is a MeasurementValues window that is not displayable yet; it is
        // disposed so the test leaves no window behind.
        assertFalse(mv.isDisplayable());
        mv.dispose();
    }
}

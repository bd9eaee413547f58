/*
 * Exercises the Waveforms tab against the live stream. It covers Start and Stop, trace colours and
 * units, the graph options dialog, logging to a chosen folder, log rows under a comma locale, and
 * y-range recovery after a peak. Plots are indexed as 0 delta TOF, 1 absolute TOF, 2 flow rate.
 * Drawn pixels are counted by painting a plot's graph area into an image, and axis ranges are read
 * from Plot fields by reflection. Tests that change options set them back at the end, since all
 * tests share one program.
 */
package com.ti.msp430.USS.Application;

import static com.ti.msp430.USS.Application.TestApp.button;
import static com.ti.msp430.USS.Application.TestApp.find;
import static com.ti.msp430.USS.Application.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.msp430.Plotter.GenericPlotter;
import com.ti.msp430.Plotter.ptplot.Plot;
import com.ti.msp430.Plotter.ptplot.PlotPoint;
import com.ti.msp430.USS.HidEvents.USSConfigEvent;
import com.ti.msp430.USS.HidEvents.USSConfigEventLogger;
import com.ti.msp430.USS.HidEvents.USSPlotEvent;
import com.ti.msp430.USS.HidEvents.USSPlotEventLogger;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.function.IntPredicate;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WaveformPanelTest {

    // red or blue, also where a thin line covers part of a pixel or a mean trace is drawn over it; not a mean trace alone
    private static final IntPredicate RED = c -> (c >> 16 & 255) > 190 && (c >> 16 & 255) - (c >> 8 & 255) > 80 && (c >> 16 & 255) - (c & 255) > 80;
    /**
     * BLUE mirrors RED: the blue channel is above 190 and more than 80 above both red and green,
     * so pure blue passes and a grey such as 0x808080 fails both.
     */
    private static final IntPredicate BLUE = c -> (c & 255) > 190 && (c & 255) - (c >> 16 & 255) > 80 && (c & 255) - (c >> 8 & 255) > 80;

    /** The Waveforms tab, shown, and its plots: delta TOF, absolute TOF, flow rate. */
    private static List<GenericPlotter> plots(WaveformPanel w) throws Exception {
        // Selecting the tab gives the plots a size; drawn() creates an image of the graph area's
        // size, which must not be zero.
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) w.getParent()).setSelectedComponent(w));
        return find(w, GenericPlotter.class);
    }

    private static void click(Container c, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> button(c, text).doClick());
    }

    /** How many pixels of the graph area, drawn now, have the colour. */
    private static int drawn(GenericPlotter p, IntPredicate colour) throws Exception {
        JComponent area = p.getPlotter().graphArea;
        // getRGB returns each pixel as 0xAARRGGBB; the colour tests use only the low 24 bits.
        BufferedImage image = new BufferedImage(area.getWidth(), area.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Painting into an off-screen image counts what would be drawn now, independent of the
        // screen.
        SwingUtilities.invokeAndWait(() -> area.paint(image.getGraphics()));
        return (int) Arrays.stream(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()))
                .filter(colour).count();
    }

    /** The shown range of an axis, "x" or "y": {min, max}. */
    private static double[] range(GenericPlotter p, String axis) {
        try {
            // The field names are built from the axis, for example "x" gives xMin and xMax.
            Field min = Plot.class.getDeclaredField(axis + "Min"), max = Plot.class.getDeclaredField(axis + "Max");
            min.setAccessible(true);
            max.setAccessible(true);
            return new double[] {min.getDouble(p.getPlotter().graphArea.getPlot()), max.getDouble(p.getPlotter().graphArea.getPlot())};
        } catch (ReflectiveOperationException e) {
            // Reflection errors become unchecked, so the helper can be called inside waitFor
            // lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** The showing window of the type; for Window itself, the one with a file chooser. */
    private static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            // For Window.class, only a window holding a JFileChooser qualifies, which picks the
            // folder chooser out of the other showing windows.
            if (type.isInstance(w) && w.isShowing() && (type != Window.class || !find(w, JFileChooser.class).isEmpty())) {
                return type.cast(w);
            }
        }
        return null;
    }

    @Test
    void startPlotsTheStreamLiveAndStopEndsIt() throws Exception {
        WaveformPanel w = TestApp.app().getWaveformPanel();
        List<GenericPlotter> p = plots(w);
        // Baseline counts, since the shared program may already hold points from earlier tests.
        int ups = p.get(1).getPointVector("UPS").size(), flow = p.get(2).getPointVector("FLOW_RATE").size();
        click(w, "Start");
        // Waits for more than three new points on both traces, the UPS legend label and non-empty
        // mean traces on two plots.
        waitFor(() -> p.get(1).getPointVector("UPS").size() > ups + 3 && p.get(2).getPointVector("FLOW_RATE").size() > flow + 3
                && find(w, JLabel.class).stream().anyMatch(l -> l.getText().startsWith("<html><strong>UPS</strong> (Red)"))
                && !p.get(0).getPointVector("Mean").isEmpty() && !p.get(1).getPointVector("DNS_MEAN").isEmpty());
        // seconds shown as ps and us; up red, down blue; each trace drawn with its mean trace
        double delta = p.get(0).getPointVector("DELTA_TOF").lastElement().y, up = p.get(1).getPointVector("UPS").lastElement().y;
        // Range checks for the units: delta between 1 and 1e5 in magnitude as ps, upstream between
        // 10 and 1000 as us.
        assertTrue(Math.abs(delta) > 1 && Math.abs(delta) < 1e5 && up > 10 && up < 1000, delta + " ps, " + up + " us");
        // Index 0 and "UPS" return the same Vector, so UPS is trace 0, the one drawn red.
        assertTrue(p.get(1).getPointVector(0) == p.get(1).getPointVector("UPS"));
        assertEquals(Color.RED, p.get(1).getPlotter().graphArea.getPlot().getColor(0));
        assertEquals(Color.BLUE, p.get(1).getPlotter().graphArea.getPlot().getColor(1));
        // up and down can lie within a pixel (blue drawn over red), so the red of the absolute plot is not counted
        int[] px = {drawn(p.get(0), RED), drawn(p.get(1), BLUE), drawn(p.get(2), BLUE)};
        // Each plot must show more than 20 pixels of its colour.
        assertTrue(px[0] > 20 && px[1] > 20 && px[2] > 20, Arrays.toString(px));
        click(w, "Stop");
        // 300 ms lets frames already in flight land; the count must then stay the same over the
        // next 1.2 s.
        Thread.sleep(300);
        int n = p.get(0).getPointVector("DELTA_TOF").size();
        Thread.sleep(1200);
        assertEquals(n, p.get(0).getPointVector("DELTA_TOF").size());
    }

    @Test
    void graphOptionsApplyToThePlots() throws Exception {
        WaveformPanel w = TestApp.app().getWaveformPanel();
        List<GenericPlotter> p = plots(w);
        // The test reads these same Vectors later, expecting them to grow as points arrive.
        Vector<PlotPoint> flow = p.get(2).getPointVector("FLOW_RATE"), delta = p.get(0).getPointVector("DELTA_TOF");
        click(w, "Start");
        // invokeLater, not invokeAndWait, so the test thread stays free to find and drive the
        // dialog.
        SwingUtilities.invokeLater(WaveformOptions::showOptions);
        waitFor(() -> showing(WaveformOptions.class) != null);
        WaveformOptions d = showing(WaveformOptions.class);
        // By that order, indexes 2 and 3 are the delta bounds, 6 the sample count and 7 the
        // minutes.
        List<JSpinner> s = find(d, JSpinner.class); // abs, delta, flow bounds; samples; minutes
        SwingUtilities.invokeAndWait(() -> {
            button(d, "Use Custom Delta TOF Bounds").doClick();
            s.get(2).setValue(-1234.0);
            s.get(3).setValue(4321.0);
            s.get(6).setValue(5);
            s.get(7).setValue(0.1);
            // Delta mean plotting was on, so this click turns it off, which the empty delta mean
            // trace confirms.
            button(d, "Plot Delta ToF Mean").doClick();
            button(d, "OK").doClick();
        });
        int means = p.get(2).getPointVector("Mean").size();
        // 0.1 minutes shown of more than 7 s recorded, between the custom delta bounds
        waitFor(() -> delta.lastElement().x - delta.firstElement().x > 7 && p.get(2).getPointVector("Mean").size() > means + 1);
        // 0.1 minutes is 6 s, and 6.01 allows for rounding in the shown range.
        waitFor(() -> range(p.get(0), "x")[1] - range(p.get(0), "x")[0] <= 6.01 && range(p.get(0), "y")[0] == -1234.0);
        assertEquals(4321.0, range(p.get(0), "y")[1]);
        assertTrue(p.get(0).getPointVector("Mean").isEmpty());
        // the flow mean trace is the mean of the last 5 samples
        PlotPoint mean = p.get(2).getPointVector("Mean").lastElement();
        int end = 0;
        // Finds the flow point with the same x as the newest mean point.
        while (flow.get(end).x != mean.x) {
            end++;
        }
        double[] sums = new double[2];
        // k = 0 averages the five points ending at that index and k = 1 the five ending one
        // before; for end = 10 these are points 6 to 10 and 5 to 9, and either may match.
        for (int k = 0; k < 2; k++) {
            for (int i = end - k - 4; i <= end - k; i++) {
                sums[k] += flow.get(i).y / 5;
            }
        }
        assertTrue(Math.abs(sums[0] - mean.y) < 1e-6 || Math.abs(sums[1] - mean.y) < 1e-6, mean.y + " vs " + sums[0]);
        click(w, "Stop");
        // Puts the options back: custom delta bounds off, 100 samples, 5 minutes and the delta
        // mean on.
        w.disableCustomBounds(1);
        w.setNumberSamplesStats(100);
        w.setNumMinutesToDisplay(5.0);
        w.setPlotDeltaTOFMean(true);
    }

    @Test
    void loggingWritesTheDataLogInTheChosenFolder() throws Exception {
        Application app = TestApp.app();
        WaveformPanel w = app.getWaveformPanel();
        String oldPath = Application.getLogPath();
        File dir = Files.createTempDirectory("uss-logs").toFile();
        // invokeLater again, so the test thread can find the dialog and the chooser it opens.
        SwingUtilities.invokeLater(CommSettingsDialog::new);
        waitFor(() -> showing(CommSettingsDialog.class) != null);
        CommSettingsDialog d = showing(CommSettingsDialog.class);
        SwingUtilities.invokeLater(() -> button(d, " Select Log Location ").doClick());
        // This picks the window holding the folder chooser, not the settings dialog.
        waitFor(() -> showing(Window.class) != null);
        JFileChooser chooser = find(showing(Window.class), JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(dir);
            chooser.approveSelection();
        });
        // The first click turns recording on, which isRecording confirms.
        click(d, "Automatically Log Data");
        assertTrue(app.isRecording());
        click(w, "Start");
        File logs = new File(dir, "logs/Data Logs");
        // Waits for exactly one log file under logs/Data Logs that has grown beyond 200 bytes.
        waitFor(() -> logs.list() != null && logs.list().length == 1 && new File(logs, logs.list()[0]).length() > 200);
        click(w, "Stop");
        // The second click turns recording off before the dialog is closed and the old log path is
        // restored.
        click(d, "Automatically Log Data");
        click(d, "OK");
        Application.setLogPath(oldPath);
        assertFalse(app.isRecording());
        List<String> rows = Files.readAllLines(new File(logs, logs.list()[0]).toPath());
        assertEquals("TimeStamp(ms), Command ID, Data", rows.get(0));
        // Each data row is a timestamp, one of four measurement names and a number.
        assertTrue(rows.get(1).matches("\\d+, (Delta TOF|Absolute TOF UPS|Absolute TOF DNS|Volume Flow Rate), [-0-9.]+"), rows.get(1));
    }

    @Test
    void logRowsKeepTheirDecimalPointUnderACommaLocale() {
        USSPlotEvent plot = new USSPlotEvent();
        plot.id = 0xB0;
        plot.data = 1.5e-9;
        USSConfigEvent config = new USSConfigEvent();
        config.id = 0x80;
        config.data = 1000.5f;
        Locale old = Locale.getDefault(Locale.Category.FORMAT);
        // Germany's decimal separator is a comma, so a number formatted with the default locale
        // would print as 1000,500000 instead of 1000.500000.
        Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY);
        try {
            String row = new USSPlotEventLogger().dataString(plot);
            // 1.5e-9 printed with 20 decimals gives 0.00000000150000000000.
            assertTrue(row.matches("\\d+, Delta TOF, 0\\.00000000150000000000"), row);
            row = new USSConfigEventLogger().dataString(config);
            assertTrue(row.matches("\\d+, [^,]+, 0, 1000\\.500000"), row);
        } finally {
            // Restored in finally, so a failure does not leave later tests formatting with a
            // comma.
            Locale.setDefault(Locale.Category.FORMAT, old);
        }
    }

    @Test
    void resetFindsTheFlowBoundsWithTheDeltaMeanOff() throws Exception {
        WaveformPanel w = TestApp.app().getWaveformPanel();
        List<GenericPlotter> p = plots(w);
        w.setPlotDeltaTOFMean(false); // its mean trace stays empty
        click(w, "Start");
        // Waits for a few flow points and the flow mean before stopping.
        waitFor(() -> p.get(2).getPointVector("FLOW_RATE").size() > 3 && !p.get(2).getPointVector("Mean").isEmpty());
        click(w, "Stop");
        Thread.sleep(300);
        w.checkYRanges(179, 1e9); // a flow peak recorded once, no longer among the points shown
        // Setting the minutes and rezooming make the plot recompute its range from the points
        // shown.
        w.setNumMinutesToDisplay(5.0); // finds the extrema again from the points shown
        w.rezoomGraphs(5.0);
        double top = range(p.get(2), "y")[1], flow = Math.abs(p.get(2).getPointVector("FLOW_RATE").lastElement().y);
        // The top must be at least the last flow magnitude and below ten times it plus one, so the
        // 1e9 peak no longer sets the range.
        assertTrue(top >= flow && top < 10 * flow + 1, top + " for " + flow);
        // The delta mean is turned back on for later tests.
        w.setPlotDeltaTOFMean(true);
    }
}

/*
 * Checks the debug tab. Frames produced by a TargetSimulator in test mode must reach the four
 * debug plots and the waveform temp file. Clear must empty the plots, a malformed mode string must
 * end the simulator, and the statistics label must cover only the last N samples.
 */
package com.ti.msp430.USS.Application;

import static com.ti.msp430.USS.Application.TestApp.button;
import static com.ti.msp430.USS.Application.TestApp.find;
import static com.ti.msp430.USS.Application.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.msp430.Plotter.GenericPlotter;
import com.ti.msp430.USS.HidEvents.TargetSimulator;
import com.ti.msp430.USS.HidEvents.USSPlotEvent;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DebugPanelTest {

    @Test
    void testModeFramesReachTheirDebugPlots() throws Exception {
        Application app = TestApp.app();
        DebugPanel panel = app.getDebugPanel();
        List<GenericPlotter> plots = find(panel, GenericPlotter.class);
        // Clearing first makes each plot's first point come from this run.
        SwingUtilities.invokeAndWait(() -> button(panel, "Clear").doClick());
        // As -test_mode 97-1A starts it: B7 frames with 10, 15, 20, 25 for plot bytes 1-4, through the parser
        Thread simulator = new Thread(new TargetSimulator(app, "97-1A"));
        simulator.start();
        // join waits until the simulator has sent its frames; plotting can still lag behind, hence
        // the waitFor per plot.
        simulator.join();
        for (int p = 0; p < 4; p++) {
            GenericPlotter plot = plots.get(p);
            waitFor(() -> plot.getPointVector(0).size() == 1);
            // Plot p is expected to get 10 + 5p: 10, 15, 20 and 25 for plots 0 to 3.
            assertEquals(10.0 + 5 * p, plot.getPointVector(0).get(0).y);
        }
        // the file Save Waveforms copies
        assertTrue(Files.readString(app.getTempFile().toPath()).contains("Adv. Debug (3), 20.0"));
        // Clearing again must also empty the plots, checked on the third one.
        SwingUtilities.invokeAndWait(() -> button(panel, "Clear").doClick());
        assertTrue(plots.get(2).getPointVector(0).isEmpty());
        // a mistyped mode ends the simulator
        assertTimeoutPreemptively(Duration.ofSeconds(5), new TargetSimulator(app, "97-3A")::run);
    }

    @Test
    void statsCoverTheLastSamplesOnly() throws Exception {
        DebugWaveformPanel plot = find(TestApp.app().getDebugPanel(), DebugWaveformPanel.class).get(0);
        // The whole feed runs on the event thread with the statistics window set to two samples.
        SwingUtilities.invokeAndWait(() -> {
            plot.clearAllTraces();
            plot.setNumSamplesForStats(2);
            // The first value, 100, is far off, so a mean over all five (112 / 5 = 22.4) would
            // differ clearly from the mean of the last two.
            double[] data = {100, 4, 2, 4, 2};
            for (int i = 0; i < data.length; i++) {
                USSPlotEvent e = new USSPlotEvent();
                e.plotterID = 1;
                e.data = data[i];
                e.time = 1000 * i;
                plot.USSDebugEvent(e);
            }
            // The test expects the label still to show the two-sample figures after the window is
            // widened to 100.
            plot.setNumSamplesForStats(100);
        });
        // the last two samples, 4 and 2, in either order
        String stats = find(plot, JLabel.class).stream().map(JLabel::getText).filter(t -> t.contains("Mean")).findFirst().get();
        // For 4 and 2 the mean is 3, the deviations are ±1, so the population σ is 1.00.
        assertEquals("<html><strong>Mean</strong>= 3.00 \t<strong>Min</strong>= 2.00 \t<strong>Max</strong>= 4.00 \t<strong>\u03C3</strong> = 1.00 </html>", stats);
        SwingUtilities.invokeAndWait(plot::clearAllTraces);
    }
}

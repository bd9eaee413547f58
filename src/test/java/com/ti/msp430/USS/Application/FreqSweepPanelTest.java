/*
 * Runs frequency sweeps from the sweep panel against the connected board: a plain three-capture
 * sweep, one the board refuses at its second step, one stopped by the user, and one stopped while
 * disconnected. The sweep helper sets F1 and the sweep spinners and picks a CSV file through the
 * log-location chooser. It optionally stops and reconnects, then checks that F1 came back without
 * an Update result dialog, and returns the distinct frequencies found in the file. It puts F1 and
 * the sweep spinners back afterwards, so each test starts from the same settings.
 */
package com.ti.msp430.USS.Application;

import static com.ti.msp430.USS.Application.TestApp.button;
import static com.ti.msp430.USS.Application.TestApp.find;
import static com.ti.msp430.USS.Application.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ti.msp430.USS.HidEvents.USSConfigQueue;

import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class FreqSweepPanelTest {

    /**
     * Unlike TestApp.dialog, this matches a title by its start rather than the whole title.
     */
    private static JDialog dialog(String titleStart) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith(titleStart)) {
                return (JDialog) w;
            }
        }
        return null;
    }

    /**
     * Sweeps 3 captures (or 200, stopped after two steps, with the board disconnected first if lost
     * and connected again once F1 is back) of 12 kHz from F1 into a CSV file;
     * returns the distinct frequencies of its rows.
     */
    private static List<String> sweep(float f1, boolean stop, boolean lost) throws Exception {
        Application app = TestApp.app();
        FreqSweepPanel panel = app.getFreqSweepPanel();
        JSpinner f1Spinner = (JSpinner) app.getConfigPanel().getCompForCmdId(155);
        // The order of find's results is relied on: index 0 is the capture count, index 1 the step
        // size.
        List<JSpinner> spinners = find(panel, JSpinner.class); // captures, step size
        // These values are saved so the helper can put them back at the end.
        Object steps = spinners.get(0).getValue(), size = spinners.get(1).getValue(), old = f1Spinner.getValue();
        File csv = new File(Files.createTempDirectory("sweep").toFile(), "sweep.csv");
        SwingUtilities.invokeAndWait(() -> {
            f1Spinner.setValue(f1);
            // 200 captures keep the sweep running long enough to be stopped after two steps.
            spinners.get(0).setValue(stop ? 200 : 3);
            spinners.get(1).setValue(12);
        });
        waitFor(() -> button(panel, "Frequency Sweep").isEnabled());
        SwingUtilities.invokeAndWait(() -> button(panel, "Frequency Sweep").doClick());
        waitFor(() -> dialog("Choose Log Location") != null);
        USSFileChooser chooser = find(dialog("Choose Log Location"), USSFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(csv);
            chooser.approveSelection();
        });
        // a new sweep can start once this one has restored F1
        List<Boolean> restored = new ArrayList<>();
        // Records F1's enabled state each time the sweep button's enabled property changes; the
        // later check expects exactly one change, with F1 already enabled.
        PropertyChangeListener enabled = e -> restored.add(f1Spinner.isEnabled());
        button(panel, "Frequency Sweep").addPropertyChangeListener("enabled", enabled);
        if (stop) {
            // After two 12 kHz steps F1 is at least the start plus 24, for example 1024 from 1000.
            waitFor(() -> (Float) f1Spinner.getValue() >= f1 + 24);
            if (lost) {
                SwingUtilities.invokeAndWait(app::HidDisconnect);
            }
            SwingUtilities.invokeAndWait(() -> button(panel, "Stop Sweep").doClick());
            if (lost) {
                // F1 is unboxed and compared with the start value; the board is reconnected only
                // once it is back.
                waitFor(() -> f1 == (Float) f1Spinner.getValue());
                SwingUtilities.invokeAndWait(app::HidConnect);
            }
        }
        waitFor(() -> button(panel, "Frequency Sweep").isEnabled());
        button(panel, "Frequency Sweep").removePropertyChangeListener("enabled", enabled);
        assertEquals(List.of(true), restored);
        Thread.sleep(300); // the board's last answers
        waitFor(USSConfigQueue::isEmpty);
        assertEquals(f1, f1Spinner.getValue()); // the Configuration tab (the board's echo) is back at the start
        assertNull(dialog("Configuration Update")); // and the restore brought no result message
        SwingUtilities.invokeAndWait(() -> {
            f1Spinner.setValue(old);
            spinners.get(0).setValue(steps);
            spinners.get(1).setValue(size);
        });
        // Skips the header row and keeps the text after each row's last ", ", which the tests read
        // as the frequency; distinct collapses repeated rows for one frequency.
        return Files.readAllLines(csv.toPath()).stream().skip(1).map(r -> r.substring(r.lastIndexOf(", ") + 2))
                .distinct().collect(Collectors.toList());
    }

    @Test
    void sweepStepsF1AndWritesEachCapture() throws Exception {
        // Three captures with 12 kHz steps from 1000 give 1000, 1012 and 1024.
        assertEquals(List.of("1000.00", "1012.00", "1024.00"), sweep(1000f, false, false));
    }

    @Test
    void sweepStopsOnAStepTheBoardRefuses() throws Exception {
        ConfigPanel config = TestApp.app().getConfigPanel();
        // Half the 0x88 value, rounded; for example, with 3600 the sweep starts at 1794 and its
        // second step, 1806, is above 1800, so only the start frequency is logged.
        float half = Math.round((Float) config.getSourceData(config.getCompForCmdId(0x88)) / 2);
        // the second step is above half the sampling frequency: the board answers 0x9D with an error
        assertEquals(List.of(String.format("%.2f", half - 6)), sweep(half - 6, false, false));
        // The refusal is shown in its own dialog, which is closed here so it does not stay open
        // for later tests.
        waitFor(() -> dialog("Frequency Sweep Error") != null);
        SwingUtilities.invokeAndWait(() -> dialog("Frequency Sweep Error").dispose());
    }

    @Test
    void stopSweepRestoresTheStartFrequency() throws Exception {
        // The stopped sweep still logged its start frequency first.
        assertEquals("1000.00", sweep(1000f, true, false).get(0));
    }

    @Test
    void aSweepStoppedWhileDisconnectedEndsOnConnect() throws Exception {
        assertEquals("1000.00", sweep(1000f, true, true).get(0));
    }
}

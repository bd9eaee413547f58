/*
 * Tests CalibrationPanel with two calibration ranges. Writing them to the target and reading them
 * back shows the same values. Saving and loading the configuration undoes later edits. A
 * calibration log row keeps dots and commas under a German number locale. twoRanges builds the
 * shared setup on the event thread, and CodeGenManagerTest reuses it too.
 */
package com.ti.msp430.USS.Application;

import static com.ti.msp430.USS.Application.TestApp.app;
import static com.ti.msp430.USS.Application.TestApp.button;
import static com.ti.msp430.USS.Application.TestApp.find;
import static com.ti.msp430.USS.Application.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.msp430.USS.Calibration.CalibPoint;
import com.ti.msp430.USS.Calibration.RangeParameters;
import com.ti.msp430.USS.HidEvents.USSCalibrationEvent;
import com.ti.msp430.USS.HidEvents.USSCalibrationEventListener;
import com.ti.msp430.USS.HidEvents.USSCalibrationQueue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CalibrationPanelTest {

    /** Two ranges of three points each; range 2 starts at 50. */
    static CalibrationPanel twoRanges(Application app) throws Exception {
        CalibrationPanel panel = app.getCalibrationPanel();
        SwingUtilities.invokeAndWait(() -> {
            // The range selector is set to 2 and updatePanel is called first, so getRangeParam(1)
            // exists for the loop.
            app.getConfigPanel().setRangeSelectorValue(2);
            panel.updatePanel();
            for (int r = 0; r < 2; r++) {
                RangeParameters range = panel.getRangeParam(r);
                // Range 0 starts at 0 and range 1 at 50. Point i of range r has mean 10 + 50r +
                // 10i, so range 0 has 10, 20, 30 and range 1 has 60, 70, 80.
                range.setFlowMin(50 * r);
                range.setCalibPoints(3);
                range.setErrorThreshold(1 + r);
                for (int i = 0; i < 3; i++) {
                    range.getCalibPt(i).setMeanVFR(10 + 50 * r + 10 * i);
                    // The expected value is (1 + r) times the mean plus 2, with 1 more on the
                    // middle point, so the points do not lie on one line. Range 0 expects 12, 23,
                    // 32 and range 1 expects 122, 143, 162.
                    range.getCalibPt(i).setExpectedVFR((1 + r) * (10 + 50 * r + 10 * i) + 2 + (i == 1 ? 1 : 0));
                }
                // Constants are computed after each range's points are set; the read-back test
                // compares the slope and offset they give.
                range.calculateConstants();
            }
        });
        return panel;
    }

    @Test
    void writeThenReadGivesBackTheRanges() throws Exception {
        Application app = app();
        CalibrationPanel panel = twoRanges(app);
        AtomicInteger acks = new AtomicInteger();
        USSCalibrationEventListener ackCounter = new USSCalibrationEventListener() {
            public void USSCalibrationEventUpdate() {}
            public void USSCalibrationEvent(USSCalibrationEvent e) {
                // Only 0xD3 events are counted. The listener is removed once four arrive, so later
                // tests do not count into it.
                if (e.id == 0xD3) acks.incrementAndGet();
            }
        };
        USSCalibrationQueue.addListener(ackCounter);
        waitFor(() -> button(panel, "Write to Target").isEnabled());
        SwingUtilities.invokeAndWait(() -> button(panel, "Write to Target").doClick());
        waitFor(() -> acks.get() == 4); // table header, maximum flow, two ranges
        USSCalibrationQueue.removeListener(ackCounter);

        // invokeLater, because the dialog opened by the read would block invokeAndWait. Seven text
        // fields are waited for: one maximum flow, plus three values for each of the two ranges.
        SwingUtilities.invokeLater(() -> button(panel, "Read from Target").doClick());
        waitFor(() -> TestApp.showing(McuCalibrationConfigPanel.class) != null
                && find(TestApp.showing(McuCalibrationConfigPanel.class), JFormattedTextField.class).size() == 7);
        Window dialog = TestApp.showing(McuCalibrationConfigPanel.class);
        List<String> shown = new ArrayList<String>();
        for (JFormattedTextField f : find(dialog, JFormattedTextField.class)) {
            shown.add(f.getText());
        }
        List<String> expected = new ArrayList<String>();
        // The expected texts follow the dialog's field order: maximum flow with no decimals, then
        // flow minimum, slope and offset of each range with four decimals. Slope and offset are
        // rounded through float first.
        expected.add(String.format("%.0f", panel.getMaxFlowVFR()));
        for (int r = 0; r < 2; r++) {
            RangeParameters range = panel.getRangeParam(r);
            expected.add(String.format("%.4f", range.getFlowMin()));
            expected.add(String.format("%.4f", (float) range.getSlope()));
            expected.add(String.format("%.4f", (float) range.getOffset()));
        }
        assertEquals(expected, shown);
        SwingUtilities.invokeAndWait(() -> button(dialog, "OK").doClick());
    }

    @Test
    void saveLoadRoundTrip() throws Exception {
        Application app = app();
        CalibrationPanel panel = twoRanges(app);
        SwingUtilities.invokeAndWait(() -> {
            // Save, edits and load all run in one event-thread call. Between save and load, the
            // edits change a flow minimum, a mean value and range 0's point count, and the asserts
            // check that each returns to twoRanges' values.
            panel.saveConfig(true);
            panel.getRangeParam(1).setFlowMin(70);
            panel.getRangeParam(1).getCalibPt(2).setMeanVFR(1);
            panel.getRangeParam(0).setCalibPoints(2);
            panel.loadConfig(true);
        });
        assertEquals(2, panel.getRangeParamSize());
        for (int r = 0; r < 2; r++) {
            RangeParameters range = panel.getRangeParam(r);
            assertEquals(50 * r, range.getFlowMin());
            assertEquals(1 + r, range.getErrorThreshold());
            assertEquals(3, range.getCalibPoints());
            for (int i = 0; i < 3; i++) {
                CalibPoint pt = range.getCalibPt(i);
                assertEquals(10 + 50 * r + 10 * i, pt.getMeanVFR());
                assertEquals((1 + r) * (10 + 50 * r + 10 * i) + 2 + (i == 1 ? 1 : 0), pt.getExpectedVFR());
                // Each point must also be marked calibrated after the load.
                assertTrue(pt.isCalibrated());
            }
        }
    }

    @Test
    void calibrationLogRowKeepsItsColumnsUnderACommaLocale() {
        USSCalibrationEvent e = new USSCalibrationEvent();
        e.id = 0xD2;
        e.range = 1;
        e.alphaMin = 1.5e-9;
        e.slope = 2.5;
        e.offset = 0.5;
        Locale old = Locale.getDefault(Locale.Category.FORMAT);
        // The German format locale uses decimal commas, yet the row must keep dots and e notation.
        // The old locale is restored in finally so other tests keep it.
        Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY);
        try {
            String row = USSCalibrationEvent.logger.dataString(e);
            // The first column may be any number; the remaining columns must match exactly.
            assertTrue(row.matches("\\d+, CALIBRATION LINEAR CONSTANTS, 0\\.000000, 1, 1\\.5e-9, 2\\.5000, 0\\.5000"), row);
        } finally {
            Locale.setDefault(Locale.Category.FORMAT, old);
        }
    }
}

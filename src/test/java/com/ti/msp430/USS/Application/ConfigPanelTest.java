/*
 * Drives the Configuration tab of the running program through Swing. It checks that Update reports
 * the board's answer, that save followed by load brings every parameter back, and that a saved
 * file with no target section still parses. It also checks that F1's spinner stays at its maximum
 * on an up-arrow, and that switching between gas and water mode changes labels, maxima and
 * defaults. Each test gets the shared program from TestApp.app() and changes components on the
 * event thread with invokeAndWait, so Swing state is only touched there.
 */
package com.ti.msp430.USS.Application;

import static com.ti.msp430.USS.Application.TestApp.button;
import static com.ti.msp430.USS.Application.TestApp.dialog;
import static com.ti.msp430.USS.Application.TestApp.find;
import static com.ti.msp430.USS.Application.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.msp430.USS.HidEvents.USSApplicationError;
import com.ti.msp430.USS.HidEvents.USSConfigQueue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ConfigPanelTest {

    /** Clicks Update and returns the text of the result dialog the board's 0x9D answer brings up. */
    private static String update(ConfigPanel panel) throws Exception {
        // The button is clicked only once it is enabled; waitFor fails the test if that takes more
        // than about ten seconds.
        waitFor(() -> button(panel, "Update Configuration").isEnabled());
        SwingUtilities.invokeAndWait(() -> button(panel, "Update Configuration").doClick());
        waitFor(() -> dialog("Configuration Update") != null);
        JDialog dialog = dialog("Configuration Update");
        // The result text is read from the dialog's JOptionPane, whose message the cast expects to
        // be a String.
        String text = (String) find(dialog, JOptionPane.class).get(0).getMessage();
        // Disposing here means the next lookup of "Configuration Update" cannot find this dialog
        // still showing.
        SwingUtilities.invokeAndWait(dialog::dispose);
        // Waiting for an empty USSConfigQueue keeps the next call, or the next test, from
        // overlapping commands still queued from this one.
        waitFor(USSConfigQueue::isEmpty);
        return text;
    }

    @Test
    void updateShowsTheBoardsResult() throws Exception {
        ConfigPanel panel = TestApp.app().getConfigPanel();
        // Command id 155 is the spinner the tests treat as F1; its values are floats, so it is set
        // with 1000f rather than 1000.
        JSpinner f1 = (JSpinner) panel.getCompForCmdId(155);
        SwingUtilities.invokeAndWait(() -> f1.setValue(1000f));
        assertEquals("Configuration update successful", update(panel));
        SwingUtilities.invokeAndWait(() -> f1.setValue(1900f)); // above half the 3600 kHz sampling
        // The expected text comes from USSApplicationError itself, so the check follows that
        // class's message for F1_OOR.
        assertEquals(USSApplicationError.getMessageForError(USSApplicationError.F1_OOR), update(panel));
        // F1 goes back to 1000 so later tests in the shared program start from the same value.
        SwingUtilities.invokeAndWait(() -> f1.setValue(1000f));
    }

    /**
     * Snapshots each command definition's current value through getSourceData, keyed by command
     * id, so two snapshots compare with plain Map equality.
     */
    private static Map<Integer, Object> values(ConfigPanel panel) {
        Map<Integer, Object> values = new HashMap<Integer, Object>();
        for (CommandDefinition d : Application.getTargetMap().cmdDefinitions) {
            values.put(d.cmdID, panel.getSourceData(panel.getCompForCmdId(d.cmdID)));
        }
        return values;
    }

    /** Steps every enabled parameter one notch up. */
    private static void step(ConfigPanel panel) {
        // The cast expects every definition to map to a JSpinner.
        for (CommandDefinition d : Application.getTargetMap().cmdDefinitions) {
            JSpinner s = (JSpinner) panel.getCompForCmdId(d.cmdID);
            // A null next value means the spinner is at its upper bound, so it is left alone;
            // disabled spinners are skipped and keep the same value in both snapshots.
            if (s.isEnabled() && s.getNextValue() != null) {
                s.setValue(s.getNextValue());
            }
        }
    }

    @Test
    void saveThenLoadRestoresEveryValue() throws Exception {
        ConfigPanel panel = TestApp.app().getConfigPanel();
        Map<Integer, Object> saved = new HashMap<Integer, Object>(), changed = new HashMap<Integer, Object>();
        // Step, snapshot, save, second step, snapshot and load all run as one task on the event
        // thread.
        SwingUtilities.invokeAndWait(() -> {
            step(panel);
            saved.putAll(values(panel));
            panel.saveConfig(true);
            step(panel);
            changed.putAll(values(panel));
            panel.loadConfig(true);
        });
        assertNotEquals(saved.get(0x87), changed.get(0x87)); // the ADC sampling value moved
        // Because 0x87 is shown to differ after the second step, equality with the saved snapshot
        // means load replaced the stepped values rather than nothing having changed.
        assertEquals(saved, values(panel));
    }

    @Test
    void aSavedFileWithoutTargetLoads() throws Exception {
        TestApp.app();
        // The file holds only numberOfPulses under configParams and an empty devModeParams, with
        // no target element.
        File f = File.createTempFile("uss-config", ".xml");
        Files.writeString(f.toPath(), "<ussMspGui><configParams><numberOfPulses>20</numberOfPulses></configParams>"
                + "<devModeParams/></ussMspGui>");
        // parseDocument returns an array of lists; the test expects the first to hold just the
        // command id 0x81 for the one parameter in the file.
        ArrayList[] parsed = ConfigManager.parseDocument(f);
        assertEquals(List.of(0x81), parsed[0]);
    }

    @Test
    void upArrowAtTheMaximumKeepsF1There() throws Exception {
        JSpinner f1 = (JSpinner) TestApp.app().getConfigPanel().getCompForCmdId(155);
        Object max = ((SpinnerNumberModel) f1.getModel()).getMaximum();
        SwingUtilities.invokeAndWait(() -> {
            f1.setValue(max);
            // Fires the spinner's "increment" action, as the up-arrow key would, while the value
            // sits at the model maximum.
            f1.getActionMap().get("increment").actionPerformed(new ActionEvent(f1, ActionEvent.ACTION_PERFORMED, null));
        });
        Object shown = f1.getValue();
        // F1 is reset before the assertion, so a failure still leaves it at 1000 for other tests.
        SwingUtilities.invokeAndWait(() -> f1.setValue(1000f));
        assertEquals(max, shown);
    }

    @Test
    void modeSwitchRelabelsAndReRanges() throws Exception {
        Application app = TestApp.app();
        ConfigPanel panel = app.getConfigPanel();
        JSpinner f1 = (JSpinner) panel.getCompForCmdId(155);
        // 2000 matches neither mode's default, so the final check can tell a default from a
        // leftover value.
        SwingUtilities.invokeAndWait(() -> f1.setValue(2000f));
        // Gas runs first and water last, so the program is left in water mode.
        for (boolean water : new boolean[] {false, true}) {
            SwingUtilities.invokeAndWait(() -> app.setShowWaterMode(water));
            assertTrue(Application.getFrame().getTitle().contains(water ? "(Water Mode)" : "(Gas Mode)"));
            for (CommandDefinition d : Application.getTargetMap().cmdDefinitions) {
                JSpinner s = (JSpinner) panel.getCompForCmdId(d.cmdID);
                // The label is found through its labelFor link to the spinner; get() throws if no
                // label points at it.
                JLabel label = find(panel, JLabel.class).stream().filter(l -> l.getLabelFor() == s).findFirst().get();
                assertEquals(water ? d.waterLabel : d.gasLabel, label.getText());
                // Only spinners with a SpinnerNumberModel have a maximum to compare.
                if (s.getModel() instanceof SpinnerNumberModel) {
                    assertEquals(water ? d.waterMax : d.gasMax, ((SpinnerNumberModel) s.getModel()).getMaximum());
                }
                if (d.cmdID == 0x88) { // each mode brings its own default
                    assertEquals(water ? d.waterDefault : d.gasDefault, panel.getSourceData(s));
                }
            }
        }
        assertEquals(1000f, f1.getValue()); // the water default, not the 2000 set before or the gas 500
    }
}

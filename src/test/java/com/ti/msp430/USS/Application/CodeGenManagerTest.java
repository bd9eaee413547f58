/*
 * Tests header generation by CodeGenManager. Exported headers carry the set frequency, resolution
 * and calibration values with C decimal points even under a German locale. File > Export Headers
 * creates a missing folder. Closing the overwrite warning leaves an existing header alone. A
 * header path that is a folder gives a Generation Error dialog. Dialogs are found among all
 * windows by title, or by holding a file chooser.
 */
package com.ti.msp430.USS.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.ti.msp430.USS.Application.TestApp.find;
import static com.ti.msp430.USS.Application.TestApp.waitFor;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CodeGenManagerTest {

    @Test
    void exportedHeadersHoldTheConfiguredValues() throws Exception {
        Application app = TestApp.app();
        CalibrationPanelTest.twoRanges(app);
        File dir = Files.createTempDirectory("uss-headers").toFile();
        // The spinners for command ids 155 and 161 are set to 1234 and 12, values the asserts then
        // look for in the headers; their old values are put back afterwards.
        JSpinner f1 = (JSpinner) app.getConfigPanel().getCompForCmdId(155);
        JSpinner res = (JSpinner) app.getConfigPanel().getCompForCmdId(161);
        Object oldF1 = f1.getValue(), oldRes = res.getValue();
        SwingUtilities.invokeAndWait(() -> {
            f1.setValue(1234f); // kHz
            res.setValue(12f);
            Locale old = Locale.getDefault(Locale.Category.FORMAT);
            Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY); // C needs decimal points whatever the locale
            try {
                // Generation runs with the German locale in place, and finally restores the old
                // locale even if generation throws.
                new CodeGenManager().generateTemplateFiles(dir, true, 0);
            } finally {
                Locale.setDefault(Locale.Category.FORMAT, old);
            }
            f1.setValue(oldF1);
            res.setValue(oldRes);
        });
        String user = read(dir, "USS_userConfig.h");
        String calib = read(dir, "USS_meterVFRCalib.h");
        String lut = read(dir, "USS_intrplCorrLUT.h");
        // 1234 kHz must appear as 1234000. Range count 2 and alphaMin 50 come from twoRanges,
        // whose second range starts at 50.
        assertTrue(user.contains("#define USS_F1_FREQ (1234000)\n"), user);
        assertTrue(user.contains("#define USS_PULSE_MODE (USS_PULSE_MODE_SINGLE_TONE)\n"), user);
        assertTrue(calib.contains("#define USS_VFR_METER_CALIB_RANGES (2)\n"), calib);
        assertTrue(calib.contains(".alphaMin = (50.000f / USS_VOLUME_SCALE_FACTOR)"), calib);
        assertTrue(lut.contains("#define USS_INTRPL_CORR_LUT_RES (12)\n"), lut);
        // Splitting on {_Q15( gives one piece more than there are matches, so minus one counts 12
        // table entries for resolution 12. The regex then rejects any _Q15 value written with a
        // decimal comma.
        assertEquals(12, lut.split("\\{_Q15\\(").length - 1);
        assertFalse(lut.matches("(?s).*_Q15\\(-?\\d+,.*"), lut);
        for (String header : new String[] {user, calib, lut}) {
            // No <tag_ placeholder may remain unfilled in any of the three headers.
            assertFalse(header.contains("<tag_"), header);
        }
    }

    /** The showing dialog with the title ("" also for none), or (null title) the one holding a file chooser. */
    private static JDialog dialog(String title) {
        // A null title matches the showing dialog that holds a file chooser. Otherwise a missing
        // title counts as empty, so "" finds an untitled dialog such as the overwrite warning.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && (title == null ? !find(w, JFileChooser.class).isEmpty()
                    : title.equals(Objects.toString(((JDialog) w).getTitle(), "")))) {
                return (JDialog) w;
            }
        }
        return null;
    }

    /** File > Export Headers into dir, as the user picks it in the folder dialog; the flag is set once it returns. */
    private static AtomicBoolean export(File dir) throws Exception {
        TestApp.app();
        AtomicBoolean done = new AtomicBoolean();
        // saveHeader goes through invokeLater because it waits in modal dialogs. done is set only
        // after it returns, however the dialogs end.
        SwingUtilities.invokeLater(() -> {
            CodeGenManager.saveHeader();
            done.set(true);
        });
        waitFor(() -> dialog(null) != null);
        JFileChooser chooser = find(dialog(null), JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(dir);
            chooser.approveSelection();
        });
        return done;
    }

    @Test
    void exportToANewFolderCreatesIt() throws Exception {
        File dir = new File(Files.createTempDirectory("uss-headers").toFile(), "new");
        // The chosen folder does not exist yet, so the header appearing in it shows that export
        // created the folder.
        waitFor(export(dir)::get);
        assertTrue(read(dir, "USS_userConfig.h").contains("#define USS_F1_FREQ ("));
    }

    @Test
    void closingTheOverwriteWarningCancels() throws Exception {
        File dir = Files.createTempDirectory("uss-headers").toFile();
        Files.writeString(new File(dir, "USS_userConfig.h").toPath(), "mine");
        AtomicBoolean done = export(dir);
        waitFor(() -> dialog("") != null);
        JDialog warning = dialog("");
        // Closing the warning window, rather than pressing a button, must act as cancel, so the
        // file keeps the content mine.
        SwingUtilities.invokeAndWait(() -> warning.dispatchEvent(new WindowEvent(warning, WindowEvent.WINDOW_CLOSING)));
        waitFor(done::get);
        assertEquals("mine", read(dir, "USS_userConfig.h"));
    }

    @Test
    void aHeaderThatCannotBeWrittenIsReported() throws Exception {
        TestApp.app();
        File dir = Files.createTempDirectory("uss-headers").toFile();
        // A folder named like the header makes writing that header fail, and the error dialog must
        // name the file.
        new File(dir, "USS_userConfig.h").mkdir(); // a folder where the header should go
        SwingUtilities.invokeAndWait(() -> new CodeGenManager().generateTemplateFiles(dir, true, 0));
        waitFor(() -> dialog("Generation Error") != null);
        JDialog d = dialog("Generation Error");
        String text = (String) find(d, JOptionPane.class).get(0).getMessage();
        // The dialog is disposed before the assert, so a failure does not leave it open.
        SwingUtilities.invokeAndWait(d::dispose);
        assertTrue(text.contains("USS_userConfig.h"), text);
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }
}

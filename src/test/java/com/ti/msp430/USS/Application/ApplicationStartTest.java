/*
 * Checks the started application and its batch mode. The main frame shows four menus and a tabbed
 * panel whose first six tabs carry the listed titles in order, packed so the whole 850-wide panel
 * is visible. A batch file run in a separate JVM executes its known commands, reports unknown ones
 * and exits with status 0.
 */
package com.ti.msp430.USS.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ApplicationStartTest {

    @Test
    void startShowsTheFrameWithTheSixTabs() throws Exception {
        TestApp.app();
        JFrame frame = Application.getFrame();
        assertTrue(frame.isShowing());
        JMenuBar mb = frame.getJMenuBar();
        List<String> menus = new ArrayList<String>();
        for (int i = 0; i < mb.getMenuCount(); i++) {
            menus.add(mb.getMenu(i).getText());
        }
        assertEquals(List.of("File", "Options", "Communications", "Help"), menus);
        // The tabbed pane is taken as the first child of the AppBasePanel that holds the config
        // panel.
        AppBasePanel base = (AppBasePanel) SwingUtilities.getAncestorOfClass(AppBasePanel.class,
                Application.appinstance().getConfigPanel());
        JTabbedPane tabs = (JTabbedPane) base.getComponent(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 6; i++) {
            titles.add(tabs.getTitleAt(i));
        }
        assertEquals(List.of("Configuration", "Waveforms", "ADC Capture", "Frequency Sweep", "Calibration",
                "Debug Waveform"), titles);
        // the packed window shows the whole tabbed panel
        assertEquals(base.getSize(), base.getVisibleRect().getSize());
        // A visible size equal to the full size means the window clips no part of the panel.
        assertEquals(850, base.getWidth());
    }

    @Test
    void batchRunsTheAppCommandsAndExits() throws Exception {
        // The batch run gets a fresh temporary folder as user.home, so anything it writes under
        // the home folder stays there.
        Path dir = Files.createTempDirectory("uss-batch");
        File batch = dir.resolve("b.xml").toFile();
        // CREATE_CONTROLLER is a known command and FROBNICATE is not, so only the second may be
        // reported.
        Files.writeString(batch.toPath(), "<batch><CREATE_CONTROLLER><name>c</name><device>MSP430FR6047</device>"
                + "<xpos>1</xpos><ypos>2</ypos></CREATE_CONTROLLER><FROBNICATE/></batch>");
        // Starts Application's main in a new process, using the same java binary and class path as
        // the test run, with stderr merged into the output that is checked.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + dir, "-cp", System.getProperty("java.class.path"),
                Application.class.getName(), "-batch", batch.getPath())
                .redirectErrorStream(true).start();
        // The test fails if the process has not exited within 60 seconds; after that its output is
        // read whole and shown with any failing assert.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "batch run did not exit");
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.contains("Unknown batch command: FROBNICATE"), out);
        assertFalse(out.contains("Unknown batch command: CREATE_CONTROLLER"), out);
    }
}

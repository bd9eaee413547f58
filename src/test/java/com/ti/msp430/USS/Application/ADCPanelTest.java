/*
 * Tests ADCPanel capture on the shared test application. A single capture fills both traces. A
 * stop frame whose packet count disagrees drops the capture and requests another. Continuous
 * capture writes every capture whole to a CSV file. frame builds raw board frames that are fed to
 * the HID interface as if received, and click waits for a button to be enabled before clicking it
 * on the event thread.
 */
package com.ti.msp430.USS.Application;

import static com.ti.msp430.USS.Application.TestApp.button;
import static com.ti.msp430.USS.Application.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.msp430.Plotter.GenericPlotter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ADCPanelTest {

    /** A board frame with its checksum, least significant byte first. */
    static byte[] frame(int... b) {
        // The two extra bytes hold the sum of the given values, low byte then high byte. frame(4,
        // 0xB4, 1, 1, 2) sums to 4 + 180 + 1 + 1 + 2 = 188, so the frame ends 0xBC, 0x00.
        byte[] f = new byte[b.length + 2];
        int sum = 0;
        for (int i = 0; i < b.length; i++) {
            f[i] = (byte) b[i];
            sum += b[i];
        }
        f[b.length] = (byte) sum;
        f[b.length + 1] = (byte) (sum >> 8);
        return f;
    }

    private static void click(ADCPanel panel, String text) throws Exception {
        waitFor(() -> button(panel, text).isEnabled());
        SwingUtilities.invokeAndWait(() -> button(panel, text).doClick());
    }

    @Test
    void captureDrawsBothTraces() throws Exception {
        ADCPanel panel = TestApp.app().getADCPanel();
        click(panel, "Clear");
        // After Clear, the maximum of the first trace is back at -Double.MAX_VALUE, the start
        // value for a running maximum.
        assertEquals(-Double.MAX_VALUE, panel.getMaxADCValues()[0]);
        click(panel, "Capture");
        // acceptingADCEvents turns false once the capture is complete, so waiting on it waits for
        // the whole capture.
        waitFor(() -> !panel.acceptingADCEvents.get());
        double[] max = panel.getMaxADCValues();
        assertTrue(max[0] > 0 && max[1] > 0, "UPS " + max[0] + ", DNS " + max[1]);
    }

    @Test
    void stopWithWrongPacketCountDropsTheCaptureAndAsksAgain() throws Exception {
        Application app = TestApp.app();
        ADCPanel panel = app.getADCPanel();
        click(panel, "Clear");
        long errors = Application.adcErrorCount;
        // accept events as a capture does, without asking the board
        panel.acceptingNewUPSData = panel.acceptingNewDNSData = true;
        panel.acceptingADCEvents.set(true);
        // The 0xC0 frame carries two 16-bit samples, 0x39 0x30 each, least significant byte first,
        // which is 0x3039 = 12345.
        app.getHidInterface().fireByteReceivedEvent(frame(4, 0xB4, 1, 1, 2));
        app.getHidInterface().fireByteReceivedEvent(frame(4, 0xC0, 1, 2, 0, 0x39, 0x30, 0x39, 0x30)); // 12345 twice
        app.getHidInterface().fireByteReceivedEvent(frame(4, 0xB4, 1, 0, 2)); // stop says 2 packets, 1 came
        // the re-requested capture comes from the board and completes
        waitFor(() -> !panel.acceptingADCEvents.get());
        double[] max = panel.getMaxADCValues();
        // A maximum below 12345 shows the injected samples were dropped and the traces come from
        // the re-requested capture; adcErrorCount must have risen by exactly two.
        assertTrue(max[0] > 0 && max[0] < 12345 && max[1] > 0, "UPS " + max[0] + ", DNS " + max[1]);
        assertEquals(errors + 2, Application.adcErrorCount);
        // Save Capture writes the new capture alone: a header and a row per sample
        File csv = new File(Files.createTempDirectory("adc").toFile(), "capture.csv");
        panel.saveCapture(csv);
        // The expected row count is one header line plus the number of points in the UPS trace, so
        // the file holds only the last capture.
        int samples = TestApp.find(panel, GenericPlotter.class).get(0).getPointVector("UPS").size();
        assertEquals(1 + samples, Files.readAllLines(csv.toPath()).size());
    }

    @Test
    void continuousCaptureChecksAndWritesEachCaptureWhole() throws Exception {
        Application app = TestApp.app();
        ADCPanel panel = app.getADCPanel();
        File csv = new File(Files.createTempDirectory("adc").toFile(), "cont.csv");
        long errors = Application.adcErrorCount;
        waitFor(() -> button(panel, "Continuous Capture").isEnabled());
        // invokeLater, not invokeAndWait, because the click opens a modal file chooser that would
        // block an event-thread call until it closes.
        SwingUtilities.invokeLater(() -> button(panel, "Continuous Capture").doClick());
        waitFor(() -> TestApp.showing(JDialog.class) != null);
        JDialog chooser = TestApp.showing(JDialog.class);
        USSFileChooser fc = TestApp.find(chooser, USSFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(csv);
            fc.approveSelection();
        });
        // Capture runs for three seconds. The error count is read before Stop, because stopping
        // resets it.
        Thread.sleep(3000);
        long dropped = Application.adcErrorCount - errors; // Stop resets the counts
        click(panel, "Stop Continuous Capture");
        waitFor(() -> !panel.acceptingADCEvents.get());
        // the board sends every capture whole: none dropped, each written with the same number of rows
        List<String> rows = Files.readAllLines(csv.toPath());
        List<Integer> starts = new ArrayList<>();
        for (int i = 1; i < rows.size(); i++) {
            // A row whose second comma-space column is 0 begins a capture. More than three starts
            // are required, and equal gaps between them mean every capture has the same number of
            // rows.
            if (rows.get(i).split(", ")[1].equals("0")) {
                starts.add(i);
            }
        }
        assertEquals(0, dropped);
        assertTrue(starts.size() > 3, starts.size() + " captures");
        for (int k = 1; k < starts.size(); k++) {
            assertEquals(starts.get(1) - starts.get(0), starts.get(k) - starts.get(k - 1));
        }
    }
}

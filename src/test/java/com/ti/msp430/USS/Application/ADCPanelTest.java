package com.ti.msp430.USS.Application;

import static com.ti.msp430.USS.Application.TestApp.button;
import static com.ti.msp430.USS.Application.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ADCPanelTest {

    /** A board frame with its checksum, least significant byte first. */
    static byte[] frame(int... b) {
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
        assertEquals(-Double.MAX_VALUE, panel.getMaxADCValues()[0]);
        click(panel, "Capture");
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
        app.getHidInterface().fireByteReceivedEvent(frame(4, 0xB4, 1, 1, 2));
        app.getHidInterface().fireByteReceivedEvent(frame(4, 0xC0, 1, 2, 0, 0x39, 0x30, 0x39, 0x30)); // 12345 twice
        app.getHidInterface().fireByteReceivedEvent(frame(4, 0xB4, 1, 0, 2)); // stop says 2 packets, 1 came
        // the re-requested capture comes from the board and completes
        waitFor(() -> !panel.acceptingADCEvents.get());
        double[] max = panel.getMaxADCValues();
        assertTrue(max[0] > 0 && max[0] < 12345 && max[1] > 0, "UPS " + max[0] + ", DNS " + max[1]);
        assertEquals(errors + 2, Application.adcErrorCount);
    }
}

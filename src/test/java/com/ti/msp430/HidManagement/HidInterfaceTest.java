/*
 * Tests the HID link of the shared test application against the board it connects to. Connecting
 * sets the status line and takes the board's mode, the communication settings dialog shows three
 * ID fields, and a config frame sent through sendData comes back as a parsed USSConfigEvent. All
 * tests share one Application from TestApp, and connecting, disconnecting and clicks run on the
 * event thread.
 */
package com.ti.msp430.HidManagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.ti.msp430.USS.Application.TestApp.waitFor;

import com.ti.msp430.Gui.IntegerField;
import com.ti.msp430.USS.Application.Application;
import com.ti.msp430.USS.Application.CommSettingsDialog;
import com.ti.msp430.USS.Application.TestApp;
import com.ti.msp430.USS.DesignCenter.DesignCenter;
import com.ti.msp430.USS.HidEvents.USSConfigEvent;
import com.ti.msp430.USS.HidEvents.USSConfigEventListener;
import com.ti.msp430.USS.HidEvents.USSConfigQueue;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Connect and a frame round trip through hid4java, against the board stand-in (stubs/board).
 */
class HidInterfaceTest {

    private static Application app;

    @BeforeAll
    static void start() throws Exception {
        app = TestApp.app();
    }

    @Test
    void connectShowsTheBoardAndTakesItsMode() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            app.HidDisconnect();
            // Water mode is switched off before connecting, so isWaterMode being true afterwards
            // shows the mode came from the board.
            app.setShowWaterMode(false);
            app.HidConnect();
        });
        // The connected status is waited for, while the disconnect below is checked at once, right
        // after its invokeAndWait returns.
        waitFor(() -> DesignCenter.getStatus().startsWith("HID connected"));
        assertEquals("HID connected to MSP430FR6047 on Evaluation Module", DesignCenter.getStatus());
        assertTrue(app.isWaterMode());
        SwingUtilities.invokeAndWait(app::HidDisconnect);
        assertEquals("HID disconnected", DesignCenter.getStatus());
        assertFalse(app.isHidConnected());
    }

    @Test
    void settingsShowTheConnectionIds() throws Exception {
        SwingUtilities.invokeLater(CommSettingsDialog::new);
        waitFor(() -> TestApp.showing(CommSettingsDialog.class) != null);
        CommSettingsDialog d = TestApp.showing(CommSettingsDialog.class);
        List<IntegerField> ids = TestApp.find(d, IntegerField.class);
        // The dialog is closed with OK before the asserts, so a failing assert does not leave it
        // showing; the field list was taken while it was open.
        SwingUtilities.invokeAndWait(() -> TestApp.button(d, "OK").doClick());
        assertEquals(3, ids.size());
        assertEquals(0x2047, ids.get(0).getValue());
        assertEquals(2405, ids.get(1).getValue());
    }

    /** Sends a config frame [0x04, cmd, write, int32 LSB first, checksum lo, hi]; returns the parsed answer. */
    private static USSConfigEvent sendAndReceive(int cmd, int value) throws InterruptedException {
        // A nine-byte frame: start byte, command, the write flag 0x01, the value least significant
        // byte first, then two checksum bytes filled in below.
        byte[] f = {0x04, (byte) cmd, 0x01, (byte) value, (byte) (value >> 8), (byte) (value >> 16),
            (byte) (value >> 24), 0, 0};
        // The checksum is the sum of the first seven bytes as unsigned values, stored low byte
        // then high byte. For cmd 0x8A and value -1234, the bytes 04 8A 01 2E FB FF FF sum to 950,
        // which gives 0xB6 then 0x03.
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += f[i] & 0xFF;
        }
        f[7] = (byte) sum;
        f[8] = (byte) (sum >> 8);
        // Events reach the listener through notifyListeners, so a blocking queue hands them over
        // to this thread.
        LinkedBlockingQueue<USSConfigEvent> got = new LinkedBlockingQueue<USSConfigEvent>();
        USSConfigEventListener listener = new USSConfigEventListener() {
            public void USSConfigEvent(USSConfigEvent e) {
                got.add(e);
            }

            public void USSConfigEventUpdate() {
            }
        };
        USSConfigQueue.addListener(listener);
        app.getHidInterface().sendData(f);
        USSConfigEvent answer = null;
        // Up to 100 rounds: each round has the queue notify its listeners, then waits up to 50 ms
        // for an event. If nothing arrives, null is returned, and the listener is removed in both
        // cases.
        for (int i = 0; i < 100 && answer == null; i++) {
            USSConfigQueue.notifyListeners(50);
            answer = got.poll(50, TimeUnit.MILLISECONDS);
        }
        USSConfigQueue.removeListener(listener);
        return answer;
    }

    @Test
    void aSentFrameComesBackParsed() throws Exception {
        SwingUtilities.invokeAndWait(app::HidConnect);
        // The value shown for 0x8A is read first and sent back, rounded to an int, after the test
        // write, so the board keeps its earlier setting for the other tests.
        float shown = (Float) app.getConfigPanel().getSourceData(app.getConfigPanel().getCompForCmdId(0x8A));
        USSConfigEvent echo = sendAndReceive(0x8A, -1234);
        sendAndReceive(0x8A, Math.round(shown));
        assertNotNull(echo);
        // The echo carries the command id and the written value as a float, so -1234 comes back as
        // -1234f.
        assertEquals(0x8A, echo.id);
        assertEquals(-1234f, echo.data);
    }
}

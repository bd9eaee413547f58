/*
 * Feeds two delta TOF frames to the HID receiver, one with a corrupted checksum, and uses a plot
 * queue listener to check that only the intact frame's value arrives. A helper builds each frame
 * with a float payload and a 16-bit byte sum over its first seven bytes.
 */
package com.ti.msp430.USS.HidEvents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ti.msp430.USS.Application.TestApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class SensorDataPacketHidInterfaceTest {

    /** A 0xB0 (delta TOF) frame: the float least significant byte first, then the 16-bit sum, low byte first. */
    private static byte[] deltaTOF(float value) {
        int bits = Float.floatToIntBits(value), sum = 0;
        byte[] f = {4, (byte) 0xB0, 1, (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24), 0, 0};
        for (int i = 0; i < 7; i++) {
            sum += f[i] & 0xFF;
        }
        f[7] = (byte) sum;
        f[8] = (byte) (sum >> 8);
        return f;
    }

    @Test
    void onlyAFrameWithItsChecksumIsQueued() throws Exception {
        TestApp.app(); // its loop hands the queued events to the listeners
        List<Double> received = new CopyOnWriteArrayList<Double>();
        USSPlotEventListener listener = new USSPlotEventListener() {
            public void USSPlotEvent(USSPlotEvent event) {
                if (event.id == 0xB0) {
                    received.add(event.data);
                }
            }

            public void USSPlotEventUpdate() {
            }
        };
        USSPlotQueue.addListener(listener);
        SensorDataPacketHidInterface hid = new SensorDataPacketHidInterface();
        byte[] bad = deltaTOF(2.5e-9f);
        // Flipping the low bit of the checksum's low byte leaves the payload intact but makes the
        // sum wrong.
        bad[7] ^= 1;
        hid.fireByteReceivedEvent(bad);
        hid.fireByteReceivedEvent(deltaTOF(1.5e-9f));
        TestApp.waitFor(() -> !received.isEmpty());
        USSPlotQueue.removeListener(listener);
        // The frame carries a float, so the expected value is 1.5e-9f widened to double, not the
        // double 1.5e-9.
        assertEquals(List.of((double) 1.5e-9f), received);
    }
}

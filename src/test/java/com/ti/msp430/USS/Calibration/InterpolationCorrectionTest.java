/*
 * Checks that the interpolation lookup table interleaves position and correction values, each in
 * [-1, 1), whose pair sums step evenly from -0.5 with rising positions, and that the table changes
 * with the frequency ratio.
 */
package com.ti.msp430.USS.Calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class InterpolationCorrectionTest {

    @Test
    void lutPairsInQ15RangeAndDependOnFrequencyRatio() {
        double[] lut = InterpolationCorrection.getLUT(3600000, 1000000, 16);
        assertEquals(32, lut.length);
        for (int i = 0; i < lut.length; i += 2) {
            assertTrue(lut[i] >= -1 && lut[i] < 1 && lut[i + 1] >= -1 && lut[i + 1] < 1);
            // Pair i/2 must sum to -0.5 + (i/2)/16, so pair 4 (i = 8) sums to -0.25.
            assertEquals(-0.5 + i / 2 / 16.0, lut[i] + lut[i + 1], 1e-12); // position + correction = true position
            assertTrue(i == 0 || lut[i] > lut[i - 2]);
        }
        assertTrue(Math.abs(lut[9]) > 0.01);
        assertFalse(Arrays.equals(lut, InterpolationCorrection.getLUT(8000000, 1000000, 16)));
    }
}

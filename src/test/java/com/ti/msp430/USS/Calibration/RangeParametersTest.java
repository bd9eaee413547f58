/*
 * Fits a least-squares line through three mean-to-expected calibration points and checks slope,
 * offset, corrected value and percent errors, with data ready only after every point has both
 * values.
 */
package com.ti.msp430.USS.Calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RangeParametersTest {

    @Test
    void leastSquaresLineAndErrors() {
        RangeParameters range = new RangeParameters();
        range.setCalibPoints(3);
        double[][] points = {{0, 1}, {1, 3}, {2, 4}}; // mean, expected
        for (int i = 0; i < 3; i++) {
            range.getCalibPt(i).setMeanVFR(points[i][0]);
            assertFalse(range.isCalibDataReady());
            range.getCalibPt(i).setExpectedVFR(points[i][1]);
        }
        assertTrue(range.isCalibDataReady());
        range.calculateConstants();
        assertEquals(1.5, range.getSlope(), 1e-12);
        assertEquals(7.0 / 6, range.getOffset(), 1e-12);
        assertEquals(8.0 / 3, range.getCalibPt(1).getCalibVFR(), 1e-12);
        // Point 1: 1.5 + 7/6 = 8/3 against 3 gives (8/3 - 3)/3 = -100/9 percent; point 0's +100/6
        // is the largest.
        assertEquals(-100.0 / 9, range.getCalibPt(1).getError(), 1e-9);
        assertEquals(100.0 / 6, range.getMaxAbsError(), 1e-9);
    }
}

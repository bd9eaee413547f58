package com.ti.msp430.USS.Calibration;

/**
 * Interpolation-correction table: the peak of a sine of the transducer frequency,
 * sampled at the sampling frequency, is placed between samples by fitting a
 * parabola through the three samples around it. That position is biased; the
 * table holds, for evenly spaced true positions, the interpolated position and
 * the correction that brings it back to the true one.
 */
public class InterpolationCorrection {

    /**
     * Returns resolution pairs {interpolated position, correction} in samples,
     * for true peak positions -0.5 + i / resolution, i = 0 .. resolution - 1.
     */
    public static double[] getLUT(double samplingFreqHz, double transducerFreqHz, int resolution) {
        double w = 2 * Math.PI * transducerFreqHz / samplingFreqHz; // radians per sample
        double[] lut = new double[2 * resolution];
        for (int i = 0; i < resolution; i++) {
            double delta = -0.5 + (double) i / resolution;
            // samples cos(w * (k - delta)) at k = -1, 0, 1 and the vertex of their parabola
            double ym = Math.cos(w * (1 + delta));
            double y0 = Math.cos(w * delta);
            double yp = Math.cos(w * (1 - delta));
            double p = 0.5 * (ym - yp) / (ym - 2 * y0 + yp);
            lut[2 * i] = p;
            lut[2 * i + 1] = delta - p;
        }
        return lut;
    }
}

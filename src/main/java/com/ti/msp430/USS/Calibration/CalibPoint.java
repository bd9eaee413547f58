package com.ti.msp430.USS.Calibration;

/**
 * One calibration point of a flow range: the expected (reference) flow, the
 * mean flow the meter measured, and the calibrated flow and error computed from
 * the range's line. Entering a value marks that value as calibrated.
 */
public class CalibPoint {

    private double expectedVFR;
    private double meanVFR;
    private double calibVFR;
    private double error;
    private boolean expectedCalibrated;
    private boolean meanCalibrated;

    public double getExpectedVFR() {
        return expectedVFR;
    }

    public void setExpectedVFR(double value) {
        expectedVFR = value;
        expectedCalibrated = true;
    }

    public double getMeanVFR() {
        return meanVFR;
    }

    public void setMeanVFR(double value) {
        meanVFR = value;
        meanCalibrated = true;
    }

    public double getCalibVFR() {
        return calibVFR;
    }

    public void setCalibVFR(double value) {
        calibVFR = value;
    }

    public double getError() {
        return error;
    }

    public void setError(double value) {
        error = value;
    }

    public boolean isExpectedCalibrated() {
        return expectedCalibrated;
    }

    public void setExpectedCalibrated(boolean calibrated) {
        expectedCalibrated = calibrated;
    }

    public boolean isMeanCalibrated() {
        return meanCalibrated;
    }

    public void setMeanCalibrated(boolean calibrated) {
        meanCalibrated = calibrated;
    }

    public boolean isCalibrated() {
        return expectedCalibrated && meanCalibrated;
    }
}

package com.ti.msp430.USS.Calibration;

import java.util.ArrayList;

/**
 * One flow range of the meter calibration: its flow minimum, error threshold
 * and calibration points, and the line expected = slope * mean + offset
 * fitted through the points by least squares.
 */
public class RangeParameters {

    private double flowMin;
    private double errorThreshold;
    private double slope;
    private double offset;
    private double maxAbsError;
    private final ArrayList<CalibPoint> calibPts = new ArrayList<CalibPoint>();

    public RangeParameters() {
        setCalibPoints(2);
    }

    public double getFlowMin() {
        return flowMin;
    }

    public void setFlowMin(double value) {
        flowMin = value;
    }

    public int getCalibPoints() {
        return calibPts.size();
    }

    // Grows or shrinks the point list, keeping the points already entered
    public void setCalibPoints(int number) {
        while (calibPts.size() < number) {
            calibPts.add(new CalibPoint());
        }
        while (calibPts.size() > number) {
            calibPts.remove(calibPts.size() - 1);
        }
    }

    public CalibPoint getCalibPt(int index) {
        return calibPts.get(index);
    }

    public double getErrorThreshold() {
        return errorThreshold;
    }

    public void setErrorThreshold(double percent) {
        errorThreshold = percent;
    }

    public boolean isCalibDataReady() {
        for (CalibPoint pt : calibPts) {
            if (!pt.isCalibrated()) {
                return false;
            }
        }
        return true;
    }

    // Least-squares line through (mean, expected); then each point's calibrated flow and error in percent
    public void calculateConstants() {
        int n = calibPts.size();
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (CalibPoint pt : calibPts) {
            double x = pt.getMeanVFR(), y = pt.getExpectedVFR();
            sx += x;
            sy += y;
            sxx += x * x;
            sxy += x * y;
        }
        slope = (n * sxy - sx * sy) / (n * sxx - sx * sx);
        offset = (sy - slope * sx) / n;
        maxAbsError = 0;
        for (CalibPoint pt : calibPts) {
            double calib = slope * pt.getMeanVFR() + offset;
            pt.setCalibVFR(calib);
            pt.setError((calib - pt.getExpectedVFR()) / pt.getExpectedVFR() * 100);
            maxAbsError = Math.max(maxAbsError, Math.abs(pt.getError()));
        }
    }

    public double getSlope() {
        return slope;
    }

    public double getOffset() {
        return offset;
    }

    public double getMaxAbsError() {
        return maxAbsError;
    }
}

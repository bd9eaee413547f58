/*
 * One editable row of the calibration-points dialog, bound to a single CalibPoint. Two spinners
 * edit the expected and mean VFR and write each new value straight into the point. Each spinner's
 * editor is painted green or red from the point's per-field calibrated state. Two read-only fields
 * show the calibrated VFR and percent error, which the owning CalibrationPointsPanel fills in
 * through updateCalibStats. Whenever the point reports itself calibrated after a spinner change or
 * an Enter key, the row passes its ID to the owner; clearValues instead reports the ID as missing.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.Calibration.CalibPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CalibrationPointRowPanel extends JPanel implements ChangeListener, KeyListener {

    private JCheckBox    calibBox;
    private CalibrationJSpinner expVFRSpinner, meanVFRSpinner;
    private JFormattedTextField calibVFRField, errorField;
    private CalibPoint calibPoint;
    private CalibrationPointsPanel calibPtPanel;
    /**
     * One-based row number, shown as the checkbox text and used by the owner as the key in its
     * missing-calibration set.
     */
    private int calibID;

    /**
     * Backgrounds for the error field only; the spinners are coloured directly in setSpinnerColor.
     */
    private final Color STAT_WHITE_BACKGROUND = Color.WHITE;
    private final Color STAT_VALID_BACKGROUND   = Color.GREEN;
    private final Color STAT_INVALID_BACKGROUND = Color.RED;

    public CalibrationPointRowPanel(int calibID, CalibPoint calibPoint, CalibrationPointsPanel calibPtPanel) {

	FlowLayout layout;
	Dimension dim;
	double value;
	Component component;

	layout = new FlowLayout(FlowLayout.LEADING, 20, 2);
	this.setLayout(layout);
	this.setPreferredSize(new Dimension(510, 45));

	this.calibPoint = calibPoint;
	this.calibID    = calibID;

	calibBox = new JCheckBox();
	calibBox.setPreferredSize(new Dimension(40,30));
	calibBox.setText("" + calibID);

	value = calibPoint.getExpectedVFR();
	expVFRSpinner = new CalibrationJSpinner(value, null, null);
	setSpinnerColor(expVFRSpinner);
	expVFRSpinner.addChangeListener(this);
	// The key listener goes on the editor's first child, and keyPressed compares event sources
	// against this same child, so both must keep pointing at one component.
	component = expVFRSpinner.getEditor().getComponent(0);
	component.addKeyListener(this);

	value = calibPoint.getMeanVFR();
	meanVFRSpinner = new CalibrationJSpinner(value, null, null);

	setSpinnerColor(meanVFRSpinner);

	meanVFRSpinner.addChangeListener(this);

	component = meanVFRSpinner.getEditor().getComponent(0);
	component.addKeyListener(this);

	dim = new Dimension(80,30);

	// Four decimals, e.g. 1.5 shows as "1.5000"; these start from the stored point values until
	// updateCalibStats rewrites them.
	String string = String.format("%.4f", calibPoint.getCalibVFR());
	calibVFRField = new JFormattedTextField();
	calibVFRField.setPreferredSize(dim);
	calibVFRField.setHorizontalAlignment(SwingConstants.RIGHT);
	calibVFRField.setEditable(false);
	calibVFRField.setText(string);

	string = String.format("%.4f", calibPoint.getError());
	errorField = new JFormattedTextField();
	errorField.setPreferredSize(dim);
	errorField.setHorizontalAlignment(SwingConstants.RIGHT);
	errorField.setEditable(false);
	errorField.setText(string);

	// Needed by stateChanged, keyPressed and clearValues to report this row's calibration state
	// back to the dialog.
	this.calibPtPanel = calibPtPanel;

	this.add(calibBox);
	this.add(expVFRSpinner);
	this.add(meanVFRSpinner);
	this.add(calibVFRField);
	this.add(errorField);
    }

    @Override
    public void stateChanged(ChangeEvent e) {

	if (e.getSource() == expVFRSpinner) {

	    // The cast assumes the spinner model holds Double values.
	    calibPoint.setExpectedVFR((Double) expVFRSpinner.getValue());
	    setSpinnerColor(expVFRSpinner);
	}
	else if (e.getSource() == meanVFRSpinner) {

	    calibPoint.setMeanVFR((Double) meanVFRSpinner.getValue());
	    setSpinnerColor(meanVFRSpinner);
	}

	// A point that is still uncalibrated is not reported as missing here; only clearValues adds an
	// ID back to the owner's missing set.
	if (calibPoint.isCalibrated())
	    calibPtPanel.addCalibratedPt(calibID);
    }

    public void setCalibBox(boolean selected) {
	calibBox.setSelected(selected);
    }

    public boolean isCalibBox() {
	return calibBox.isSelected();
    }

    public void clearValues() {

	// Rows whose checkbox is not ticked are left untouched, which lets the dialog call this on
	// every row.
	if (isCalibBox()) {

	    // setValue fires stateChanged when the value differs, storing 0 into the point. The
	    // calibrated flag is cleared only afterwards, so the final addMissingCalibratedPt call
	    // decides the row's state.
	    expVFRSpinner.setValue(0.0);
	    calibPoint.setExpectedCalibrated(false);
	    setSpinnerColor(expVFRSpinner);

	    meanVFRSpinner.setValue(0.0);
	    calibPoint.setMeanCalibrated(false);
	    setSpinnerColor(meanVFRSpinner);

	    calibPtPanel.addMissingCalibratedPt(calibID);
	}
    }

    /**
     * Only the two spinners of this row are handled; any other spinner passed in is left
     * unchanged.
     */
    private void setSpinnerColor(CalibrationJSpinner spinner) {

	if (spinner == expVFRSpinner) {

	    if (calibPoint.isExpectedCalibrated())
		spinner.getEditor().setBackground(Color.green);
	    else
		spinner.getEditor().setBackground(Color.red);
	}
	else if (spinner == meanVFRSpinner) {

	    if (calibPoint.isMeanCalibrated())
		spinner.getEditor().setBackground(Color.green);
	    else
		spinner.getEditor().setBackground(Color.red);
	}
    }

    public void updateCalibStats(boolean valid, double tolerance) {

	if (valid) {

	    Color color;
	    String string;

	    string = String.format("%.4f", calibPoint.getCalibVFR());
	    calibVFRField.setText(string);

	    // A tolerance of 0 turns colouring off. With tolerance 2, an error of -3.1 is red because
	    // |−3.1| > 2, while 1.5 or exactly 2 is green.
	    if (tolerance == 0)
		color = STAT_WHITE_BACKGROUND;
	    else if (tolerance < Math.abs(calibPoint.getError()))
		color = STAT_INVALID_BACKGROUND;
	    else
		color = STAT_VALID_BACKGROUND;

	    errorField.setBackground(color);

	    string = String.format("%.4f", calibPoint.getError());
	    errorField.setText(string);
	}
	else {

	    // Invalid stats blank both fields and reset the error colour, so values from an earlier
	    // calibration are not left on screen.
	    Color color = STAT_WHITE_BACKGROUND;
	    errorField.setBackground(color);

	    calibVFRField.setText("");
	    errorField.setText("");
	}
    }

    /**
     * Required by KeyListener; only keyPressed does any work.
     */
    @Override
    public void keyTyped(KeyEvent e) {}

    @Override
    public void keyPressed(KeyEvent e) {

	// Enter on an unchanged zero value fires no change event, so mark it calibrated here
	if (e.getSource() == meanVFRSpinner.getEditor().getComponent(0)) {

	    if (e.getKeyCode() == KeyEvent.VK_ENTER) {

		if ((Double)meanVFRSpinner.getValue() == 0) {

		    calibPoint.setMeanCalibrated(true);
		    setSpinnerColor(meanVFRSpinner);
		}
	    }
	}
	else if (e.getSource() == expVFRSpinner.getEditor().getComponent(0)) {

	    if (e.getKeyCode() == KeyEvent.VK_ENTER) {

		if ((Double)expVFRSpinner.getValue() == 0) {

		    calibPoint.setExpectedCalibrated(true);
		    setSpinnerColor(expVFRSpinner);
		}
	    }
	}

	// Same report as in stateChanged, so a point made calibrated by Enter reaches the dialog too.
	if (calibPoint.isCalibrated())
	    calibPtPanel.addCalibratedPt(calibID);
    }

    @Override
    public void keyReleased(KeyEvent e) {}

}

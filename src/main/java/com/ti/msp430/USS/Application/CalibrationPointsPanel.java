/*
 * Modal dialog that lists one CalibrationPointRowPanel per calibration point of the range held by
 * a CalibrationParamPanel. missingCalibSet holds the one-based IDs of points not yet calibrated.
 * Rows remove and add IDs through addCalibratedPt and addMissingCalibratedPt, and each change runs
 * refreshPanel. Only when the set is empty does refreshPanel have RangeParameters compute a slope
 * and offset, derive each point's calibrated VFR and percent error, and push them to the rows;
 * otherwise every row's stats are blanked. The buttons tick or untick all rows, clear the ticked
 * rows, or commit with updateConstants and close the dialog.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.USS.Calibration.CalibPoint;
import com.ti.msp430.USS.Calibration.RangeParameters;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class CalibrationPointsPanel extends JDialog implements ActionListener {

    private CalibrationParamPanel paramPanel;
    private JButton okButton, selectAllButton, deselectAllButton, clearButton;
    private ArrayList<CalibrationPointRowPanel> calibPanels;
    /**
     * Keys are row index plus one, matching the IDs the rows report; being a set, repeated add or
     * remove calls for one ID are harmless.
     */
    private Set<Integer> missingCalibSet = new HashSet<Integer>();

    public CalibrationPointsPanel(CalibrationParamPanel paramPanel, int rangeNumber) {

    	BoxLayout layout;
    	JPanel panel, headerPanel, buttonPanel;
    	Dimension labelDim;
    	Font labelFont;
    	JScrollPane scrollPane;
	
    	this.setSize(565, 450);

    	panel = new JPanel();
    	layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
    	panel.setLayout(layout);
	
    	this.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 6));
	
    	headerPanel = new JPanel();
    	headerPanel.setPreferredSize(new Dimension(100, 30));
    	layout = new BoxLayout(headerPanel, BoxLayout.X_AXIS); 
    	headerPanel.setLayout(layout);
    	
    	// Every header label gets the same 50px width, and the rigid areas between them set the
    	// spacing that lines them up over the row columns.
    	labelDim  = new Dimension(50, 30);
    	labelFont = new Font("SansSerif", Font.BOLD, 12);
    	
    	JLabel calibNumber   = new JLabel("Calib. Number");
    	calibNumber.setFont(labelFont);
    	calibNumber.setPreferredSize(labelDim);
    	JLabel expectedVFR   = new JLabel("Expected VFR");
    	expectedVFR.setFont(labelFont);
    	expectedVFR.setPreferredSize(labelDim);
    	JLabel meanVFR   = new JLabel("Mean VFR");
    	meanVFR.setFont(labelFont);
    	meanVFR.setPreferredSize(labelDim);
    	JLabel calibVFR   = new JLabel("Calib. VFR");
    	calibVFR.setFont(labelFont);
    	calibVFR.setPreferredSize(labelDim);
    	JLabel error   = new JLabel("Error (%)");
    	error.setFont(labelFont);
    	error.setPreferredSize(labelDim);
    	
    	headerPanel.add(calibNumber);
    	headerPanel.add(Box.createRigidArea(new Dimension(15, 0)));
    	headerPanel.add(expectedVFR);
    	headerPanel.add(Box.createRigidArea(new Dimension(55, 0)));
    	headerPanel.add(meanVFR);
    	headerPanel.add(Box.createRigidArea(new Dimension(65, 0)));
    	headerPanel.add(calibVFR);
    	headerPanel.add(Box.createRigidArea(new Dimension(40, 0)));
    	headerPanel.add(error);
    	headerPanel.add(Box.createRigidArea(new Dimension(45, 0)));
    	
    	panel.add(headerPanel);

    	JPanel scrollablePanel = new JPanel();
	
    	RangeParameters rangeParam = paramPanel.getRangeParam();
    	int calibPointsNumber = rangeParam.getCalibPoints();
    	// The grid always has at least seven cells, so a few points do not stretch to fill the
    	// view; for example, 3 points leave 4 empty cells below them.
    	if (calibPointsNumber < 7)
    	    scrollablePanel.setLayout(new GridLayout(7, 1, 0, 0));
    	else
    	    scrollablePanel.setLayout(new GridLayout(calibPointsNumber, 1, 0, 0));
    	calibPanels = new ArrayList<CalibrationPointRowPanel>();
	
    	CalibrationPointRowPanel calibPanel;
    	CalibPoint calibPoint;
    	// Row i shows ID i+1, and any point not yet calibrated is seeded into the missing set
    	// before the first refresh.
    	for (int i = 0; i < calibPointsNumber; i++) {
    	    calibPoint = rangeParam.getCalibPt(i);
    	    calibPanel = new CalibrationPointRowPanel(i+1, calibPoint, this);
    	    calibPanels.add(calibPanel);
    	    scrollablePanel.add(calibPanel);
    	    if (calibPoint.isCalibrated() == false)
    		missingCalibSet.add(i+1);
    	}
	
    	scrollPane = new JScrollPane(scrollablePanel);
    	scrollPane.setPreferredSize(new Dimension(540, 325));
    	scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    	panel.add(scrollPane);

    	this.setResizable(false);
    	this.paramPanel = paramPanel;
    	// A null parent centres the dialog on the screen.
    	this.setLocationRelativeTo(null);
	
    	okButton = new JButton("OK");
    	okButton.addActionListener(this);

    	selectAllButton = new JButton("Select All");
    	selectAllButton.addActionListener(this);

    	deselectAllButton = new JButton("Deselect All");
    	deselectAllButton.addActionListener(this);
			        	
    	clearButton = new JButton("Clear Selected");
    	clearButton.addActionListener(this);

    	buttonPanel = new JPanel();
    	buttonPanel.setSize(new Dimension(325, 45));
    	buttonPanel.setLayout( new BoxLayout(buttonPanel, BoxLayout.X_AXIS)); 	
    	buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);
        buttonPanel.add(selectAllButton);
        buttonPanel.add(deselectAllButton);
        buttonPanel.add(clearButton);	    	
        buttonPanel.add(Box.createHorizontalGlue());
        
        panel.add(buttonPanel);

        this.add(panel);
        
        // Runs before the dialog is shown, so rows open either with computed stats or with blank
        // fields.
        refreshPanel();
        this.setTitle("Range " + rangeNumber + " Calibration Points");
        // Because the dialog is modal, setVisible(true) blocks inside this constructor until
        // dispose is called, so the caller resumes only after the dialog closes.
        this.setModal(true);
        this.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

    	if (e.getSource() == okButton) {
	    
    	    // OK is the only path that commits; closing the window by other means skips
    	    // updateConstants.
    	    paramPanel.updateConstants();
    	    dispose();
    	}
    	
    	else if (e.getSource() == selectAllButton) {
    		
    		for (int row = 0; row < calibPanels.size(); row++)
    			calibPanels.get(row).setCalibBox(true);
    	}
    	
    	else if (e.getSource() == deselectAllButton) {
    		
    		for (int row = 0; row < calibPanels.size(); row++)
    			calibPanels.get(row).setCalibBox(false);		
    	}
    	 
    	else if (e.getSource() == clearButton) {
	
    	    // clearValues is called on every row and does nothing for unticked rows; the flag only
    	    // tracks whether any row was ticked, so the warning can be shown.
    	    boolean clearedPoints = false;
    	    for (int row = 0; row < calibPanels.size(); row++) {
	
    		if (calibPanels.get(row).isCalibBox())
    		    clearedPoints = true;
	    
    		calibPanels.get(row).clearValues();

    		} 

    	    if (clearedPoints == false)
    			StaticInfo.warning("No calibration point selected.");
    	    else
    	    	refreshPanel();
    	}
    }

    public void refreshPanel() {

    	// Stats are derived only once every point is calibrated, because the slope and offset come
    	// from all points together.
    	if (missingCalibSet.isEmpty()) {

	    RangeParameters rangeParam = paramPanel.getRangeParam();
	    rangeParam.calculateConstants();

	    double slope = rangeParam.getSlope(),
		   offset = rangeParam.getOffset();

	    CalibPoint calibPoint;
	    double meanVFR, expected;
	    double calib, error;

	    for (int row = 0; row < calibPanels.size(); row++) {

	    	// Row index and point index line up because the constructor built the rows in the same
	    	// order from getCalibPt.
	    	calibPoint = rangeParam.getCalibPt(row);

	    	meanVFR = calibPoint.getMeanVFR();
	    	expected = calibPoint.getExpectedVFR();

	    	// Linear correction: with slope 2, offset 0.5 and mean 1.0, calib is 2.5. With an
	    	// expected value of 2.0, the error below is (2.5 − 2) / 2 × 100 = 25%.
	    	calib = slope * meanVFR + offset;

	    	calibPoint.setCalibVFR(calib);

	    	// Plain double division, so an expected value of 0 gives Infinity or NaN rather than
	    	// throwing.
	    	error = ((calib - expected) / expected) * 100;
	    	calibPoint.setError(error);

	    	// The tolerance comes from the parameter panel; a value of 0 leaves the error field
	    	// white.
	    	calibPanels.get(row).updateCalibStats(true, paramPanel.getError());
    	    }
    	}
    	else { 

    		for (int row = 0; row < calibPanels.size(); row++) 
    			calibPanels.get(row).updateCalibStats(false, 0);
    	}
    }

    /**
     * Called by a row once its point is calibrated; removing an ID that is not in the set changes
     * nothing, but the refresh still runs.
     */
    public void addCalibratedPt(int calibID) {

	missingCalibSet.remove(calibID);
	refreshPanel();
    }

    public void addMissingCalibratedPt(int calibID) {

	missingCalibSet.add(calibID);
	refreshPanel();
    }
}

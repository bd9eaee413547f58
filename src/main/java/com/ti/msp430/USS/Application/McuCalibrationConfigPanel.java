package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.HidEvents.USSCalibrationEvent;
import com.ti.msp430.USS.HidEvents.USSCalibrationEventListener;
import com.ti.msp430.USS.HidEvents.USSCalibrationQueue;
import com.ti.msp430.USS.HidEvents.USSHidInterface;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Read-only dialog filled by USSCalibrationQueue events. It shows the maximum VFR and one row per
 * calibration range.
 */
public class McuCalibrationConfigPanel extends JDialog implements ActionListener, USSCalibrationEventListener {
	private JButton okButton;
	private JPanel middlePanel;
	private JFormattedTextField maxVFRField;
	private int rangeMaxCount;
	
	/**
	 * The dialog is modal, so setVisible blocks until OK disposes it. The listener is therefore
	 * registered only while the dialog is on screen, and removed once it closes.
	 */
	public McuCalibrationConfigPanel () {
		/* Properties of the Panel Frame */
		setSize(405, 470);
		
		/* Create a top panel to set max VFR */
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
		JPanel maxVFRPanel = new JPanel();
		maxVFRPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 6));
		Dimension dim = new Dimension(70, 30);
		Font f = new Font("SansSerif", Font.BOLD, 12);
		JLabel maxVFRLabel = new JLabel("Maximum Volume Flow Rate (VFR)");
		maxVFRLabel.setFont(f);
		maxVFRLabel.setPreferredSize(new Dimension(200,30));
		maxVFRPanel.add(maxVFRLabel);
		maxVFRField = new JFormattedTextField();
		addMaxField(maxVFRField, maxVFRPanel);
		topPanel.add(maxVFRPanel);
		
		/* Add title panel */
		setLayout(new FlowLayout(FlowLayout.LEADING, 10, 6));
		JPanel panelTitle = new JPanel();
		panelTitle.setPreferredSize(new Dimension(380, 30));
		panelTitle.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 6));
		JLabel label = new JLabel("Range #");
		label.setFont(f);
		label.setPreferredSize(dim);
		label.setHorizontalAlignment(JLabel.CENTER);
		panelTitle.add(label);
		label = new JLabel("Flow Min.");
		label.setFont(f);
		label.setPreferredSize(dim);
		label.setHorizontalAlignment(JLabel.CENTER);
		panelTitle.add(label);
		label = new JLabel("Slope");
		label.setFont(f);
		label.setPreferredSize(dim);
		label.setHorizontalAlignment(JLabel.CENTER);
		panelTitle.add(label);
		label = new JLabel("Offset");
		label.setFont(f);
		label.setPreferredSize(dim);
		label.setHorizontalAlignment(JLabel.CENTER);
		panelTitle.add(label);
		topPanel.add(panelTitle);
		
		/* Add range panel, with one panel per range */
		middlePanel = new JPanel();
		JScrollPane scrollPanel = new JScrollPane(middlePanel);
		scrollPanel.setPreferredSize(new Dimension(345, 325));
		// Rows must fit the 345-pixel width, since no horizontal scroll bar is offered.
		scrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		topPanel.add(scrollPanel);
		
		/* Make sure we cannot resize this panel */
		setResizable(false);
		// Centres the dialog on screen, using the size set above.
		setLocationRelativeTo(null);
		
		/* Add OK button to panel */
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		JPanel panelOK = new JPanel();
		panelOK.setSize(new Dimension(325, 45));
		panelOK.setLayout(new BoxLayout(panelOK, BoxLayout.X_AXIS));
		
		/* Add the Ok Button centered at the bottom of the panel */
		panelOK.add(Box.createHorizontalGlue());
		panelOK.add(okButton);
		panelOK.add(Box.createHorizontalGlue());
		topPanel.add(panelOK);
		
		/* Add the panel to be displayed */
		add(topPanel);
		
		/* Add the panel to the event list */
		USSCalibrationQueue.addListener(this);
		
		/* Restart the range count */
		rangeMaxCount = 0;
		
		/* Set the title of the panel */
		setTitle("MCU Calibration Configuration");
		
		/* Make sure the panel is Modal */
		setModal(true);
		
		/* Display the panel */
		setVisible(true);
		
		/* Closed: take the panel off the event list */
		USSCalibrationQueue.removeListener(this);
	}
	
	public void actionPerformed(	ActionEvent e) {
		
		/* Close the dialog when OK is pressed */
		if (e.getSource() == okButton) {
			// Disposing ends the blocking setVisible call in the constructor, which then
			// unregisters the listener.
			dispose();
		}
	}
	
	//helper method to add a row panel
	private void addRangeLinearPanel(int range, double flowMin, double slope, double offset) {
		/* Create a panel to hold the correct config parameters */
		JPanel panel = new JPanel();
		panel.setSize(new Dimension(325, 45));
		panel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 6));
		
		/* Add the correct labels before the text fields */
		Dimension dim = new Dimension(60, 30);
		Font f = new Font("SansSerif", Font.BOLD, 14);
		JLabel rangeLabel = new JLabel(String.valueOf(range));
		rangeLabel.setFont(f);
		rangeLabel.setPreferredSize(dim);
		rangeLabel.setHorizontalAlignment(JLabel.CENTER);
		panel.add(rangeLabel);

		addTextField(flowMin, panel);
		addTextField(slope, panel);
		addTextField(offset, panel);
		
		/* Add the row to the range panel */
		middlePanel.add(panel);
	}
	
	//helper method to add the text field
	private void addMaxField(JFormattedTextField text, JPanel panel) {
		Dimension dim = new Dimension(80, 30);
		text.setHorizontalAlignment(JFormattedTextField.RIGHT);
		text.setPreferredSize(dim);
		// Values are display only; nothing is read back from these fields.
		text.setEditable(false);
		panel.add(text);
	}
	
	//helper method to add the text field
	private void addTextField(double value, JPanel panel) {
		Dimension dim = new Dimension(80, 30);
		JFormattedTextField text = new JFormattedTextField();
		text.setHorizontalAlignment(JFormattedTextField.RIGHT);
		text.setPreferredSize(dim);
		text.setEditable(false);
		// Four decimals in the default locale, for example 0.5 shows as 0.5000.
		text.setText(String.format("%.4f", value));
		panel.add(text);
	}

	public void USSCalibrationEvent(USSCalibrationEvent e) {
		// Every id, handled or not, reaches the validate call after the switch.
		switch(e.id) {
		// A config request must arrive before the range rows, because it clears earlier rows and
		// sizes the grid. The grid always has at least 7 rows, so 3 ranges leave 4 empty cells
		// below them.
		case USSHidInterface.CMD_CALIB_REQ_CALIBRATION_CONFIG:
			/* Update the layout */
			rangeMaxCount = e.range;
			
			/* Make sure we have a minimum of 7 rows */
			if (rangeMaxCount < 7)
				middlePanel.setLayout(new GridLayout(7, 1, 0, 0));
			else
				middlePanel.setLayout(new GridLayout(rangeMaxCount, 1, 0, 0));

			/* Clean the entire panel */
			middlePanel.removeAll();

			break;
		case USSHidInterface.CMD_CALIB_MAXIMUM_VFR:
			/* Update the Max VFR panel */
			String text = String.format("%.0f", e.data);
			// Formatted with no decimals, so 12.6 is shown as 13.
			maxVFRField.setText(text);
			break;
		case USSHidInterface.CMD_CALIB_LINEAR_CONST:
			/* Scale the minimum alpha by code generation parameter 133 */
			double meterConstant = (Float)(CodeGenParam.getValueForID(USSHidInterface.CMD_METER_CONST));
			// The cast requires getValueForID to return a Float for this id. Example: alphaMin 2.0
			// with a meter constant of 1.5 gives a flow minimum of 3.0, shown as 3.0000.
			double flow = e.alphaMin * meterConstant;
			
			/* Add a new range to the panel */			
			addRangeLinearPanel(e.range, flow, e.slope, e.offset);

			break;
		}
		
		/* validate the change */
		middlePanel.validate();
	}
	
	/**
	 * Queue update notifications need no action in this dialog.
	 */
	@Override
	public void USSCalibrationEventUpdate() {
	}
}

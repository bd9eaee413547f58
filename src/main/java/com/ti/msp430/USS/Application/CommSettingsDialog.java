package com.ti.msp430.USS.Application;

import com.ti.msp430.Gui.IntegerField;
import com.ti.msp430.USS.DesignCenter.DesignCenter;
import com.ti.msp430.USS.HidEvents.USSHidInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

// Settings dialog for the HID connection IDs and data logging options

public class CommSettingsDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	// Swing Components //
	private IntegerField vid;
	private IntegerField pid;
	private IntegerField intface;
	private JButton resetIdButton;
	private JButton changeLogButton;
	private JCheckBox dataLogButton;
	@SuppressWarnings("unused")
	private File elementLog;
	@SuppressWarnings("unused")
	private File sensorLog;
	@SuppressWarnings("unused")
	private USSFileChooser logLocationChooser;
	private JButton okButton;

	// CONSTRUCTORS //
	public CommSettingsDialog() {
		// Modal, so setVisible(true) at the end blocks until the dialog is disposed, and the
		// constructor returns only then.
		super (DesignCenter.getFrame(), "Settings", true);
		getContentPane().setLayout(new BorderLayout());
		
		// Init the hid connection IDs
		USSHidInterface hidInterface = Application.appinstance().getHidInterface();
		vid = new IntegerField(hidInterface.getVid(), 6);
		pid = new IntegerField(hidInterface.getPid(), 6);
		intface = new IntegerField(hidInterface.getInterfaceNum(), 6);
		
		// The hid id panel
		JPanel hidIdPanel = new JPanel();
		hidIdPanel.setBorder(BorderFactory.createTitledBorder("HID Connection IDs"));
		hidIdPanel.setLayout(new BoxLayout(hidIdPanel, BoxLayout.Y_AXIS));
		
		// Add vid
		JPanel vidPanel= new JPanel();
		vidPanel.setLayout(new BoxLayout(vidPanel, BoxLayout.X_AXIS));
		vidPanel.add(new JLabel("Vendor ID:"));
		vidPanel.add(vid);		
		hidIdPanel.add(vidPanel);
		
		// Add pid
		JPanel pidPanel = new JPanel();
		pidPanel.setLayout(new BoxLayout(pidPanel, BoxLayout.X_AXIS));
		pidPanel.add(new JLabel("Product ID:"));
		pidPanel.add(pid);
		hidIdPanel.add(pidPanel);
		
		// Add interface #
		JPanel interfacePanel = new JPanel();
		interfacePanel.setLayout(new BoxLayout(interfacePanel, BoxLayout.X_AXIS));
		interfacePanel.add(new JLabel("Interface:"));
		interfacePanel.add(intface);
		hidIdPanel.add(interfacePanel);
		
		// Add reset button
		resetIdButton = new JButton("Reset");
		resetIdButton.setToolTipText("Reset the VID, PID and interface number to their default values");
		resetIdButton.addActionListener(this);
		hidIdPanel.add(resetIdButton);
		
		// Add the Data Logging Options panel
		JPanel dataLogPanel = new JPanel();
		dataLogPanel.setBorder(BorderFactory.createTitledBorder("Options"));
		dataLogPanel.setLayout(new BoxLayout(dataLogPanel, BoxLayout.Y_AXIS));
		
		// Set the log button state
		dataLogButton = new JCheckBox("Automatically Log Data");
		// Starts from the current recording state so the box matches it.
		dataLogButton.setSelected(Application.appinstance().isRecording());
		dataLogButton.setToolTipText("Log element and sensor data to CSV files in workspace");
		dataLogButton.addActionListener(this);
		dataLogPanel.add(dataLogButton);
		
		// Create the button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonPanel.setLayout(new FlowLayout());
		
		// Set the change log location button
		changeLogButton = new JButton(" Select Log Location ");
		changeLogButton.setPreferredSize(new Dimension(130,24));
		changeLogButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		changeLogButton.addActionListener(this);
		buttonPanel.add(changeLogButton);
		
		// Set up the ok button
		okButton = new JButton("OK");
		okButton.setPreferredSize(new Dimension(130, 24));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);

		// Add the main panels
		getContentPane().add(hidIdPanel, BorderLayout.NORTH);
		getContentPane().add(dataLogPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Pressing Enter applies the IDs through the OK handler.
		getRootPane().setDefaultButton(okButton);
		setResizable(false);
		pack();
		
		// Center the dialog on the main frame
		Rectangle mainFrameBounds = DesignCenter.getFrame().getBounds();
		Dimension windowSize = getSize();
		// Centers on the main frame, e.g. a 1000-wide frame at x=100 and a 300-wide dialog give
		// x=450.
		setLocation(mainFrameBounds.x + (mainFrameBounds.width - windowSize.width) / 2, mainFrameBounds.y + (mainFrameBounds.height - windowSize.height) / 2);
		setVisible(true);
	}
	

	// LISTENERS //
	@Override
	public void actionPerformed(ActionEvent event) {
		// Set the current connection ids
		if ( event.getSource() == okButton ) {
			okButtonHandler();
		}
		
		// Return the hid ids to default values
		if (event.getSource() == resetIdButton) {
			resetButtonHandler();
		}
		
		// Start recording data
		if (event.getSource() == dataLogButton) {
			if (dataLogButton.isSelected()) {
				// Toggling starts or stops recording at once, independent of OK.
				Application.appinstance().startRecording(true); 
			}
			else {
				Application.appinstance().stopRecording();
			}
		}
		
		// Change the directory where log files are stored
		if (event.getSource() == changeLogButton) {
			// Get a file chooser
			USSFileChooser logLocationChooser = new USSFileChooser();
			logLocationChooser.setCurrentDirectory(new File(Application.getLogPath()));
			logLocationChooser.setDialogTitle("Choose Log Location");
			logLocationChooser.setApproveButtonText("Set Location");
			logLocationChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// If we got a folder, set the application log path
			if (logLocationChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				// The path is applied as soon as a folder is approved, without waiting for OK.
				Application.setLogPath(logLocationChooser.getSelectedFile().getAbsolutePath());
			}
		}
	}
	
	/**
	 * Copies the three fields to the HID interface and closes. Closing the window any other way
	 * leaves the interface unchanged.
	 */
	private void okButtonHandler(){
		// Get the current hid interface
		USSHidInterface hidInterface = Application.appinstance().getHidInterface();
		
		// Change the VID
		hidInterface.setVid(vid.getValue());	
		// Change the PID
		hidInterface.setPid(pid.getValue());
		// Change the interface #
		hidInterface.setInterfaceNum(intface.getValue());
		dispose();
	
	}
	
	/**
	 * Only updates the fields, so the defaults take effect only if OK is pressed.
	 */
	private void resetButtonHandler(){
		// Show the default connection ids; they are applied on OK
		USSHidInterface hidInterface = Application.appinstance().getHidInterface();
		vid.setValue(hidInterface.getDefaultVid());
		pid.setValue(hidInterface.getDefaultPid());
		intface.setValue(hidInterface.getDefaultInterfaceNum());
	
	}
}

package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.USS.Application.Application;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 * Modal dialog for choosing the board, the device and gas or water mode. Nothing is written back
 * to the application until OK is pressed.
 */
public class FeaturesDialog extends JDialog implements ActionListener,
ItemListener {

	private static final long serialVersionUID = 1L;

/** Boolean button used to indicate whether user wants a Gas or water meter
 */
private JRadioButton gasModeButton;
private JRadioButton waterModeButton;
boolean origMode;

/**
 * 	Button to handle "OK"
 */
private JButton okButton;

/**
 * 	Button to handle "Cancel"
 */
private JButton cancelButton;

private JComboBox boardBox;
private JComboBox devBox;
/**
 * Maps each board name to its BoardMeta, so a board change can look up that board's default device
 * and mode. If two boards share a name, the map keeps the last one but the pulldown lists both.
 */
private HashMap<String, BoardMeta> boardTree;
/**
 * Device names from the FR6043 file. Together with the FR6047 list below, they make up the whole
 * device pulldown.
 */
private ArrayList<String> msp6043List;
/**
 * Devices in this list can only run in water mode (see devChangeHandler).
 */
private ArrayList<String> msp6047List;

/**
 * Creates the Meter Options dialog box and displays it.
 * <P>The dialog consists of two main sections: one that defines the
 * hardware configuration the user is interfacing (board and device),
 * and one to define the application mode (gas or water meter).
 *
 */
public FeaturesDialog() { 

	// Give the dialog a title and make it application modal, so that
	// all other application windows become temporarily inaccessible
	super(DesignCenter.getFrame(), "Meter Options", true);
	Container contentPane = getContentPane();
	contentPane.setLayout(new BoxLayout(contentPane,BoxLayout.Y_AXIS));

        // Create the gas and water radio buttons
	origMode = DesignCenter.instance().isWaterMode();
	gasModeButton = new JRadioButton("Gas");
	waterModeButton = new JRadioButton("Water");	
	ButtonGroup group = new ButtonGroup();
	group.add(gasModeButton);
	group.add(waterModeButton);

	// Create the board selector pulldown.
	JPanel hwPanel = new JPanel();
	hwPanel.setLayout(new BoxLayout(hwPanel,BoxLayout.Y_AXIS));
	
	Border hwBorder = BorderFactory.createTitledBorder("Hardware Configuration:");
	hwBorder = BorderFactory.createCompoundBorder(hwBorder, BorderFactory.createEmptyBorder(2, 2, 2, 2));
	hwPanel.setBorder(BorderFactory.createCompoundBorder(hwBorder, hwPanel.getBorder()));

	JPanel boardPanel = new JPanel();
	boardPanel.setLayout(new BoxLayout(boardPanel,BoxLayout.X_AXIS));
	// Create the JPanel for the Board pulldown.
	String[] boardElements;
	Dimension labelSize = new Dimension(100, 30);
	Dimension pulldownSize = new Dimension(150, 30);
	JLabel boardLabel = new JLabel("Board");
	boardLabel.setPreferredSize(labelSize);
	ArrayList<BoardMeta> boardList = FeatureManager.parseBoards(Application.appinstance().getDeviceStream("board_config.xml"));
	ArrayList<String> boardNames = new ArrayList<String>(); 
	boardTree = new HashMap<String, BoardMeta>();

	for (int b=0; b<boardList.size(); b++) {
		boardTree.put(boardList.get(b).getBoardName(), boardList.get(b));
		boardNames.add(boardList.get(b).getBoardName());
	}

	boardElements = new String[boardNames.size()];
	boardElements = boardNames.toArray(boardElements);
	boardBox = new JComboBox(boardElements);
	// If the stored board ID is not in the list, the non-editable box keeps its first entry
	// selected.
	boardBox.setSelectedItem(Application.instance.getBoardID());
	boardBox.setPreferredSize(pulldownSize);
	boardPanel.add(boardLabel);
	boardPanel.add(boardBox);

	// Create the JPanel for the Device pulldown.
	String[] deviceElements;
	JPanel devPanel = new JPanel();
	devPanel.setLayout(new BoxLayout(devPanel,BoxLayout.X_AXIS));
	JLabel devLabel = new JLabel("Device");
	devLabel.setPreferredSize(labelSize);
	msp6043List = FeatureManager.parseDevices(Application.appinstance().getDeviceStream("msp430fr6043_devices.xml"));
	msp6047List = FeatureManager.parseDevices(Application.appinstance().getDeviceStream("msp430fr6047_devices.xml"));
	ArrayList<String> deviceList = new ArrayList<String>();
	// FR6047 devices come first in the pulldown, followed by FR6043 devices.
	deviceList.addAll(msp6047List);
	deviceList.addAll(msp6043List);
	deviceElements = new String[deviceList.size()];
	deviceElements = deviceList.toArray(deviceElements);
	devBox = new JComboBox(deviceElements);
	String initDevice = Application.instance.getDeviceID();
	devBox.setSelectedItem(initDevice);
	devPanel.add(devLabel);
	devPanel.add(devBox);
	
	hwPanel.add(boardPanel);
	hwPanel.add(devPanel);
	hwPanel.add(gasModeButton, BorderLayout.NORTH);
	hwPanel.add(waterModeButton, BorderLayout.CENTER);
	
	// Create the application mode panel.
    JPanel modePanel = new JPanel();
    modePanel.setLayout(new BorderLayout());
	Border modeBorder = BorderFactory.createTitledBorder("Application Mode:");
	modeBorder =  BorderFactory.createCompoundBorder(modeBorder, BorderFactory.createEmptyBorder(5, 5, 5, 5));
	modePanel.setBorder(BorderFactory.createCompoundBorder(modeBorder, modePanel.getBorder()));
	// A component can only have one parent, so adding the buttons here moves them out of hwPanel.
	modePanel.add(gasModeButton, BorderLayout.NORTH);
	modePanel.add(waterModeButton, BorderLayout.CENTER);

    gasModeButton.setSelected(!Application.appinstance().isWaterMode());
    waterModeButton.setSelected(Application.appinstance().isWaterMode());
    
	// Listeners are attached only after the initial board, device and mode are set, so those setup
	// calls never reach the handlers.
	boardBox.addActionListener(this);
	devBox.addActionListener(this);
	gasModeButton.addItemListener(this);
	waterModeButton.addItemListener(this);
	
	// Create a Panel for the two buttons, and add appropriate handlers
	//
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    buttonPanel.setLayout(new FlowLayout());
	okButton = new JButton("OK");
	okButton.setPreferredSize(new Dimension(80, 24));
	okButton.addActionListener(this);
	buttonPanel.add(okButton);
	cancelButton = new JButton("Cancel");
	cancelButton.setPreferredSize(new Dimension(80, 24));
	cancelButton.addActionListener(this);
	buttonPanel.add(cancelButton);
	
	// Add the various components to the dialog window
	//
    contentPane.add(hwPanel);
	contentPane.add(modePanel);
	contentPane.add(buttonPanel);
	// Set default button
	getRootPane().setDefaultButton(okButton);

	// Prevent the window from being resized, pack and position it
	//
	setResizable(false);
    pack();
    Rectangle rect = DesignCenter.getFrame().getBounds();
    Dimension dsize = getSize();
    // Centres the dialog on the main frame. For example, a frame at x=100 that is 800 wide and a
    // dialog 300 wide give x = 100 + (800-300)/2 = 350.
    setLocation(rect.x+(rect.width-dsize.width)/2, 
    		    rect.y+(rect.height-dsize.height)/2);
    // Applies the enable rules once before showing. The false flag keeps the stored device and
    // mode instead of replacing them with the board's defaults.
    boardChangeHandler(false);
    devChangeHandler();
    modeChangeHandler();
    // The dialog is modal, so this call blocks until OK or Cancel disposes the dialog.
    setVisible(true);
}


/**
 * Only "Custom-PCB" lets the user pick a device; every other board fixes it. With reset set, the
 * board's own device and mode are loaded.
 */
private void boardChangeHandler(boolean reset) {
	// Get the combo box value.
	String curBoard = (String)boardBox.getSelectedItem();
	if (!("Custom-PCB".equals(curBoard))) {
		devBox.setEnabled(false);
	} else {
		devBox.setEnabled(true);		
	}

	if (reset) {
		// Every pulldown entry was put into boardTree, so this lookup finds the selected board.
		String curDevice = boardTree.get(curBoard).getDeviceName();
		// Setting the device fires devBox's action event, which reruns devChangeHandler and
		// modeChangeHandler before the mode is set below.
		devBox.setSelectedItem(curDevice);
		// Any mode other than "water" selects gas.
		if ( boardTree.get(curBoard).getMode().equals("water")) {
			waterModeButton.setSelected(true);
		} else {
			gasModeButton.setSelected(true);
		}
			
	}
}


/**
 * Water is re-enabled first, so the board check at the end has the final say. Gas is disabled for
 * FR6047 devices, and water is disabled on the EVM430-FR6043 board.
 */
private void devChangeHandler() {
	// Either device changed for a custom board, or board changed to a custom board.
	// Update the mode field as necessary.
	String curDevice = (String)devBox.getSelectedItem();
	waterModeButton.setEnabled(true);
	if (msp6047List.contains(curDevice))
		gasModeButton.setEnabled(false);
	else
		gasModeButton.setEnabled(true);
	
	// Can't be water mode for the EVM430-FR6043
	String curBoard = (String)boardBox.getSelectedItem();
	if ("EVM430-FR6043".equals(curBoard))
		waterModeButton.setEnabled(false);
}


/**
 * When gas is unavailable, water is forced so that a disabled button is never the selected one.
 */
private void modeChangeHandler() {	
	if (!(gasModeButton.isEnabled()))
		waterModeButton.setSelected(true);
}
	

/**
 * Handles the OK and Cancel buttons and the board and device pulldowns
 * 
 * 
 * @param theActionEvent
 *            The event passed into the method
 */
@Override
public void actionPerformed( ActionEvent theActionEvent )
{
    // Buttons are matched by identity, and only OK and Cancel are registered here.
    if( theActionEvent.getSource() instanceof JButton )
    {
        JButton theButton = (JButton)theActionEvent.getSource();
        if( theButton == okButton )
            okButtonHandler();
        if( theButton == cancelButton )
            cancelButtonHandler();
    }
    else if (theActionEvent.getSource() == devBox) {
    	devChangeHandler();
    	modeChangeHandler();
    } 
    else if (theActionEvent.getSource() == boardBox) {
    	// The device rules are not called directly here; they run through the device action event
    	// that boardChangeHandler triggers.
    	boardChangeHandler(true);
    }

}

@Override
public void itemStateChanged(ItemEvent ie) {
	// Runs for both the select and the deselect event of either radio button.
	this.modeChangeHandler();
	
}

/**
 * Nothing has been applied yet, so closing is all Cancel needs to do.
 */
private void cancelButtonHandler() {
	dispose();
}


/**
 * Device, board and mode are written only here, all from the current control states.
 */
private void okButtonHandler() {

	Application.instance.setDeviceID((String)devBox.getSelectedItem());
	Application.instance.setBoardID((String)boardBox.getSelectedItem());
	DesignCenter.instance().setShowWaterMode(this.isWaterModeSelected());
	dispose();
}


/**
 * Water is reported whenever gas is not selected, including when neither button is selected.
 */
private boolean isWaterModeSelected() {
	if (gasModeButton.isSelected())
		return false;
	else
		return true;
}

}

package com.ti.msp430.USS.DesignCenter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class creates a <code>JDialog</code> box for display. It will be a dialog box used for personalizing the 
 * display: connection fly lines, grid style and colors.
 * 
 * 
 *
 */
public class SettingsDialog extends JDialog implements ActionListener, ItemListener
{
	/**
	 * Every change is applied to DesignCenter immediately. Cancel restores the values saved when
	 * the dialog opened.
	 */
	private static final long serialVersionUID = 1L;
	
	private JCheckBox showConnectionsCheckBox;
	private JRadioButton gridNoneRadio;
	private JRadioButton gridDotsRadio;
	private JRadioButton gridLinesRadio;
	private JButton bgColorButton;
	private JButton gridColorButton;
	private JButton okButton;
	private JButton cancelButton;
	
	private boolean origShowConnections;
	private int origGridStyle;
	private Color origBgColor;
	private Color origGridColor;

/**
 * Creates the Settings dialog box and displays it.
 * <P>The dialog consists of four main sections: the display mode 
 * (connection fly lines), the grid style (none, dots or lines), 
 * the background and grid colors, and the OK and Cancel buttons.
 *
 */

	public SettingsDialog()
	{
		// Give the dialog a title and make it application modal, so that
		// all other application window become temporarily inaccessible.
		//
		super(DesignCenter.getFrame(), "Settings", true);
		getContentPane().setLayout(new BorderLayout());

		// Save the original settings, in case of a "Cancel"
		//
		origGridStyle = DesignCenter.getGridLineStyle();
		origBgColor = DesignCenter.getBackgroundColor();
		origGridColor = DesignCenter.getGridColor();
		origShowConnections = DesignCenter.isShowConnections();
		
		// Create a check box for showing connection flylines, and add appropriate handlers.
		//
		showConnectionsCheckBox = new JCheckBox("Show connection fly lines");
		// Set before the listener is attached, so the initial state is not pushed back to
		// DesignCenter.
		showConnectionsCheckBox.setSelected(origShowConnections);
		showConnectionsCheckBox.addItemListener(this);
		
		JPanel displayModePanel = new JPanel();
		displayModePanel.setLayout(new BoxLayout(displayModePanel,BoxLayout.Y_AXIS));
		displayModePanel.setLayout(new BorderLayout());
		Border displayModeBorder = BorderFactory.createTitledBorder("Display mode");
		displayModeBorder =  BorderFactory.createCompoundBorder(displayModeBorder, BorderFactory.createEmptyBorder(5, 5, 5, 5));
		displayModePanel.setBorder(BorderFactory.createCompoundBorder(displayModeBorder, displayModePanel.getBorder()));
		displayModePanel.add(showConnectionsCheckBox);
		
		// Create a couple of radio buttons in their own panel, and put a titled border around the panel
		//
		gridNoneRadio = new JRadioButton("None");
		gridDotsRadio = new JRadioButton("Dots");
		gridLinesRadio = new JRadioButton("Lines");	
		ButtonGroup group = new ButtonGroup();
		group.add(gridNoneRadio);
		group.add(gridDotsRadio);
		group.add(gridLinesRadio);

		JPanel gridPanel = new JPanel();
		gridPanel.setLayout(new BorderLayout());
		Border gridBorder = BorderFactory.createTitledBorder("Grid style");
		gridBorder =  BorderFactory.createCompoundBorder(gridBorder, BorderFactory.createEmptyBorder(5, 5, 5, 5));
		gridPanel.setBorder(BorderFactory.createCompoundBorder(gridBorder, gridPanel.getBorder()));
		gridPanel.add(gridNoneRadio, BorderLayout.NORTH);
		gridPanel.add(gridDotsRadio, BorderLayout.CENTER);
		gridPanel.add(gridLinesRadio, BorderLayout.SOUTH);
		// Each radio button is selected before its own listener is added, so the initial selection
		// calls no setter. If the stored style matches none of the three, no button is selected.
		gridNoneRadio.setSelected(origGridStyle == DesignCenter.NONE);
		gridNoneRadio.addItemListener(this);
		gridDotsRadio.setSelected(origGridStyle == DesignCenter.DOTS);
		gridDotsRadio.addItemListener(this);
		gridLinesRadio.setSelected(origGridStyle == DesignCenter.LINES);
		gridLinesRadio.addItemListener(this);
		
		
		// Create a couple of buttons in their own panel, and put a titled border around the panel
		//
		JPanel colorsPanel = new JPanel();
		colorsPanel.setLayout(new BorderLayout());
		Border colorsBorder = BorderFactory.createTitledBorder("Colors");
		colorsBorder = BorderFactory.createCompoundBorder(colorsBorder, BorderFactory.createEmptyBorder(5, 5, 5, 5));
		colorsPanel.setBorder(BorderFactory.createCompoundBorder(colorsBorder, colorsPanel.getBorder()));
		bgColorButton = new JButton("Background");
		bgColorButton.addActionListener(this);
		colorsPanel.add(bgColorButton, BorderLayout.NORTH);
		gridColorButton = new JButton("Grid marks");
		gridColorButton.addActionListener(this);
		colorsPanel.add(gridColorButton, BorderLayout.SOUTH);
		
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
		getContentPane().add(displayModePanel, BorderLayout.NORTH);
		getContentPane().add(gridPanel, BorderLayout.WEST);
		getContentPane().add(colorsPanel, BorderLayout.EAST);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Set default button
		//
		getRootPane().setDefaultButton(okButton);

		// Prevent the window from being resized, pack and position it
		//
		setResizable(false);
        pack();
        Rectangle rect = DesignCenter.getFrame().getBounds();
        Dimension dsize = this.getSize();
        // Centred on the main frame. For example, a frame at y=50 that is 600 high and a dialog
        // 200 high give y = 50 + (600-200)/2 = 250.
        this.setLocation(rect.x+(rect.width-dsize.width)/2, 
        		        rect.y+(rect.height-dsize.height)/2);
        // The dialog is modal, so this call blocks until OK or Cancel disposes it.
        this.setVisible(true);
    }

	/**
	 * This method handles the actions that take place when a <code>SettingsDialog</code> button is pressed.
	 * @see #showBgColorChooser()
	 * @see #showGridColorChooser()
	 */
	public void actionPerformed( ActionEvent e )
	{
		// Decide which button originated the event.
		//
		if (e.getSource() instanceof JButton) {
			JButton button = (JButton)e.getSource();
			if( button == bgColorButton ) {
				showBgColorChooser();
			}
			if( button == gridColorButton ) {
				showGridColorChooser();
			}
			if( button == okButton ) {
				okButtonHandler();
			}
			if( button == cancelButton ) {
				cancelButtonHandler();
			}
		}
	}
	
	/**
	 * This method shows a <code>JColorChooser</code> screen for the background color
	 * and applies each change immediately.
	 */
	private void showBgColorChooser()
	{
		Color currrentBgColor = DesignCenter.getBackgroundColor();

        final JColorChooser cc = new JColorChooser(currrentBgColor);
        // An empty panel replaces the default preview area.
        cc.setPreviewPanel(new JPanel());

        // Every change in the chooser is applied at once. Closing the chooser keeps the last
        // color, and only this dialog's Cancel reverts it.
        ChangeListener cl = new ChangeListener() {
        	public void stateChanged(ChangeEvent ce) {
        		DesignCenter.setBackgroundColor(cc.getColor());
        	}
        };
        cc.getSelectionModel().addChangeListener(cl);

        // A modal child of this dialog, offset 20 pixels right and down from its corner. It blocks
        // until closed.
        JDialog dlg = new JDialog(this, "Select background color", true);
        dlg.getContentPane().add(cc);
        dlg.pack();
		Rectangle rect = this.getBounds();
        dlg.setLocation(rect.x + 20, rect.y + 20);
        dlg.setVisible(true);
	}

	/**
	 * This method shows a <code>JColorChooser</code> screen for the grid color
	 * and applies each change immediately.
	 */
	private void showGridColorChooser()
	{
		Color currrentGridColor = DesignCenter.getGridColor();

		final JColorChooser cc = new JColorChooser(currrentGridColor);
        cc.setPreviewPanel(new JPanel());

        // Same live-apply rule as the background chooser. Cancel restores the original grid color.
        ChangeListener cl = new ChangeListener() {
        	public void stateChanged(ChangeEvent ce) {
        		DesignCenter.setGridColor(cc.getColor());
        	}
        };
        cc.getSelectionModel().addChangeListener(cl);

        JDialog dlg = new JDialog(this, "Select grid color", true);
        dlg.getContentPane().add(cc);
        dlg.pack();
		Rectangle rect = this.getBounds();
        dlg.setLocation(rect.x + 20, rect.y + 20);
        dlg.setVisible(true);
		
	}
	
	/**
	 * This method handles changes of the connection check box and the grid style radio buttons.
	 * 
	 * @see #getGridStyle()
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// Any other source is a grid radio button. Switching styles fires a deselect and then a
		// select event, and the last call sets the final style.
		if (e.getSource() == showConnectionsCheckBox) {
			DesignCenter.setShowConnections(showConnectionsCheckBox.isSelected());
		} else {
			DesignCenter.setGridLineStyle(getGridStyle());
		}
	}
	
	/**
	 * This method handles the cancel button by restoring the original settings.
	 */
	private void cancelButtonHandler()
	{
		// All four settings are restored, including colors changed through the choosers.
		DesignCenter.setGridLineStyle(origGridStyle);
		DesignCenter.setBackgroundColor(origBgColor);
		DesignCenter.setGridColor(origGridColor);
		DesignCenter.setShowConnections(origShowConnections);
		dispose();
	}
	
	/**
	 * This method handles the OK button
	 */
	private void okButtonHandler()
	{
		// Changes are already applied, so OK only closes the dialog.
		dispose();
	}
	
	/** 
	 * This method returns the type of grid line the user would like to be shown.
	 * @return Integer value of the type of grid line selected by the user
	 */
	private int getGridStyle()
	{
		// Falls back to NONE when neither Dots nor Lines is selected.
		int style = DesignCenter.NONE;
		if (gridDotsRadio.isSelected())
			style = DesignCenter.DOTS;
		else
		if (gridLinesRadio.isSelected())
			style = DesignCenter.LINES;
		return style;
	}
}

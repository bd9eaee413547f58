package com.ti.msp430.USS.DesignCenter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class creates a <code>JDialog</code> box. It will be a dialog box used to name a new project.
 * 
 *
 */

public class NewProjectDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private String projName;
	private final JTextField projectNameField;
	private final JButton okButton;
	private final JButton cancelButton;
	
	/**
     * Creates the Create New Project dialog box.
     * <P>The dialog consists of a text field for the new project name
     * and the OK and Cancel buttons.
     *
     */
	public NewProjectDialog()
	{
		// Modal. Unlike the other dialogs, the constructor does not show it, so the caller must
		// call setVisible and then read getProjectName.
		super(DesignCenter.getFrame(), "Create New Project", true);
		
		this.getContentPane().setLayout(new BorderLayout());
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel,BoxLayout.Y_AXIS));
		JPanel projectNamePanel = new JPanel();
		projectNamePanel.setBorder(BorderFactory.createTitledBorder("New Project Name"));
		projectNamePanel.setLayout(new FlowLayout());
		projectNameField = new JTextField("");
		projectNameField.setEditable(true);
		projectNameField.setColumns(15);
		projectNamePanel.add(projectNameField);
		centerPanel.add(projectNamePanel);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		buttonPanel.setLayout(new FlowLayout());
		okButton = new JButton("OK");
		okButton.setPreferredSize(new Dimension(80, 24));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		cancelButton = new JButton("CANCEL");
		cancelButton.setPreferredSize(new Dimension(80, 24));
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		
		this.getContentPane().add(centerPanel, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Set default button
		//
		getRootPane().setDefaultButton(okButton);
		
		// Prevent the window from being resized, pack and position it
		//
		setResizable(false);
		pack();
		Rectangle rect = DesignCenter.getFrame().getBounds();
		Dimension dsize = this.getSize();
		this.setLocation(rect.x+(rect.width-dsize.width)/2, 
		                rect.y+(rect.height-dsize.height)/2);
		
	}
	
	/**
	 * This method handles events from the buttons on NewProjectDialog.
	 * @param e
	 */
	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == okButton )
		{
		}
		// Cancel clears the field so the caller sees no name. OK leaves the typed text in place.
		if( e.getSource() == cancelButton )
		{
			projectNameField.setText("");
		}
		
		// Any button closes the dialog. The field keeps its text after dispose, so getProjectName
		// still works.
		this.dispose();
	}
	
	/**
	 * This method returns the result of the name of the new project for the dialog.
	 * @return The value in the text field containing the new project name.
	 */
	
	String getProjectName()
	{
		// Returns the text exactly as typed, without trimming.
		return this.projectNameField.getText();
	}
	
}

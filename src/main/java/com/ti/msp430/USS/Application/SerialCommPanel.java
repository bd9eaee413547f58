/*
 * Builds an 800x500 panel with a black line border, laid out left to right: a "Serial
 * Communication" label, a fixed 20x15 spacer panel, a "Comm Ports Available" label and a
 * HidCommunicationManagerPanel, in that order.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.HidManagement.HidCommunicationManagerPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/************************************************************************************************
 *
 * SerialCommPanel
 * 
 * 
 * 
 * This panel shows the communication ports available through a
 * HidCommunicationManagerPanel.
 * 
 *
 ************************************************************************************************/

public class SerialCommPanel extends JPanel {

	private final int leftXGap = 20, yGapBetweenPanels = 20;

	public SerialCommPanel() {
		setPreferredSize(new Dimension (800, 500));
		FlowLayout lf = new FlowLayout(FlowLayout.LEADING);
		// The same 20-pixel gaps separate components on a row and rows that wrap.
		lf.setHgap(leftXGap ); lf.setVgap(yGapBetweenPanels );
		setLayout(lf);
		
		add(new JLabel ("Serial Communication"));
		Dimension spacerDim = new Dimension(20, 15);
		JPanel JPanelSpacer = new JPanel();
		JPanelSpacer.setPreferredSize(spacerDim);
		add(JPanelSpacer);
		add(new JLabel ("Comm Ports Available"));
		new JComboBox<>();
		add(new HidCommunicationManagerPanel ());
		setVisible(true);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The border is set again on every paint, after the background has been painted.
		setBorder(BorderFactory.createLineBorder(Color.black));
	}
}

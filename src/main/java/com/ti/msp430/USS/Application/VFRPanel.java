/*
 * Turns timestamped flow-rate samples into a running volume total and shows it as an HTML line
 * next to Start, Stop and Clear buttons. Each call to addDataPoint adds the rate times the time
 * since the previous sample, and startTime of 0.0 means no sample has arrived yet. The Start and
 * Stop buttons set calculationActive and fire a property change so that listeners can decide
 * whether to feed samples. Stop and clearVFR both reset the totals.
 */
package com.ti.msp430.USS.Application;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class VFRPanel extends JPanel implements ActionListener {
	private final JLabel    currentVFRLabel;
	private final JButton   startButton;
	private final JButton   endButton;
	private final JButton   clearButton;
	
	public boolean calculationActive;
	public double currentVFR; 	// integrated flow in flow units * seconds
	public double startTime;
	public double endTime;
	public String flowUnit;
	
    /**
     * Property name under which actionPerformed reports the new calculationActive value to
     * registered listeners.
     */
    public static String NOTIFY_STATUS_NAME = "VFR_PANEL_NOTIFY";
	private final String integralSymbol = '\u222B' + "";
	private final String multSymbol     = '\u00D7' + "";


    public VFRPanel() {
		FlowLayout panelFlowLayout = new FlowLayout( FlowLayout.LEADING,10,0 );
		
		this.setLayout(panelFlowLayout);
	
		// Create the current VFR label and the glue before it
		JPanel currentVFRGlue = new JPanel();
		currentVFRGlue.setPreferredSize(new Dimension(50,15));
		currentVFRLabel = new JLabel("");
		currentVFRLabel.setPreferredSize(new Dimension(305,15));
	    currentVFRLabel.setFont(new Font("SansSerif", Font.PLAIN, 9));
		
		// Create the start VFR button and glue to separate it from the end button
		JPanel startVFRJPanelGlue = new JPanel();
		startVFRJPanelGlue.setPreferredSize(new Dimension(10,15));
		startButton = new JButton( "Start " + integralSymbol );
        startButton.addActionListener(this);
		startButton.setPreferredSize(new Dimension(110,16));
	    startButton.setFont(new Font("SansSerif", Font.PLAIN, 9));
		
		// Create the end VFR button and glue to separate it from the clear button
		JPanel endVFRJPanelGlue = new JPanel();
		endVFRJPanelGlue.setPreferredSize(new Dimension(10,15));
		endButton = new JButton( "Stop " + integralSymbol );
		endButton.addActionListener(this);
		endButton.setPreferredSize(new Dimension(110,16));
	    endButton.setFont(new Font("SansSerif", Font.PLAIN, 9));
		
		// Create the clear button
		JPanel clearVFRJPanelGlue = new JPanel();
		clearVFRJPanelGlue.setPreferredSize(new Dimension(10,15));
		clearButton = new JButton( "Clear " + integralSymbol );
		clearButton.addActionListener(this);
		clearButton.setPreferredSize(new Dimension(110,16));
	    clearButton.setFont(new Font("SansSerif", Font.PLAIN, 9));

	    // Default unit shown in the label until setUnits replaces it.
	    flowUnit = "\u2113PH";
	    
		this.add(currentVFRGlue);
		this.add(currentVFRLabel);
		this.add(startVFRJPanelGlue);
		this.add(startButton);
		this.add(endVFRJPanelGlue);
		this.add(endButton);
		this.add(clearVFRJPanelGlue);
		this.add(clearButton);
	}
	
	synchronized public void addDataPoint( double newTime, double flowRate) {
	 
		// A timestamp of exactly 0.0 cannot be told apart from the reset state, so such a sample
		// leaves startTime at 0 and the next sample is also treated as the first.
		if ( startTime == 0.0) {
			startTime = newTime;
			endTime = newTime;
		} else {
			// integrate the flow rate over the time since the previous data point (in seconds)
		    currentVFR += ((newTime - endTime)/1000.0)*flowRate;
			endTime = newTime;
			
			// Pads the total to width 6 with three decimals, so 5.0 becomes " 5.000 ".
			String vfrString = String.format("%6.3f ", currentVFR);
			
			String vfrTextString = "<html> <strong> " + integralSymbol + "VFR" + "</strong> from <strong> " +                           
					   formatEpoch(startTime) + "</strong> to <strong>" +
					   formatEpoch(endTime) + " </strong>= " +
					   vfrString + " (" + flowUnit + " " + multSymbol + " seconds) ";
			vfrTextString = vfrTextString + "</html>";
			currentVFRLabel.setText( vfrTextString );
			this.revalidate();
			this.repaint();	
		}
	}
    
	synchronized public void clearVFR() {
		startTime = 0.0;
		endTime = 0.0;
		currentVFR = 0;
		currentVFRLabel.setText( "" );
	}	
	
	
	public void setUnits ( String units ) {
		// modify the units in which the system measures flow
		flowUnit = units;
	}
	
	/**
	 * Date takes milliseconds since the epoch and the formatter uses the default time zone; "hh"
	 * is a 12-hour clock with no AM/PM marker, so 13:05:00 prints as 01:05:00.
	 */
	public String formatEpoch ( double epochTime ) {
		Date  startInTime = new Date(Math.round(epochTime));
	    SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm:ss");
	    return sdf2.format(startInTime);	
	}
	
    public void actionPerformed( ActionEvent e ) {
    	if ( e.getSource() == startButton ) {
    		calculationActive = true;
			// The old value is the negation of the new one, so the two always differ and the event
			// is always delivered.
			firePropertyChange( NOTIFY_STATUS_NAME, !calculationActive, calculationActive );
			startButton.setEnabled(false);
			endButton.setEnabled(true);
    	} else if ( e.getSource() == endButton ) {
    		calculationActive = false;
			firePropertyChange( NOTIFY_STATUS_NAME, !calculationActive, calculationActive );
			startButton.setEnabled(true);
			endButton.setEnabled(false);
			// Stop zeroes the totals but, unlike clearVFR, leaves the last result visible in the
			// label until the next sample or Clear.
			currentVFR = 0;
			startTime = 0;
			endTime = 0;
    	} else if ( e.getSource() == clearButton ) {
    		clearVFR();
    	}
    }
	
}

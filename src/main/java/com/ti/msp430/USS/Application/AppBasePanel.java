package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.HidEvents.USSHidInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

@SuppressWarnings("serial")
public class AppBasePanel extends JPanel implements TableModelListener {
	private JTabbedPane tabPane;
	private ConfigPanel configPanel;
	private WaveformPanel waveformPanel;
	private ADCPanel adcPanel;
	private ErrorPanel errorPanel;
	private FreqSweepPanel freqSweepPanel;
	private DebugPanel debugPanel;
	private CalibrationPanel calibrationPanel;
	private FlowLayout layout;
	private Dimension screenSize;
	
	/**
	 * Six tabs are added before the error tab, at indices 0 to 5, so once appended the error tab
	 * always sits at index 6. That is why the checks below also need getTabCount() >= 7.
	 */
	private final int ERROR_TAB_INDEX = 6;
	private int newErrors = 0;
	private JLabel errorLabel;
	private JPanel errorTabPanel;
	
	/**
	 * This lock is static, so it is shared by every AppBasePanel. A caller whose tryLock fails
	 * skips its label update instead of waiting.
	 */
	private static final Lock errorLabelLock = new ReentrantLock();
	private long lastCheckedErrors;
	/**
	 * This is the minimum gap in milliseconds between two non-zero label updates. Resetting to
	 * zero is never throttled.
	 */
	private final int ERROR_CHECK_FREQ_MS;

	public AppBasePanel(){
		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		layout = new FlowLayout(FlowLayout.LEADING, 5, 3);
		this.setLayout(layout);
		
		// Because the throttle starts from Application.APP_START_TIME, a non-zero count posted
		// within 500 ms of that time is dropped.
		lastCheckedErrors = Application.APP_START_TIME;
		ERROR_CHECK_FREQ_MS = 500;  //every 500 ms check again
		
		screenSize = new Dimension(850,750);
		
		setSize(screenSize);
		setPreferredSize(screenSize);
		
		tabPane = new JTabbedPane();
		tabPane.setPreferredSize(new Dimension( (int)screenSize.getWidth()-10, (int)screenSize.getHeight()-10 ));
		
		configPanel = new ConfigPanel();	
		waveformPanel = new WaveformPanel();
		adcPanel = new ADCPanel();
		freqSweepPanel = new FreqSweepPanel();
		errorPanel = new ErrorPanel();
		debugPanel = new DebugPanel();
		calibrationPanel = new CalibrationPanel();
		
		// Pass these two frequency values into the FreqSweepPanel
		JSpinner startFreqSpinner = (JSpinner)configPanel.getCompForCmdId(USSHidInterface.CMD_SEND_F1_F2);
		startFreqSpinner.addChangeListener(freqSweepPanel);
		JSpinner stopFreqSpinner = (JSpinner)configPanel.getCompForCmdId(USSHidInterface.CMD_IDENTIFY_F2);
		stopFreqSpinner.addChangeListener(freqSweepPanel);
		// Listeners only fire on later spinner changes, so the sweep panel is seeded with the
		// current values here. Both spinners must hold Float values, or these casts throw
		// ClassCastException.
		freqSweepPanel.setFrequencies((Float)startFreqSpinner.getValue(), (Float)stopFreqSpinner.getValue());
		
		//So can tell when the errorPanel's number of rows changes
		errorPanel.getErrorModel().addTableModelListener(this);
		
		configPanel.addKeyListener(new ConnectKeyAdapter());
		
		tabPane.addTab("Configuration", configPanel);
		tabPane.addTab("Waveforms", waveformPanel);
		tabPane.addTab("ADC Capture", adcPanel);
		tabPane.addTab("Frequency Sweep", freqSweepPanel);
		tabPane.addTab("Calibration", calibrationPanel);
		tabPane.addTab("Debug Waveform", debugPanel);

		// The error tab will have an error label at the top. 
		// The error tab will look like: "Errors (4)  x"
		// 					 			  "___________"
		// To do that, we use a JPanel with FlowLayout
		// and add the JLabel and the JButton to the JPanel
		
		errorTabPanel = new JPanel();
		// This fixed 110x16 size holds the label and the 17x16 close button together as a single
		// tab header.
		errorTabPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));
		errorTabPanel.setPreferredSize(new Dimension(110,16));
		errorTabPanel.setOpaque(false);  //like a transparent container
		errorLabel = new JLabel("Errors");
		errorLabel.setVerticalAlignment(SwingConstants.TOP);
		JButton button = new JButton("X");
		button.setFont(new Font(Font.SANS_SERIF, 0, 10));
		button.setBorder(null);
		button.setPreferredSize(new Dimension(17,16));
		button.setMinimumSize(new Dimension(17,16));
		// Removing the tab leaves errorPanel's model listener in place, so the next inserted row
		// adds the tab back.
		button.addActionListener(new ActionListener(){			
			public synchronized void actionPerformed(ActionEvent e) {
				// Remove the tab component. This will also decrement the tab count and change the selected tab
				if(tabPane.getComponentAt(ERROR_TAB_INDEX) != null)
					tabPane.remove(ERROR_TAB_INDEX);
			}
		});
		errorTabPanel.add(errorLabel);
		errorTabPanel.add(button);
		errorTabPanel.validate();
		

		tabPane.addChangeListener(new ChangeListener(){
			public synchronized void stateChanged(ChangeEvent arg0) {
				// Checking the tab count first means index 6 only counts while the error tab
				// exists. Viewing the tab clears both the label and the running counter.
				if(tabPane.getTabCount()>=7 && tabPane.getSelectedIndex() == ERROR_TAB_INDEX) {   //if looking at error tab, reset errors
					//Clear the error counter
					setNumErrors(0);
					newErrors = 0;
				}
				Component comp =  tabPane.getSelectedComponent();
				// Any tab other than Waveforms hides the waveform data tooltip.
				if(comp!=waveformPanel){
					waveformPanel.hideDataTooltip();
				}
				if( comp == freqSweepPanel) {
					freqSweepPanel.updatePanel(); //new info each time tab gets selected
				} else if( comp == calibrationPanel){
					calibrationPanel.updatePanel();
				}
				
			}
		});
		
		add(tabPane);

		validate();
		repaint();
	}

	public ConfigPanel getConfigPanel(){
		return configPanel;
	}

	public WaveformPanel getWaveformPanel(){
		return waveformPanel;
	}

	public ADCPanel getADCPanel(){
		return adcPanel;
	}

	public FreqSweepPanel getFreqSweepPanel(){
		return freqSweepPanel;
	}

	public DebugPanel getDebugPanel(){
		return debugPanel;
	}	
	
	public CalibrationPanel getCalibrationPanel(){
		return calibrationPanel;
	}

	/**
	 * The label text is always changed on the Swing event thread, whichever thread calls this.
	 */
	public synchronized void safelyEditText(final String text){
		// If this is called from a non-AWT thread, it may not execute correctly. We'll want to execute
		// what we've done in this method on the AWT thread. This can be done with SwingUtilities.invokeLater()
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				errorLabel.setText(text);
			}
		});
	}
	
	/**
	 * Zero is always shown. A non-zero count is shown only if more than ERROR_CHECK_FREQ_MS has
	 * passed and the lock is free. Skipped counts are not retried, so the label can lag until the
	 * next insert.
	 */
	public void setNumErrors(int numErrors){
		if(numErrors == 0){
			safelyEditText("Errors");
		} else{  
			//prevent going into this crit sect with num error changes within ERROR_CHECK_FREQ_MS of each other
			//only can have on thread in here at a time, rest of threads will get false and wont execute
			if((System.currentTimeMillis()-lastCheckedErrors > ERROR_CHECK_FREQ_MS) && errorLabelLock.tryLock() ){						
				safelyEditText("Errors (" + numErrors + ")");
				lastCheckedErrors = System.currentTimeMillis();
				errorLabelLock.unlock();
			} //else, the label was updated within the last ERROR_CHECK_FREQ_MS, no need to spam with updates
		}
	}

	@Override
	public synchronized void tableChanged(TableModelEvent event) {
		/*  If the event is the result of adding a row (should always be), and
		 *  the errorPanel is not currently selected, install the error tab
		 *  and increment the number of errors displayed.
		 */
		
		boolean isSelected = (tabPane.getSelectedIndex() == ERROR_TAB_INDEX);
		// Only inserted rows count as new errors, and only while the error tab is not selected.
		if(!isSelected && event.getType() == TableModelEvent.INSERT){
			// If the ErrorPanel tab hasn't yet been added, then add it
			if(tabPane.getTabCount() < 7 || tabPane.getComponentAt(ERROR_TAB_INDEX) != errorPanel){								
				try{
					// The add runs later on the event thread. setTabComponentAt(6) relies on
					// "Errors" being appended as the seventh tab.
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							//Add the error panel and its label
							tabPane.add("Errors", errorPanel);
							tabPane.setTabComponentAt(ERROR_TAB_INDEX, errorTabPanel);
						}
					});
				} catch (IndexOutOfBoundsException e){
					//Do nothing. This should almost never happen
				}
			}
			// The counter grows by one per inserted row and is cleared only when the error tab is
			// viewed.
			setNumErrors(++newErrors);
		}
		else if(tabPane.getSelectedIndex() == ERROR_TAB_INDEX){
			// Any other table event while the error tab is selected keeps the label at plain
			// "Errors".
			setNumErrors(0);
		}
	}
}

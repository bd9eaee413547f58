/*
 * Relays mouse events from a plot component to a shared Plot.PlotPanel so that the panel's own pan
 * and zoom handling runs for them. Right-button presses, releases and drags are not forwarded,
 * which leaves that button to other listeners. Entered, exited, clicked, and the forwarded presses
 * and drags are consumed after relaying; moves and releases are not.
 */
package com.ti.msp430.USS.Application;

import com.ti.msp430.Plotter.ptplot.Plot;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

public class WaveformDataMouseListener implements MouseListener, MouseMotionListener {

	private final Plot.PlotPanel sourcePanel;
	private long lastCheckedMotionMs;

	public WaveformDataMouseListener(Plot.PlotPanel sourcePanel) {
		this.sourcePanel = sourcePanel;
		lastCheckedMotionMs = Application.APP_START_TIME;
	}

	@Override
    public void mouseMoved(MouseEvent e) {
        sourcePanel.mouseMoved(e);
    }

	@Override
	public void mouseReleased(MouseEvent e) {
		// A right-button release is dropped here, matching mousePressed and mouseDragged, so the
		// panel never sees one half of a right-button gesture.
		if(!SwingUtilities.isRightMouseButton(e)){
			sourcePanel.mouseReleased(e);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		sourcePanel.mouseExited(e);
		e.consume();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		sourcePanel.mouseEntered(e);
		e.consume();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if(!SwingUtilities.isRightMouseButton(e)){
			sourcePanel.mousePressed(e);
			e.consume();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		sourcePanel.mouseClicked(e);
		e.consume();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if(!SwingUtilities.isRightMouseButton(e)){
			sourcePanel.mouseDragged(e);
			e.consume();
		}
	}
}

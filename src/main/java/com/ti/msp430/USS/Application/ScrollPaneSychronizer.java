package com.ti.msp430.USS.Application;

import com.ti.msp430.Plotter.GenericPlotter;

import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/*
 * The ScrollPaneSynchronizer class allows you to add 
 * many scrollpanes to it and will synch them up so 
 * that when you scroll one they will all scroll
 * 
 */
public class ScrollPaneSychronizer  implements AdjustmentListener {

	/**
	 * Only horizontal bars are tracked, so vertical scrolling stays independent per pane.
	 */
	ArrayList<JScrollBar> scrollBarList = new ArrayList<JScrollBar>();
	
	public ScrollPaneSychronizer () {
		
	}
	
	/*
	 * Adds a scroll pane to the list of panes
	 * we are synchonizing
	 */
	public void addPane (JScrollPane comp) {
		scrollBarList.add( comp.getHorizontalScrollBar() );
		comp.getHorizontalScrollBar().addAdjustmentListener(this);
	}
	
	/*
	 * Return the scroll pane for a given displays object
	 */
	public static JScrollPane getScrollPane (GenericPlotter display) {
		// Returns null when the plotter has no direct JScrollPane child. With several, the first
		// one wins.
		JScrollPane scrollPane = null;
		Component[] comp = display.getPlotter().getComponents();
		for (Component c : comp) {
			if (c instanceof JScrollPane) {
				 scrollPane = (JScrollPane) c;
				 break;
			}
		}
		return scrollPane;
	}
	
	/*
	 * Triggers when one of the scroll panes that has been added has
	 * a new scroll position change
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		JScrollBar sourceBar = (JScrollBar) e.getSource();
		int value = sourceBar.getValue();
		//Snap to the end once the bar is close to its maximum
		double hackOffset = 0.88;
		// From 88% of the maximum on, every bar is sent to the maximum. For example, maximum 1000
		// and value 880 give 1000.
		double ratio = 1.0*value / sourceBar.getMaximum();
		if (ratio >= hackOffset)
			value = sourceBar.getMaximum();
		
		for (JScrollBar bar : scrollBarList) {
			bar.setValue(value);
		}
	}

}

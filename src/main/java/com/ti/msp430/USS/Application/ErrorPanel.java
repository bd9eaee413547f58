package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.HidEvents.USSErrorEventListener;
import com.ti.msp430.USS.HidEvents.USSErrorQueue;
import com.ti.msp430.USS.HidEvents.USSLibraryErrorEvent;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableModel;

/*
 * Holds all the error messages during a given program run.  Displays them
 * 	in a JTable with a scrollbar.
 * 
 */

@SuppressWarnings("serial")
public class ErrorPanel extends JPanel implements USSErrorEventListener {
	
	/**
	 * Static, so it is shared by every ErrorPanel. tryLock skips the scroll jump instead of
	 * waiting when the lock is held.
	 */
	private static final Lock scrollLock = new ReentrantLock();
	
	private JScrollPane scrollPane;
	private JTable errorTable;
	DefaultTableModel errorModel;
	
	public ErrorPanel() {
		
		// Register as an error event listener
		this.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 3));
		USSErrorQueue.addListener(this);
		
		// Create error panel holding the table
		JPanel errorPanel = new JPanel();
		errorPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 3));
		
		// A bit smaller than the overall size so it doesn't crop off
		errorPanel.setPreferredSize(new Dimension(835,715));
		
		// Create the table
		errorModel = new DefaultTableModel() {
			// Read-only table: cells can be deleted through the menu but never edited.
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		errorTable = new JTable(0,3);
		errorTable.setModel(errorModel);
		// Column order must match the order used by addRow in writeText: time, affected set, code,
		// message.
		errorModel.setColumnIdentifiers(new String[] {"Time", "Affected Data", "Code", "Error Message"});
		errorTable.setAutoCreateRowSorter(true);
		
		// Add the table to the scroll pane
		scrollPane = new JScrollPane(errorTable);

		// Slightly smaller than error panel to allow it to scroll
		scrollPane.setPreferredSize(new Dimension(825,705));
		scrollPane.setAutoscrolls(true);

		
		// This must follow setColumnIdentifiers, which rebuilds the columns; before that these
		// four columns do not exist.
		errorTable.getColumnModel().getColumn(0).setMinWidth(120);
		errorTable.getColumnModel().getColumn(1).setMinWidth(80);
		errorTable.getColumnModel().getColumn(2).setMinWidth(80);
		errorTable.getColumnModel().getColumn(3).setMinWidth(350);
		
		errorPanel.add(scrollPane);
				
		// Pop-up menu will allow user to delete one or more errors
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(new PopupMenuListener(){

			@Override
			public void popupMenuCanceled(PopupMenuEvent arg0) {						
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {			
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
				// Deferred until the popup has been shown and positioned; the row under its
				// top-left corner is selected, so Delete acts on the clicked row.
				SwingUtilities.invokeLater(new Runnable() {
				
					public synchronized void run() {
						Point p = SwingUtilities.convertPoint(popupMenu, new Point(0,0), errorTable);
						int row = errorTable.rowAtPoint(p);
						if (row >= 0) {
							errorTable.setRowSelectionInterval(row, row);
						}
					}				
				});
			}
			
		});
		JMenuItem menuItem;
		menuItem = new JMenuItem("Delete");
		menuItem.addActionListener(new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent arg0) {
				// With no selection, nothing is deleted.
				if (errorTable.getSelectedRow() < 0) {
					return;
				}
				// The table may be sorted, so map the view row to the model row
				int row = errorTable.convertRowIndexToModel(errorTable.getSelectedRow());
				errorModel.removeRow(row);
			}
		});
		
		JMenuItem deleteAllItem;
		deleteAllItem = new JMenuItem("Delete All");
		deleteAllItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {				
				while(errorModel.getRowCount() > 0) {
					errorModel.removeRow(0);
				}
			}
		});
		
		// Add the items to the pop-up menu
		popupMenu.add(menuItem);
		popupMenu.add(deleteAllItem);
		errorTable.setComponentPopupMenu(popupMenu);
		
		// add to overall panel
		this.add(errorPanel);

	}
	
	
	/**
	 * An IndexOutOfBoundsException drops this one error rather than propagating.
	 */
	private synchronized void writeText(String code, String errorMessage, String affectedSet, String timeHeader) {
		
		// Add the next row.  If something goes horribly wrong again, just don't
		//	write the new row.  Better lose an error than stop the entire program.
		try {
			errorModel.addRow(new String[] {timeHeader, affectedSet, code, errorMessage});
		}
		catch (IndexOutOfBoundsException e) {
			System.out.println("Index OOB when adding row to error table");
		}
		
		final JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		
		// Is it more or less at the bottom?
		final boolean barAtEnd = (scrollBar.getValue() + scrollBar.getVisibleAmount() + 50 >= scrollBar.getMaximum());
			
		// Move the focus, if we're close to the end of the scrollbar
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (barAtEnd) {
					if(scrollLock.tryLock()) {
						scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
						scrollLock.unlock();
					}
				} // if at bottom of scroll bar
				errorModel.fireTableDataChanged();
				errorTable.repaint();
			}
		}); //run
	}

	
	
	
	/**
	 * Counts rows currently in the table, so rows the user deleted are not included.
	 */
	public synchronized int getNumErrors() {
		return errorModel.getRowCount();
	}
	
	
	@Override
	public void USSErrorEventUpdate() {
		// Not monitoring for more errors from the queue.
	}
	
	
	@Override
	public synchronized void USSErrorEvent(USSLibraryErrorEvent event) {
		
		// finally write message to the log
		writeText(String.format("%d",event.id), event.errorMessage, event.affectedSet, event.timeHeader);
		
	}

	public synchronized DefaultTableModel getErrorModel()
	{
		return errorModel;
	}

}

/*
 * Builds the right-click menu for the current BeanBox selection and sends the chosen entry back to
 * that BeanBox. The constructor checks whether every selected item is a Connection to pick the
 * entries, and actionPerformed then dispatches on the action command to deleteSelection, cut or
 * copy.
 */
package com.ti.msp430.USS.DesignCenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ConnectionPopupMenu extends JPopupMenu implements ActionListener {
	private static final long serialVersionUID = 1L;
	private BeanBox bb;

	private static String DEL = "Delete";
	private static String CUT = "Cut";
	private static String COPY = "Copy";

	public ConnectionPopupMenu(BeanBox beanbox) {
		bb = beanbox;

		List<?> selection = bb.getSelection();
		boolean conlyflag = true;
		// An empty selection leaves conlyflag true, so only Delete is offered.
		for (int i = 0; i < selection.size(); i++) {
			if (!(selection.get(i) instanceof Connection)) {
				conlyflag = false;
				break;
			}
		}

		// a selection of connections only can be deleted; anything else offers cut and copy
		if (conlyflag) {
			addMenuItem(DEL);
		} else {
			addMenuItem(CUT);
			addMenuItem(COPY);
		}
	}

	private void addMenuItem(String label) {
		JMenuItem mi;
		mi = new JMenuItem(label);
		mi.addActionListener(this);
		// The label doubles as the action command, which actionPerformed matches against the same
		// constants.
		mi.setActionCommand(label);
		this.add(mi);
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals(DEL)) {
			bb.deleteSelection();
		}
		if (event.getActionCommand().equals(CUT)) {
			bb.cut();
		}
		if (event.getActionCommand().equals(COPY)) {
			bb.copy();
		}
	}
}

/*
 * Records the pasting of a block of wrappers and connections into a BeanBox. Redo adds all the
 * wrappers, hooks up each connection, writes the new connection back into the list and selects the
 * block. Undo swaps the stored connections for the current ones, then selects and deletes the
 * block. The list is changed in place across calls.
 */
package com.ti.msp430.USS.DesignCenter;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoablePasteBlockEdit extends AbstractUndoableEdit {

    private static final long serialVersionUID = 1L;

    private BeanBox bb;
    private List block;

    public UndoablePasteBlockEdit(BeanBox b, List selection) {
        bb = b;
        block = selection;
    }

    @Override
    public String getPresentationName() {
        if (block.size() == 1 && block.get(0) instanceof DcBeanWrapper)
            return "paste primitive";

        return "paste block";
    }

    /**
     * Each connection slot is overwritten with whatever getCurrentConnection returns for it.
     */
    private void replaceBlockConnections() {
        for (int i = 0; i < block.size(); i++) {
            if (block.get(i) instanceof Connection) {
                Connection con = (Connection) block.get(i);
                block.set(i, bb.getCurrentConnection(con));
            }
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();

        // All the wrappers are added before any connection is hooked up in the next loop.
        for (int i = 0; i < block.size(); i++) {
            if (block.get(i) instanceof DcBeanWrapper) {
                DcBeanWrapper wrapper = (DcBeanWrapper) block.get(i);
                bb.add(wrapper);
            }
        }

        for (int i = 0; i < block.size(); i++) {
            if (block.get(i) instanceof Connection) {
                Connection con = (Connection) block.get(i);
                if (con != null) {
                    bb.getCurrentConnection(con);
                    EndPoint sep = con.getSourceEP();
                    EndPoint tep = con.getTargetEP();

                    Connection nc = bb.hookup(sep, tep, con);
                    if (nc != null) {
                        nc.setCoords(nc.readCoords());
                        nc.rebuildGraphicalConnection(bb, sep, tep);
                    }
                    // The slot now holds the new connection, or null if hookup returned null.
                    block.set(i, nc);
                }
            }
        }

        // Leaves the pasted items selected, whereas the delete edit's undo clears the selection.
        bb.setSelection(block);
        bb.repaint();
        DesignCenter.updateUIItems();
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();

        replaceBlockConnections();
        bb.setSelection(block);
        bb._deleteSelection();
        DesignCenter.updateUIItems();
    }

}

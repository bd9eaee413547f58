/*
 * Records the reshaping of one connection's segments. One swap serves both undo and redo: the
 * stored coordinate array is applied and the coordinates it replaced are kept, so each call
 * toggles between the old path and the new one.
 */
package com.ti.msp430.USS.DesignCenter;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableMoveConnectionEdit extends AbstractUndoableEdit {

    private static final long serialVersionUID = 1L;

    private BeanBox bb;
    private short[] coords;
    private Connection conn;

    public UndoableMoveConnectionEdit(BeanBox b, short[] old_coords, Connection c) {
        bb = b;
        coords = old_coords;
        conn = c;
    }

    @Override
    public String getPresentationName() {
        return "move connection";
    }

    /**
     * First resolves conn to the box's current instance. Example: with A stored and B drawn, undo
     * draws A and stores B; redo then draws B and stores A.
     */
    private void moveConnection() {
        conn = bb.getCurrentConnection(conn);
        short[] current = conn.readCoords();
        conn.replaceSegments(coords);
        coords = current;
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();

        moveConnection();
        DesignCenter.updateUIItems();
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();

        moveConnection();
        DesignCenter.updateUIItems();
    }

}

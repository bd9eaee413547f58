/*
 * Records the adding of a connection between two end points in a BeanBox. It holds a clone of the
 * connection taken at construction. Undo resolves the stored connection to the live one in the box
 * and deletes it; redo hooks up the same end points again and rebuilds the drawn path from its
 * coordinates.
 */
package com.ti.msp430.USS.DesignCenter;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableAddConnectionEdit extends AbstractUndoableEdit {

    private static final long serialVersionUID = 1L;
    private BeanBox bb;
    private Connection connection;

    public UndoableAddConnectionEdit(BeanBox b, Connection con) {
        bb = b;
        connection = (Connection) con.clone();
    }

    @Override
    public String getPresentationName() {
        return "add connection";
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();

        // The returned connection is discarded here; the end points are read from the stored
        // connection.
        bb.getCurrentConnection(connection);
        EndPoint sep = connection.getSourceEP();
        EndPoint tep = connection.getTargetEP();

        // The result replaces the stored connection so the next undo resolves the new instance; a
        // null result skips the rebuild.
        connection = bb.hookup(sep, tep, connection);

        if (connection != null) {
            connection.setCoords(connection.readCoords());
            connection.rebuildGraphicalConnection(bb, sep, tep);
        }

        bb.repaint();
        DesignCenter.updateUIItems();
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();

        connection = bb.getCurrentConnection(connection);
        if (connection != null) {
            connection.deleteConnection();
        }

        bb.repaint();
        DesignCenter.updateUIItems();
    }

}

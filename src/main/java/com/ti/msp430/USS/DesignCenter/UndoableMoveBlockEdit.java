/*
 * Records the dragging of a selection by (dx, dy). Redo moves the block by the stored offset and
 * undo by its negation, both through moveBlock. That routine swaps block connections for the box's
 * current instances, shifts those connections, moves the wrappers, and then updates every
 * connection in the box that has exactly one end inside the block.
 */
package com.ti.msp430.USS.DesignCenter;

import java.awt.Point;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableMoveBlockEdit extends AbstractUndoableEdit {

    private static final long serialVersionUID = 1L;

    private BeanBox bb;
    private List block;

    /**
     * Offset applied by redo, in AWT coordinates where y grows downward; for example, dx = 10 and
     * dy = -5 move the block 10 right and 5 up.
     */
    private int dx, dy;

    public UndoableMoveBlockEdit(BeanBox b, List selection, int deltax,
            int deltay) {
        bb = b;
        block = selection;
        dx = deltax;
        dy = deltay;
    }

    @Override
    public String getPresentationName() {
        if (block.size() == 1 && block.get(0) instanceof DcBeanWrapper)
            return "move primitive";

        return "move block";
    }

    private void replaceBlockConnections() {
        for (int i = 0; i < block.size(); i++) {
            if (block.get(i) instanceof Connection) {
                Connection con = (Connection) block.get(i);
                block.set(i, bb.getCurrentConnection(con));
            }
        }
    }

    /**
     * The parameters shadow the fields so that the same routine runs in both directions.
     */
    private void moveBlock(int dx, int dy) {
        // Update connections with current connections from bb
        replaceBlockConnections();

        // move all the selected connections relative to source and target end
        // points

        for (int i = 0; i < block.size(); i++) {
            if (block.get(i) instanceof Connection) {
                Connection con = (Connection) block.get(i);
                con.setCoords(con.readCoords());
                con.offsetConnection(dx, dy);
            }
        }

        // Move all the selected widgets
        for (int i = 0; i < block.size(); i++) {
            if (block.get(i) instanceof DcBeanWrapper) {
                DcBeanWrapper wrapper = (DcBeanWrapper) block.get(i);
                java.awt.Point p = wrapper.getLocation();
                p.translate(dx, dy);
                wrapper.setLocation(p);
            }
        }

        List con_list = bb.getConnections();

        // Update connections with exactly one end point inside the block
        for (int i = 0; i < con_list.size(); i++) {

            Connection con = (Connection) con_list.get(i);
            if (block.contains(con.getSourceEP().wrapper) != block.contains(con
                    .getTargetEP().wrapper)) {
                con.update();
            }
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();

        moveBlock(dx, dy);
        DesignCenter.updateUIItems();
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();

        moveBlock(-dx, -dy);
        DesignCenter.updateUIItems();
    }

}

/*
 * Records the placing of one DcBeanWrapper in a BeanBox. Undo selects only that wrapper and
 * deletes the selection, and redo adds the same wrapper object back and repaints.
 */
package com.ti.msp430.USS.DesignCenter;

import java.util.Collections;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableAddPrimitiveEdit extends AbstractUndoableEdit {

    private static final long serialVersionUID = 1L;
    private BeanBox bb;
    private DcBeanWrapper wrapper;

    public UndoableAddPrimitiveEdit(BeanBox b, DcBeanWrapper w) {
        bb = b;
        wrapper = w;
    }

    @Override
    public String getPresentationName() {
        return "insert primitive";
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();

        bb.add(wrapper);
        bb.repaint();
        DesignCenter.updateUIItems();
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();

        // Replaces the box's current selection, so _deleteSelection removes just this wrapper and
        // the earlier selection is lost.
        bb.setSelection(Collections.singletonList(wrapper));
        bb._deleteSelection();
        DesignCenter.updateUIItems();
    }

}

package com.ti.msp430.USS.DesignCenter;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * This is a replacement for UndoManager that has the ability to recognize a given point
 *  in the UndoableEdits list as the "saved data", as well as have the ability to determine 
 *  whether the data is "dirty".
 *  
 * The saveEdit field can remember a particular UndoableEdit.  That way, when undos and 
 * redos are done, we can ask for the editToBeUndone, and compare it to saveEdit. 
 * After discardAllEdits, "saveEdit" is meaningless and is cleared.  So we
 * do a check first, and only if it is null we use the canUndo test instead.
 * 
 * The drawback is that after the edits are cleared, as soon as an edit occurs
 * we will return true on an isModified test, because canUndo returns true.
 */
public class ExtendedUndoManager extends UndoManager {
	
	private static final long serialVersionUID = 1L;
	private UndoableEdit saveEdit = null;
	private boolean initiallyModified = false;

	/* 
	 * Remember the edit that we will regard as the point where the buffer is
	 * clean. 
	 * 
	 */
	public void markSaveEdit() {
		// The save point is the edit that undo would revert next. With nothing to undo it is null,
		// and isModified then falls back to canUndo.
		initiallyModified = false;
		saveEdit = editToBeUndone();
	}

	/* 
	 * Discard all edits and forget the save point.
	 * 
	 */
	@Override
	public void discardAllEdits() {
		super.discardAllEdits();
		saveEdit = null;
	}
	
	/* 
	 * We are dirty if we are not clean. 
	 * 
	 */
	public boolean isModified() {
		// Once setModified is called, this stays true until the next markSaveEdit; discardAllEdits
		// does not clear it.
		if (initiallyModified) {
			return true;
		}
		
		if (saveEdit == null) {
			return canUndo();
		} else {
			// The comparison is by reference, so undoing or redoing back to the saved edit counts
			// as clean again.
			return !(saveEdit == editToBeUndone());
		}
	}
	
	/* 
	 * Set that we were modified (for the current save point)
	 * 
	 */
	public void setModified() {
		initiallyModified = true;
	}
}

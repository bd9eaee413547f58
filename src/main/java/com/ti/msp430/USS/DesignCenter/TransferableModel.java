/*
 * Carries a CompositeBean on the clipboard under one data flavor. getTransferData returns the same
 * model instance that was given to the constructor, and any other flavor raises
 * UnsupportedFlavorException.
 */
package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.BaseBeans.CompositeBean;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Clipboard content of a cut or copy in a BeanBox: a CompositeBean
 * holding the copied beans.
 */
public class TransferableModel implements Transferable {

    /**
     * A flavor built from a class uses the serialized-object MIME type with CompositeBean as its
     * representation class.
     */
    public static DataFlavor modelFlavor = new DataFlavor(CompositeBean.class, "Design Center Model");

    private final CompositeBean model;

    public TransferableModel(CompositeBean model) {
        this.model = model;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { modelFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return modelFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        // Returns the stored reference itself, so the receiver shares the instance held here.
        return model;
    }
}

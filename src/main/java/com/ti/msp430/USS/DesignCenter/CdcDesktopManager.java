package com.ti.msp430.USS.DesignCenter;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;

/**
 * Desktop manager of DcDesktopPane: keeps the desktop's sizes at the
 * bounding box of its frames, so that the window packs around them.
 */
public class CdcDesktopManager extends DefaultDesktopManager {

    private static final long serialVersionUID = 1L;

    private final DcDesktopPane desktop;

    public CdcDesktopManager(DcDesktopPane desktop) {
        this.desktop = desktop;
    }

    @Override
    public void endResizingFrame(JComponent f) {
        super.endResizingFrame(f);
        resizeDesktop();
    }

    @Override
    public void endDraggingFrame(JComponent f) {
        super.endDraggingFrame(f);
        resizeDesktop();
    }

    /** Back to the size the desktop has on screen, before the frames are placed again. */
    public void setNormalSize() {
        desktop.setAllSize(desktop.getSize());
    }

    /** Sets the desktop's sizes (not its bounds) to the bounding box of its frames. */
    public void resizeDesktop() {
        Rectangle r = new Rectangle();
        for (JInternalFrame f : desktop.getAllFrames()) {
            r = r.union(f.getBounds());
        }
        desktop.setAllSize(new Dimension(r.x + r.width, r.y + r.height));
    }
}

package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBean;
import com.ti.msp430.BaseBeans.CompositeBean;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JInternalFrame;

/**
 * Internal frame of the design center's desktop holding one design: a
 * BeanBox that shows the beans of its top-level CompositeBean.
 */
public class BeanBoxFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    private final BeanBox beanBox = new BeanBox();

    public BeanBoxFrame() {
        super(DesignCenter.PROJECT == null ? "" : DesignCenter.CONTENTS_OF + " " + DesignCenter.PROJECT);
        setContentPane(beanBox);
    }

    public BeanBox getBeanBox() {
        return beanBox;
    }

    public CompositeBean getTopLevelBean() {
        return beanBox.getModel();
    }

    /**
     * Shows model (a new, empty design when null): one wrapper per bean, laid
     * out left to right, and the connections the beans keep, rebuilt between
     * their end points.
     */
    public void setModel(CompositeBean model) {
        beanBox.removeAll();
        beanBox.setModel(model == null ? new CompositeBean() : model);
        int x = 0;
        for (BaseBean b : new ArrayList<BaseBean>(beanBox.getModel().getBeans())) {
            DcBeanWrapper w = new DcBeanWrapper(b, b.getName(), b.getName());
            beanBox.add(w);
            Dimension d = w.getPreferredSize();
            w.setBounds(x, 0, d.width, d.height);
            x += d.width + DesignCenter.SNAP_SIZE;
        }
        for (Connection c : beanBox.getConnections()) {
            DcBeanWrapper sw = DcBeanWrapper.getWrapper(c.getSourceBean());
            DcBeanWrapper tw = DcBeanWrapper.getWrapper(c.getTargetBean());
            if (sw != null && tw != null && sw.findEP(c.getSourceEPName()) != null
                    && tw.findEP(c.getTargetEPName()) != null) {
                c.rebuildGraphicalConnection(beanBox, sw.findEP(c.getSourceEPName()), tw.findEP(c.getTargetEPName()));
            }
        }
        beanBox.um.discardAllEdits();
        beanBox.repaint();
    }

    /** Sizes the box to the area its components cover and the frame around it. */
    public void setMinimumComponentArea() {
        Rectangle r = new Rectangle();
        for (Component c : beanBox.getComponents()) {
            r = r.union(c.getBounds());
        }
        Dimension d = new Dimension(r.x + r.width, r.y + r.height);
        beanBox.setPreferredSize(d);
        beanBox.setMinimumSize(d);
        pack();
    }
}

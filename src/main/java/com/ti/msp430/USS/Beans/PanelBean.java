/*
 * Wraps one tab panel, built in the constructor and never replaced, which every getter below
 * delegates to. sendMDP puts that panel into this bean's design-center wrapper, sizes the wrapper
 * to it and repaints the frame's BeanBox so it shows.
 */
package com.ti.msp430.USS.Beans;

import com.ti.msp430.BaseBeans.BaseBean;
import com.ti.msp430.USS.Application.ADCPanel;
import com.ti.msp430.USS.Application.AppBasePanel;
import com.ti.msp430.USS.Application.CalibrationPanel;
import com.ti.msp430.USS.Application.ConfigPanel;
import com.ti.msp430.USS.Application.DebugPanel;
import com.ti.msp430.USS.Application.FreqSweepPanel;
import com.ti.msp430.USS.Application.WaveformPanel;
import com.ti.msp430.USS.DesignCenter.BeanBoxFrame;
import com.ti.msp430.USS.DesignCenter.DcBeanWrapper;

import java.awt.BorderLayout;

/**
 * The application's one bean: holds the tabbed AppBasePanel and shows it
 * in the design center's BeanBox.
 */
public class PanelBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so default serialization does not write it; only the constructor sets it.
     */
    private transient AppBasePanel basePanel;

    public PanelBean() {
        basePanel = new AppBasePanel();
    }

    public AppBasePanel getBasePanel() {
        return basePanel;
    }

    public ConfigPanel getConfigPanel() {
        return basePanel.getConfigPanel();
    }

    public ADCPanel getADCPanel() {
        return basePanel.getADCPanel();
    }

    public WaveformPanel getWaveformPanel() {
        return basePanel.getWaveformPanel();
    }

    public FreqSweepPanel getFreqSweepPanel() {
        return basePanel.getFreqSweepPanel();
    }

    public DebugPanel getDebugPanel() {
        return basePanel.getDebugPanel();
    }

    public CalibrationPanel getCalibrationPanel() {
        return basePanel.getCalibrationPanel();
    }

    /** Puts the panel in this bean's wrapper in the frame's BeanBox, sized to the panel. */
    public void sendMDP(BeanBoxFrame frame) {
        DcBeanWrapper w = DcBeanWrapper.getWrapper(this);
        // Clearing first means repeated calls leave only one copy of the panel in the wrapper.
        w.removeAll();
        w.add(basePanel, BorderLayout.CENTER);
        // The BeanBox lays out with a null layout, so the wrapper must be given an explicit size.
        w.setSize(w.getPreferredSize());
        w.validate();
        // Repainting the whole BeanBox shows the wrapper at its new size.
        frame.getBeanBox().repaint();
    }
}

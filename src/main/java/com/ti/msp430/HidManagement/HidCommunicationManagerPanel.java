/*
 * Lists each device from HidInterface.getAttachedDevices as one line in a scrolling list. The list
 * is built once, in the constructor, so devices attached or removed later are not shown.
 */
package com.ti.msp430.HidManagement;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.hid4java.HidDevice;

/**
 * Lists the attached HID devices: vendor id, product id, interface and product name.
 */
@SuppressWarnings("serial")
public class HidCommunicationManagerPanel extends JPanel {

    public HidCommunicationManagerPanel() {
        DefaultListModel<String> model = new DefaultListModel<String>();
        for (HidDevice d : HidInterface.getAttachedDevices()) {
            // %04X prints each 16-bit id as four upper-case hex digits: 0x1A gives "001A".
            model.addElement(String.format("%04X:%04X interface %d  %s", d.getVendorId(),
                    d.getProductId(), d.getInterfaceNumber(), d.getProduct()));
        }
        add(new JScrollPane(new JList<String>(model)));
    }
}

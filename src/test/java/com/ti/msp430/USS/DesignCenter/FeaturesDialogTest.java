/*
 * Drives the Meter Options dialog of the test application. It picks a custom board and a
 * gas-capable device and selects gas. It then switches to a device without gas mode and confirms,
 * expecting the application to fall back to water mode. Board, device and mode are saved first and
 * restored in the finally block, so the changed settings do not outlast the test.
 */
package com.ti.msp430.USS.DesignCenter;

import static com.ti.msp430.USS.Application.TestApp.button;
import static com.ti.msp430.USS.Application.TestApp.dialog;
import static com.ti.msp430.USS.Application.TestApp.find;
import static com.ti.msp430.USS.Application.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.msp430.USS.Application.Application;
import com.ti.msp430.USS.Application.TestApp;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class FeaturesDialogTest {

    @Test
    void aDeviceWithoutGasOnACustomBoardTakesWater() throws Exception {
        Application app = TestApp.app();
        String board = app.getBoardID(), device = app.getDeviceID();
        boolean water = app.isWaterMode();
        try {
            // Uses invokeLater rather than invokeAndWait, so the test thread can go on to poll for
            // the dialog while the click runs on the event thread.
            SwingUtilities.invokeLater(() -> button(Application.getFrame().getJMenuBar().getMenu(1).getPopupMenu(),
                    "Meter Options").doClick());
            waitFor(() -> dialog("Meter Options") != null);
            JDialog d = dialog("Meter Options");
            SwingUtilities.invokeAndWait(() -> {
                List<JComboBox> boxes = find(d, JComboBox.class); // board, device
                boxes.get(0).setSelectedItem("Custom-PCB");
                boxes.get(1).setSelectedItem("MSP430FR6043");
                button(d, "Gas").doClick();
                boxes.get(1).setSelectedItem("MSP430FR6045"); // a 6047-family device: no gas mode
                button(d, "OK").doClick();
            });
            waitFor(() -> dialog("Meter Options") == null);
            assertTrue(app.isWaterMode()); // not the gas mode the device does not allow
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                app.setBoardID(board);
                app.setDeviceID(device);
                app.setShowWaterMode(water);
            });
        }
    }
}

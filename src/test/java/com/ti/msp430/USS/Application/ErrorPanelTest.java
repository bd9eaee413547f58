/*
 * Checks that an error frame from the board adds a row to an Errors tab, which appears as the
 * seventh tab and shows its row count in the tab title, and that Delete All empties the table and
 * the tab's X button closes the tab.
 */
package com.ti.msp430.USS.Application;

import static com.ti.msp430.USS.Application.TestApp.button;
import static com.ti.msp430.USS.Application.TestApp.find;
import static com.ti.msp430.USS.Application.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

class ErrorPanelTest {

    @Test
    void libraryErrorAddsARowAndTheErrorsTab() throws Exception {
        Application app = TestApp.app();
        JTabbedPane tabs = find(Application.getFrame(), JTabbedPane.class).stream()
                .filter(t -> t.indexOfTab("Configuration") == 0).findFirst().get();
        if (tabs.getTabCount() > 6) { // viewing the Errors tab resets its count
            SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(6));
        }
        // Leaving tab 0 selected keeps the Errors tab unviewed, so its count is not reset and can
        // read 1.
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
        // 0x9A with code 0x2B, as the board reports a conversion overflow
        app.getHidInterface().fireByteReceivedEvent(new byte[] {4, (byte) 0x9A, 0, 0x2B, 0, 0, 0, (byte) 0xC9, 0});
        waitFor(() -> tabs.getTabCount() == 7);
        Container tab = (Container) tabs.getTabComponentAt(6);
        waitFor(() -> "Errors (1)".equals(find(tab, JLabel.class).get(0).getText()));
        JTable table = find((Container) tabs.getComponentAt(6), JTable.class).get(0);
        TableModel rows = table.getModel();
        // Column 2 shows the code 0x2B in decimal, 43.
        assertEquals("43", rows.getValueAt(rows.getRowCount() - 1, 2));
        assertEquals("SDHS conversion overflow error", rows.getValueAt(rows.getRowCount() - 1, 3));
        SwingUtilities.invokeAndWait(() -> button(table.getComponentPopupMenu(), "Delete All").doClick());
        assertEquals(0, rows.getRowCount());
        // Closing through the tab's X button takes the count back from seven to six.
        SwingUtilities.invokeAndWait(() -> button(tab, "X").doClick());
        assertEquals(6, tabs.getTabCount());
    }
}

/*
 * Shows a title as an HTML link with a hand cursor. On a mouse click it asks the desktop to open
 * the given URL in the default browser.
 */
package com.ti.msp430.Gui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import javax.swing.JLabel;

/**
 * Label that shows a link and opens it in the browser when clicked.
 */
public class HtmlLinkLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    public HtmlLinkLabel(String title, final String url) {
        // The empty href only gives the text its link styling; the click handler below supplies
        // the real target.
        super("<html><a href=\"\">" + title + "</a></html>");
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI(url));
                } catch (Exception ex) {
                    System.out.println("Unable to open " + url + ": " + ex.getMessage());
                }
            }
        });
    }
}

package com.ti.msp430.Gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Plain undecorated start-up window showing the program's name until clear().
 */
public class Splash extends JWindow {

    private static final long serialVersionUID = 1L;

    public Splash(JFrame owner, String line1, String line2, String copyrightYear, int timeoutSeconds) {
        super(owner);
        // Three rows of equal height, one for each label.
        JPanel p = new JPanel(new GridLayout(3, 1));
        p.setBackground(Color.WHITE);
        p.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 2));
        JLabel l1 = new JLabel(line1, SwingConstants.CENTER);
        l1.setFont(new Font("Dialog", Font.BOLD, 22));
        p.add(l1);
        p.add(new JLabel(line2, SwingConstants.CENTER));
        p.add(new JLabel("Copyright \u00a9 " + copyrightYear, SwingConstants.CENTER));
        getContentPane().add(p, BorderLayout.CENTER);
        setSize(420, 180);
        // A null argument centres the window on the screen.
        setLocationRelativeTo(null);
    }

    public void showSplash() {
        setVisible(true);
    }

    public void clear() {
        setVisible(false);
        dispose();
    }
}

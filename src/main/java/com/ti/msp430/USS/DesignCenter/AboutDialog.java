package com.ti.msp430.USS.DesignCenter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Help > About: the program's image, name, version and copyright year.
 * The caller sets the bounds before init().
 */
public class AboutDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * May be null, and init() then leaves out the image row.
     */
    private final Image image;

    public AboutDialog(Frame owner, String title, Image image, boolean modal) {
        super(owner, title, modal);
        this.image = image;
    }

    public void init() {
        getContentPane().setLayout(new BorderLayout());
        if (image != null) {
            getContentPane().add(new JLabel(new ImageIcon(image)), BorderLayout.NORTH);
        }
        JPanel text = new JPanel(new GridLayout(3, 1));
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel name = new JLabel(DesignCenter.APP_NAME, SwingConstants.CENTER);
        // deriveFont keeps the label's font family and only changes its style to bold and its size
        // to 18 points.
        name.setFont(name.getFont().deriveFont(Font.BOLD, 18f));
        text.add(name);
        text.add(new JLabel("Version " + DesignCenter.VERSION, SwingConstants.CENTER));
        text.add(new JLabel("Copyright \u00a9 " + DesignCenter.COPYRIGHT, SwingConstants.CENTER));
        getContentPane().add(text, BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Disposing frees the dialog's native window, the same as the close box does under
                // DISPOSE_ON_CLOSE.
                dispose();
            }
        });
        JPanel south = new JPanel();
        south.add(ok);
        getContentPane().add(south, BorderLayout.SOUTH);
        // Pressing Enter anywhere in the dialog clicks OK.
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}

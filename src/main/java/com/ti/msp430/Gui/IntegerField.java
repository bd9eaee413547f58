package com.ti.msp430.Gui;

import javax.swing.JTextField;

/**
 * Text field holding a whole number.
 */
public class IntegerField extends JTextField {

    private static final long serialVersionUID = 1L;

    public IntegerField(int value, int columns) {
        super(Integer.toString(value), columns);
    }

    /** The number typed (decimal, or hexadecimal with 0x); 0 when it is not a number. */
    public int getValue() {
        try {
            return Integer.decode(getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setValue(int value) {
        setText(Integer.toString(value));
    }
}

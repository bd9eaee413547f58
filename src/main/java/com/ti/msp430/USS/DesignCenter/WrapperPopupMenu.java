/*
 * Builds the right-click menu for one bean wrapper in a BeanBox. Copy and Cut are added only when
 * DesignCenter enables them, and Properties only when exactly one component is selected. The menu
 * is its own listener and dispatches on each item's action command.
 */
package com.ti.msp430.USS.DesignCenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This displays the popup menu for an individual bean
 */
public class WrapperPopupMenu extends JPopupMenu implements ActionListener 
{
    private static final long serialVersionUID = 1L;

    private BeanBox bb;

    private DcBeanWrapper wrapper;

    /**
     * These labels are also the action commands matched in actionPerformed, so changing one
     * changes both the text and the dispatch.
     */
    private static String CUT = "Cut";

    private static String COPY = "Copy";

    private static String PROP = "Properties";

    public WrapperPopupMenu(BeanBox bb, DcBeanWrapper wrapper) 
    {
        this.bb = bb;
        this.wrapper = wrapper;
       
        if (DesignCenter.isCopyEnabled())
        {
          // Add "Copy" option
          addMenuItem(COPY, true);
        }
        
        if (DesignCenter.isCutEnabled())
        {
          // Add "Cut" option
          addMenuItem(CUT, true);
        }
        
        // Only 1 component is selected
        if(bb.getSelection().size() == 1) 
        {
            // The separator is added only together with Properties, which keeps it away from a
            // menu that has no entry below it.
            add(new JPopupMenu.Separator());

            //Add "Properties" option
            addMenuItem(PROP, true);
        }
    }

    private void addMenuItem(String label, boolean enabled) 
    {
        JMenuItem menuItem = new JMenuItem(label);
        menuItem.addActionListener(this);
        // The command equals the label, which is what actionPerformed compares against.
        menuItem.setActionCommand(label);
        menuItem.setEnabled(enabled);
        add(menuItem);
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        // User selected "Cut"
        if(ae.getActionCommand().equals(CUT)) 
        {
            bb.cut();
        }
        
        // User selected "Copy"
        if(ae.getActionCommand().equals(COPY)) 
        {
            bb.copy();
        }
        
        // User selected "Properties"
        if(ae.getActionCommand().equals(PROP)) 
        {
            // Opens the customizer of the wrapper this menu was built for, not of the current
            // selection.
            wrapper.customize();
        }
    }
}

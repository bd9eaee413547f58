/*
 * Presents a bean as a panel inside a BeanBox and turns mouse presses into actions: while a
 * connection is pending the press goes to the box, otherwise it selects the wrapper, then a right
 * click opens a popup menu and a double click opens the bean's customizer. A static map from bean
 * to wrapper lets other code, such as BeanBoxFrame.setModel, find the wrapper and end points
 * behind a connection. addEndPoints has to run before findEP can return anything. customize takes
 * a snapshot of the bean's read/write properties before and after its dialog and records one
 * undoable edit when they differ.
 */
package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.BeanInfo;
import java.beans.Customizer;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows one bean in a BeanBox: its label, its end points (the BeanInfo
 * properties carrying a "Type" attribute: writable ones are inputs on the
 * left, read-only ones outputs on the right) and its selection outline.
 */
public class DcBeanWrapper extends JPanel implements Selectable {

    private static final long serialVersionUID = 1L;

    /**
     * When set, drawn stretched over the whole wrapper beneath its children; when null, no image
     * is drawn.
     */
    public static URL BACKGROUND_IMAGE_URL;

    /**
     * Holds the latest wrapper made for each bean: a new wrapper for the same bean replaces the
     * entry, and entries stay until clearDisplayedBeanMap runs.
     */
    private static Map<BaseBean, DcBeanWrapper> displayedBeanMap = new HashMap<BaseBean, DcBeanWrapper>();
    /**
     * Customizer dialogs that are still open; each one is removed in its windowClosed handler.
     */
    private static Set<JDialog> openCustomizers = new HashSet<JDialog>();

    private final BaseBean bean;
    private final String label;
    /**
     * Stays null until addEndPoints runs, so findEP returns null for every name before then.
     */
    private List<EndPoint> endPoints;
    private boolean selected;

    public DcBeanWrapper(BaseBean bean, String label, String name) {
        super(new BorderLayout());
        this.bean = bean;
        this.label = label;
        setName(name);
        setOpaque(false);
        JLabel l = new JLabel(label, SwingConstants.CENTER);
        l.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(8, 8, 8, 8)));
        add(l, BorderLayout.CENTER);
        // Registers the wrapper from the constructor, so any earlier wrapper of the same bean can
        // no longer be found through getWrapper.
        displayedBeanMap.put(bean, this);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                BeanBox bb = getBeanBox();
                if (bb == null) {
                    return;
                }
                // While a connection is being drawn, the press goes to the box's own handler and
                // the selection is left unchanged.
                if (bb.isConnectionPending()) {
                    bb.mousePressed(e);
                    return;
                }
                bb.setSelection(DcBeanWrapper.this, (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0);
                // In AWT, isMetaDown is true for a right-button press, so a right click opens the
                // popup and only a plain double click opens the customizer.
                if (e.isMetaDown()) {
                    new WrapperPopupMenu(bb, DcBeanWrapper.this).show(DcBeanWrapper.this, e.getX(), e.getY());
                } else if (e.getClickCount() == 2) {
                    customize();
                }
            }
        });
    }

    public static void clearDisplayedBeanMap() {
        displayedBeanMap.clear();
    }

    public static boolean noCustomizersOpen() {
        return openCustomizers.isEmpty();
    }

    public static DcBeanWrapper getWrapper(BaseBean bean) {
        return displayedBeanMap.get(bean);
    }

    public BaseBean getBean() {
        return bean;
    }

    public BeanBox getBeanBox() {
        Container p = getParent();
        // Returns null when the parent is not a BeanBox; mouse handling then does nothing and
        // closing a customizer records no edit.
        return (p instanceof BeanBox) ? (BeanBox) p : null;
    }

    public EndPoint findEP(String name) {
        if (endPoints != null) {
            for (EndPoint ep : endPoints) {
                // The first end point with a matching name wins; a null name matches none.
                if (ep.getName().equals(name)) {
                    return ep;
                }
            }
        }
        return null;
    }

    /** Makes the end points once the wrapper is in a BeanBox (they need it for their mouse handling). */
    void addEndPoints() {
        // A repeat call returns here, so end points are never created twice.
        if (endPoints != null) {
            return;
        }
        endPoints = new ArrayList<EndPoint>();
        JPanel in = new JPanel();
        JPanel out = new JPanel();
        in.setLayout(new BoxLayout(in, BoxLayout.Y_AXIS));
        out.setLayout(new BoxLayout(out, BoxLayout.Y_AXIS));
        in.setOpaque(false);
        out.setOpaque(false);
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                // Only properties whose "Type" attribute is an Integer become end points; all
                // others are skipped.
                if (pd.getValue("Type") instanceof Integer) {
                    // Any property with a setter becomes an input, and read-only properties become
                    // outputs.
                    boolean input = pd.getWriteMethod() != null;
                    EndPoint ep = new EndPoint(bean, pd, this, input ? EndPoint.INPUT : EndPoint.OUTPUT,
                            input ? EndPoint.LEFT : EndPoint.RIGHT);
                    endPoints.add(ep);
                    (input ? in : out).add(ep);
                }
            }
        } catch (Exception e) {
            // End points added before an exception are kept, and the remaining properties are
            // skipped.
            e.printStackTrace();
        }
        // A bean without end points shows only its label, with no empty side panels.
        if (!endPoints.isEmpty()) {
            add(in, BorderLayout.WEST);
            add(out, BorderLayout.EAST);
            // Grows the wrapper to fit the new side panels, since it is positioned with explicit
            // bounds.
            setSize(getPreferredSize());
            validate();
        }
    }

    public void setSelected(boolean s) {
        selected = s;
        repaint();
    }

    public boolean getSelected() {
        return selected;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (BACKGROUND_IMAGE_URL != null) {
            // The image is loaded from the URL again on every paint.
            g.drawImage(new ImageIcon(BACKGROUND_IMAGE_URL).getImage(), 0, 0, getWidth(), getHeight(), this);
        }
        super.paintComponent(g);
    }

    @Override
    protected void paintChildren(Graphics g) {
        // The outline is drawn after the children so it stays on top; subtracting 1 from width and
        // height keeps the right and bottom edges inside the component.
        super.paintChildren(g);
        if (selected) {
            g.setColor(Color.BLUE);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    /** Opens the bean's customizer, if its BeanInfo names one; closing it records the property changes. */
    public void customize() {
        try {
            BeanInfo bi = Introspector.getBeanInfo(bean.getClass());
            Class<?> cc = bi.getBeanDescriptor().getCustomizerClass();
            // Beans whose descriptor names no customizer class get no dialog.
            if (cc == null) {
                return;
            }
            final PropertyDescriptor[] pds = bi.getPropertyDescriptors();
            final Map<String, Object> before = properties(pds);
            // The customizer class needs an accessible no-argument constructor and must also be a
            // Component, because it is added to the dialog.
            Customizer c = (Customizer) cc.getDeclaredConstructor().newInstance();
            c.setObject(bean);
            final JDialog d = new JDialog(DesignCenter.getFrame(), label + " Properties");
            d.getContentPane().add((Component) c);
            d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            d.addWindowListener(new WindowAdapter() {
                // With DISPOSE_ON_CLOSE, this runs once the dialog is disposed, after the user's
                // edits are done.
                public void windowClosed(WindowEvent e) {
                    openCustomizers.remove(d);
                    Map<String, Object> after = properties(pds);
                    BeanBox bb = getBeanBox();
                    // If every value is equal to its earlier value, for example 5 before and 5
                    // after, no edit is recorded and the UI items are not updated.
                    if (bb != null && !after.equals(before)) {
                        bb.um.addEdit(new UndoablePropertyEdit(bb, DcBeanWrapper.this, before, after, null));
                        DesignCenter.updateUIItems();
                    }
                }
            });
            openCustomizers.add(d);
            d.pack();
            d.setLocationRelativeTo(this);
            d.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the name of each property with both a getter and a setter to its current value; a
     * getter that throws leaves that name out of the map.
     */
    private Map<String, Object> properties(PropertyDescriptor[] pds) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (PropertyDescriptor pd : pds) {
            if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
                try {
                    m.put(pd.getName(), pd.getReadMethod().invoke(bean));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return m;
    }
}

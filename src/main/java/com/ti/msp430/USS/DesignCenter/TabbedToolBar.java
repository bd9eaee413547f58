/*
 * Builds a toolbar that holds a tabbed pane of bean buttons, with one tab per group. At
 * construction it scans each class path entry, whether a directory or a jar/zip archive, for
 * classes under the given package whose names end in "BeanInfo". It instantiates those that extend
 * BaseBeanInfo and adds a button for each bean to the tab named by the descriptor's "Group" value,
 * keeping tabs and buttons in name order. Pressing a button creates the bean and stores it as the
 * pending bean, which switches the cursor until clearPendingBean is called. The static beanInfoMap
 * lets package code look up a BeanInfo by bean class name.
 */
package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBean;
import com.ti.msp430.BaseBeans.BaseBeanInfo;
import com.ti.msp430.Common.StaticInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;

public class TabbedToolBar extends JToolBar {

    private static final long serialVersionUID = 1L;

    /**
     * Accepts any name ending in "BeanInfo.class", whatever the directory.
     */
    protected class BeanInfoFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return name.endsWith("BeanInfo.class");
        }
    }

    /**
     * Resolves filename relative to this class's package through getResource. If the resource is
     * absent it returns null at once without a message; the message is printed only when the
     * lookup throws.
     */
    public Image loadImage(String filename) {
        Image cursorImg = null;
        try {
            URL url = this.getClass().getResource(filename);
            if (url == null) {
                return null;
            }
            cursorImg = Toolkit.getDefaultToolkit().getImage(url);
        } catch (Exception e) {
        }
        if (cursorImg == null) {
            System.out.println("Unable to load " + filename);
        }

        return cursorImg;
    }

    /**
     * Parallel lists: index i in each list describes the same bean, in discovery order, which lets
     * the mouse handler map a pressed button back to its class. beanLabels holds the descriptor's
     * "Prefix" value, not the display name, and beanButtons holds null for hidden beans so the
     * indexes stay aligned.
     */
    protected List beanLabels = new ArrayList();
    protected List beanNames = new ArrayList();
    protected List beanIcons = new ArrayList();
    protected List beanButtons = new ArrayList();
    protected Component parent;
    protected JTabbedPane tabbedPane;
    /**
     * Bean picked from the toolbar and waiting to be placed; null when nothing is pending.
     */
    protected PendingBean pendingBean;

    private Cursor beanCursor = null;

    /**
     * BEAN_PKG is the dotted package that is scanned; BEAN_PATH is the same package as a relative
     * directory, e.g. "a.b" becomes "a/b" where the separator is '/'.
     */
    String BEAN_PKG;
    String BEAN_PATH;

    /**
     * Static, so every toolbar instance shares it; keyed by bean class name.
     */
    static Map beanInfoMap = new HashMap();

    public TabbedToolBar(Component parentCmpnt, String bean_pkg) {

        super();
        parent = parentCmpnt;

        BEAN_PKG = bean_pkg;
        BEAN_PATH = BEAN_PKG.replace('.', File.separatorChar);

        // Initialize toolbox pane
        this.init();

        // The point (5, 10) is the hot spot, the pixel in the cursor image that marks the click
        // position. A crosshair is the fallback if no custom cursor is returned.
        ImageIcon bc = new ImageIcon(this.loadImage("beanCursor.gif"),
                "beanCursor");
        beanCursor = Toolkit.getDefaultToolkit().createCustomCursor(
                bc.getImage(), new Point(5, 10), "beanCursor");
        if (beanCursor == null)
            beanCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

        // Each tab panel is given a width of 90% of DesignCenter.MAIN_WIDTH and its preferred
        // height plus 2 pixels. For example, a MAIN_WIDTH of 800 gives a width of 720.
        final int gap = 2;
        DesignCenter.instance();
        final int width = (int) (DesignCenter.MAIN_WIDTH * 0.9);
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {

            JPanel p = (JPanel) tabbedPane.getComponentAt(i);
            Dimension d = p.getPreferredSize();
            d.height += gap;
            d.width = width;
            p.setMinimumSize(d);
            p.setPreferredSize(d);

        }
    }

    /**
     * The scan runs inside a catch of Throwable, so any error is printed and the toolbar is still
     * built with the beans added before the failure.
     */
    private void init() {
        tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

        tabbedPane.setFont(new Font("Dialog", Font.PLAIN, 10));

        try {

            addTestBeans();
        } catch (Throwable t) {
            System.out.println("Failed to load CdcBean: " + t.getMessage());
            t.printStackTrace();
        }

        this.add(tabbedPane, BorderLayout.CENTER);
        setBorder(new LineBorder(Color.black, 1, false));

    }

    /**
     * With no icon, the generic image is read from "temp.gif" as a file path rather than as a
     * class resource. The listener finds the button by its index in beanButtons, so a click does
     * nothing until the caller adds the button to that list.
     */
    protected JButton createBeanButton(String desc, Image icon) {

        if (icon == null) {
            // Use a generic icon if a specific one was not defined.
            icon = Toolkit.getDefaultToolkit().getImage("temp.gif");
        }
        JButton button = new JButton(new ImageIcon(icon));
        button.setMargin(new Insets(1, 1, 1, 1));
        button.setToolTipText(desc);
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(java.awt.event.MouseEvent arg0) {

                int clicked = -1;
                clicked = beanButtons.indexOf(arg0.getSource());
                // A meta-down press (the right mouse button) cancels any pending bean instead of
                // choosing this one.
                if (arg0.isMetaDown()) {
                    StaticInfo.debug("Clearing the last bean");

                    clearPendingBean();
                } else if (clicked != -1) {
                    // Creates a fresh instance through the no-argument constructor on every press.
                    // If creation or the BaseBean cast fails, the error is printed and the pending
                    // bean is left as it was.
                    String beanClass = (String) beanNames.get(clicked);
                    try {
                        BaseBean beanCmpnt = (BaseBean) Class.forName(beanClass)
                                .newInstance();
                        String beanLabel = (String) beanLabels.get(clicked);
                        setPendingBean(beanCmpnt, beanLabel, beanClass, false);
                    } catch (Exception ex) {
                        System.err.println("ex: " + ex);
                        ex.printStackTrace();
                    }
                }
            }
        });
        return button;
    }

    /**
     * Skips the two base BeanInfo names. It prefixes BEAN_PKG only when the name does not already
     * start with it: the directory scan passes simple names like "FooBeanInfo", while the jar scan
     * passes full names. The beanNames check drops a bean that is found a second time in a later
     * class path entry. Any exception is printed and that bean is skipped.
     */
    private void addBeanInfoInstance(String className) {
        if (className.endsWith("BaseBeanInfo"))
            return;
        if (className.endsWith("CompositeBeanBeanInfo"))
            return;

        if (!className.startsWith(BEAN_PKG)) {
            className = BEAN_PKG + '.' + className;
        }
        try {
            StaticInfo.debug("Looking for " + className);
            Class bic = Class.forName(className);
            if (BaseBeanInfo.class.isAssignableFrom(bic)) {
                BeanInfo bi = (BeanInfo) bic.newInstance();
                BeanDescriptor bd = bi.getBeanDescriptor();
                Class beanClass = bd.getBeanClass();
                if (beanNames.contains(beanClass.getName())) {
                    // Bean was already added
                    return;
                }
                // The tooltip is HTML: the display name in a paragraph, followed by the optional
                // "ToolbarToolTip" text.
                StringBuilder label_buf = new StringBuilder(
                        "<html><font face=\"ariel\"><p>");
                label_buf.append(bd.getDisplayName());
                label_buf.append("</p>");
                String desc = (String) bd.getValue("ToolbarToolTip");
                if (desc != null) {
                    label_buf.append(desc);
                }
                Image icon = bi.getIcon(BeanInfo.ICON_COLOR_32x32);

                beanLabels.add(bd.getValue("Prefix"));
                beanNames.add(beanClass.getName());
                beanInfoMap.put(beanClass.getName(), bi);
                beanIcons.add(icon);

                // A null group goes to "Miscellaneous", and "Hide" returns null so that no button
                // is shown.
                JPanel parent = getToolBarPanel((String) bd.getValue("Group"));
                if (parent != null) {
                    JButton button = createBeanButton(label_buf.toString(),
                            icon);
                    beanButtons.add(button);
                    // Places the button before the first existing button whose bean class name
                    // sorts after this one. For example, with buttons for "p.A" and "p.C" in the
                    // panel, adding "p.B" inserts at position 1; if none sorts later, the button
                    // is appended.
                    Component cmp[] = parent.getComponents();
                    // add bean into appropriate position (based on name)
                    for (int i = 0; i < cmp.length; i++) {
                        int j = beanButtons.indexOf(cmp[i]);
                        if ((j != -1)
                                && (((String) beanNames.get(j)).compareTo(beanClass
                                        .getName()) > 0)) {
                            parent.add(button, i);
                            button = null;
                            break;
                        }
                    }
                    if (button != null) {
                        parent.add(button);
                    }
                } else {
                    beanButtons.add(null); // keeps button indexes in step with the names
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Search the available directories looking for beans

    private void addTestBeans() {
        // The class path is split on the platform separator. Directory entries are searched only
        // in their BEAN_PATH subdirectory, without recursion, and any other entry is opened as a
        // zip archive. An IOException on one entry is logged and the loop goes on to the next
        // entry.
        String cp = System.getProperty("java.class.path", "");
        StaticInfo.debug("java.class.path " + cp);
        String dirs[] = cp.split(File.pathSeparator);
        BeanInfoFilter filter = new BeanInfoFilter();
        for (int i = 0; i < dirs.length; i++) {
            try {
                File f = new File(dirs[i]);
                if (f.isDirectory()) {
                    f = new File(dirs[i] + File.separatorChar + BEAN_PATH);
                    if (f.exists()) {
                        StaticInfo.debug("Searching directory " + dirs[i], 1);
                        String bi[] = f.list(filter);
                        for (int j = 0; j < bi.length; j++) {
                            if (bi[j].endsWith("BeanInfo.class")) {
                                // Strips the extension, e.g. "FooBeanInfo.class" becomes
                                // "FooBeanInfo".
                                addBeanInfoInstance(bi[j].substring(0, bi[j]
                                        .lastIndexOf('.')));
                            }
                        }
                    }
                } else { // Has to be a jar or zip file
                    ZipFile zip = new ZipFile(dirs[i]);
                    StaticInfo.debug("Searching jar file " + dirs[i], 1);
                    final Enumeration<? extends ZipEntry> entries = zip
                            .entries();
                    while (entries.hasMoreElements()) {
                        String fileName = entries.nextElement().getName();
                        if (fileName.endsWith("BeanInfo.class")) {
                            // Turns an entry path into a class name: "com/x/FooBeanInfo.class"
                            // becomes "com.x.FooBeanInfo". The prefix test also admits subpackages
                            // of BEAN_PKG.
                            fileName = fileName.replace('\\', '.');
                            fileName = fileName.replace('/', '.');
                            fileName = fileName.substring(0, fileName
                                    .lastIndexOf('.'));
                            if (fileName.startsWith(BEAN_PKG + '.'))
                                addBeanInfoInstance(fileName);
                        }
                    }
                    zip.close();
                }
            } catch (ZipException zex) {
                StaticInfo.debug("Zip exception: " + zex, 1);
                zex.printStackTrace();
            } catch (IOException ex) {
                StaticInfo.debug("IOException: " + ex, 1);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the panel of an existing tab with this title, or creates a tab and inserts it before
     * the first title that sorts later. For example, with tabs "Analog" and "Timer", a new
     * "Miscellaneous" tab goes to index 1. String.compareTo is case-sensitive, so uppercase titles
     * sort before lowercase ones.
     */
    protected JPanel getToolBarPanel(String name) {
        if (name == null) {
            name = "Miscellaneous";
        } else if (name.equals("Hide")) {
            return null;
        }
        int i = tabbedPane.indexOfTab(name);
        if (i == -1) {
            JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
            p.setName(name);
            boolean done = false;
            // add tab into appropriate position (based on name)
            for (i = 0; i < tabbedPane.getTabCount(); i++) {
                if (tabbedPane.getTitleAt(i).compareTo(name) > 0) {
                    tabbedPane.insertTab(name, null, p, null, i);
                    done = true;
                    break;
                }
            }
            if (!done) {
                tabbedPane.addTab(name, p);
            }
            return p;
        }
        return (JPanel) tabbedPane.getComponentAt(i);
    }

    /**
     * An unknown group name gives an index of -1, which JTabbedPane treats as no selection.
     */
    public void setSelectedTab(String groupName) {
        int i = tabbedPane.indexOfTab(groupName);
        tabbedPane.setSelectedIndex(i);
    }

    /**
     * Does nothing when no BeanBox is active. A singleton bean that already has an instance in the
     * box is refused with a warning. Otherwise the bean is stored and the placement cursor is set
     * on both the parent and the box.
     */
    protected void setPendingBean(BaseBean b, String comp_name,
            String class_name, boolean fromMenu) {

        BeanBox bb = DesignCenter.getActiveBeanBox();
        if (bb == null) {
            return;
        }

        if (b.IsSingleton()) {
            if (!bb.getBeans(b).isEmpty()) {
                StaticInfo.warning("Only one instance of this object is allowed.");
                return;
            }
        }

        pendingBean = new PendingBean(b, comp_name, class_name, fromMenu);
        parent.setCursor(beanCursor);
        bb.setCursor(beanCursor);
        DesignCenter.instance();
        DesignCenter.setStatus("Click to place primitive or escape to cancel");
    }

    public PendingBean getPendingBean() {
        return pendingBean;
    }

    /**
     * Works when nothing is pending and when no BeanBox is active; it resets the cursors and sets
     * the status to "Ready".
     */
    public void clearPendingBean() {
        BeanBox bb = DesignCenter.getActiveBeanBox();
        pendingBean = null;
        DesignCenter.instance();
        parent.setCursor(DesignCenter.DEFAULT_CURSOR);
        DesignCenter.instance();
        if (bb != null) {
            bb.setCursor(DesignCenter.DEFAULT_CURSOR);
        }
        DesignCenter.setStatus("Ready");
    }
    
    /**
     * Returns null for a class name that was never registered by the scan.
     */
    static BeanInfo getBeanInfo(String className) {
        return (BeanInfo) beanInfoMap.get(className);
    }
}

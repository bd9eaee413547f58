package com.ti.msp430.USS.DesignCenter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * The <code>CenteredRowGridLayout</code> is a layout manager that lays out a
 * container's components in a grid with a fixed number of rows. The available
 * space is divided into equal-sized cells and each component is centered in
 * its cell at its preferred height.
 * <p>
 * Components are placed column by column, filling each column from top to
 * bottom before moving on to the next column.
 * <p>
 * All components in a column are given the preferred width of the first
 * component in that column.
 */
public class CenteredRowGridLayout implements LayoutManager, Serializable {

    private static final long serialVersionUID = 1L;

    int rows;  // force the rows to 1 if none is set

    int hgap;
    int vgap;

    /**
     * Creates a CenteredRowGridLayout instance with the specified number of
     * rows.
     * @param rows the rows; values below one are treated as one
     */
    public CenteredRowGridLayout(int rows) {
        this(rows, 0, 0);
    }

    /**
     * Creates a CenteredRowGridLayout with one row.
     */
    public CenteredRowGridLayout() {
        this(1, 0, 0);
    }

    /**
     * Creates a CenteredRowGridLayout with the specified number of rows and
     * the specified gaps.
     * @param rows the rows; values below one are treated as one
     * @param hgap the horizontal gap between components
     * @param vgap the vertical gap between components
     */
    public CenteredRowGridLayout(int rows, int hgap, int vgap) {
        // Keeping rows at one or more means the divisions by rows can never divide by zero.
        this.rows = Math.max(rows, 1);
        this.hgap = hgap;
        this.vgap = vgap;
    }

    /**
     * Gets the number of rows in this CenteredRowGridLayout.
     *
     * @return the number of rows in this CenteredRowGridLayout
     */
    public int getRows() {
        return rows;
    }

    /**
     * Sets the number of rows in this CenteredRowGridLayout to the specified
     * value.
     *
     * @param rows the number of rows; values below one are treated as one
     */
    public void setRows(int rows) {
        this.rows = Math.max(rows, 1);
    }

    /**
     * Gets the horizontal gap between components.
     *
     * @return the horizontal gap between components
     */
    public int getHgap() {
        return hgap;
    }

    /**
     * Sets the horizontal gap between components to the specified value.
     *
     * @param hgap the horizontal gap between components
     */
    public void setHgap(int hgap) {
        this.hgap = hgap;
    }

    /**
     * Gets the vertical gap between components.
     *
     * @return the vertical gap between components
     */
    public int getVgap() {
        return vgap;
    }

    /**
     * Sets the vertical gap between components to the specified value.
     *
     * @param vgap the vertical gap between components
     */
    public void setVgap(int vgap) {
        this.vgap = vgap;
    }

    /**
     * @param name is ignored
     * @param comp is ignored
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    /**
     * @param comp is ignored
     */
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Determines the preferred size of the container argument using
     * this CenteredRowGridLayout layout manager.
     *
     * @param parent the specified component being laid out
     * @see java.awt.Container#getPreferredSize
     * @return the preferred dimensions to lay out the subcomponents
     * of the specified container
     */
    public Dimension preferredLayoutSize(Container parent) {
        // Holding the tree lock keeps the component list from changing while it is read.
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int ncomponents = parent.getComponentCount();
            // Ceiling division gives the column count; for example 7 components in 3 rows need 3
            // columns, the last holding one component.
            int ncols = (ncomponents + rows - 1) / rows;

            int pw = 0;
            int ph = 0;
            for (int i = 0; i < ncomponents; i += 1) {
                Component comp = parent.getComponent(i);
                Dimension d = comp.getPreferredSize();
                if (pw < d.width) {
                    pw = d.width;
                }
                if (ph < d.height) {
                    ph = d.height;
                }
            }
            // Every cell is sized to the largest preferred width and height of any component. Gaps
            // fall only between cells, and Math.max keeps the width term at zero when there are no
            // columns; the height still counts every row.
            return new Dimension(insets.left + insets.right + ncols * pw + Math.max(ncols - 1, 0) * hgap,
                    insets.top + insets.bottom + rows * ph + (rows - 1) * vgap);
        }
    }

    /**
     * Determines the minimum size of the container argument using this
     * CenteredRowGridLayout layout manager.
     *
     * @param parent the specified component being laid out
     * @see java.awt.Container#doLayout
     * @return the minimum dimensions needed to lay out the subcomponents
     * of the specified container
     */
    public Dimension minimumLayoutSize(Container parent) {
        // The minimum size equals the preferred size, so this layout never reports that it can
        // shrink.
        return preferredLayoutSize(parent);
    }

    /**
     * Lays out the specified container using this layout.
     * <p>
     * This method reshapes the components in the specified target
     * container, centering each one in its grid cell.
     *
     * @param parent the specified component being laid out
     * @see java.awt.Container
     * @see java.awt.Container#doLayout
     */
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();

            int ncomponents = parent.getComponentCount();
            int ncols = (ncomponents + rows - 1) / rows;

            int wwidth = parent.getSize().width - (insets.left + insets.right);
            int hheight = parent.getSize().height - (insets.top + insets.bottom);

            if (ncomponents == 0) {
                return;    // Nothing to display
            }

            for (int c = 0, comp = 0; c < ncols; c += 1) {
                // X is the centre of column c: its left edge plus half a cell width. With wwidth
                // 300 and 3 columns, column 1 is centred at 100 + 50 = 150. Multiplying before
                // dividing keeps integer rounding from piling up across columns.
                int x = insets.left + (wwidth * c / ncols + (wwidth / (2 * ncols)));
                int w = 0;

                // The first component of the column sets the width used for every component in
                // that column.
                if (comp < ncomponents) {
                    w = parent.getComponent(comp).getPreferredSize().width;
                }

                for (int r = 0; r < rows; r += 1) {
                    int y = insets.top + (hheight * r / rows + (hheight / (2 * rows)));
                    if (comp < ncomponents) {
                        int h = parent.getComponent(comp).getPreferredSize().height;
                        // A component larger than its cell still gets its preferred size, so it
                        // can overlap neighbours or start above or left of the insets.
                        parent.getComponent(comp).setBounds(x - w / 2, y - h / 2, w, h);
                    }
                    // Comp advances for empty cells too, so it always equals c * rows + r and the
                    // order stays column by column.
                    comp += 1;
                }
            }
        }
    }
}

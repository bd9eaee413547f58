package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBean;
import com.ti.msp430.BaseBeans.CompositeBean;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The design surface of a BeanBoxFrame: holds the bean wrappers and the
 * connection segments (null layout), keeps the model's bean list in step
 * with the wrappers it shows, and tracks the selection and the pending
 * connection.
 */
public class BeanBox extends JPanel {

    private static final long serialVersionUID = 1L;

    public ExtendedUndoManager um = new ExtendedUndoManager();

    private CompositeBean model = new CompositeBean();
    private List<Selectable> selection = new ArrayList<Selectable>();
    private Connection pending;
    private boolean connectionsVisible = true;

    public BeanBox() {
        setLayout(null);
        MouseAdapter ma = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                BeanBox.this.mousePressed(e);
            }

            public void mouseMoved(MouseEvent e) {
                if (pending != null) {
                    Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), BeanBox.this);
                    pending.stretch(p.x, p.y);
                }
            }
        };
        addMouseListener(ma);
        addMouseMotionListener(ma);
    }

    void setModel(CompositeBean m) {
        model = m;
    }

    CompositeBean getModel() {
        return model;
    }

    /** Adds a wrapper (and its bean to the model) at x, y and selects it. */
    public void addBean(DcBeanWrapper wrapper, int x, int y) {
        wrapper.setBounds(x, y, wrapper.getPreferredSize().width, wrapper.getPreferredSize().height);
        add(wrapper);
        setSelection(wrapper, false);
        um.addEdit(new UndoableAddPrimitiveEdit(this, wrapper));
        repaint();
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        if (comp instanceof DcBeanWrapper) {
            DcBeanWrapper w = (DcBeanWrapper) comp;
            w.addEndPoints();
            if (!model.getBeans().contains(w.getBean())) {
                model.addBean(w.getBean());
            }
        } else if (comp instanceof ConnectionSegment) {
            comp.setVisible(connectionsVisible);
        }
    }

    @Override
    public void remove(int index) {
        Component comp = getComponent(index);
        super.remove(index);
        if (comp instanceof DcBeanWrapper) {
            model.removeBean(((DcBeanWrapper) comp).getBean());
        }
    }

    public List<BaseBean> getBeans() {
        return getBeans(null);
    }

    /** The beans shown, or only those of the class of like when like is not null. */
    public List<BaseBean> getBeans(BaseBean like) {
        List<BaseBean> beans = new ArrayList<BaseBean>();
        for (Component c : getComponents()) {
            if (c instanceof DcBeanWrapper) {
                BaseBean b = ((DcBeanWrapper) c).getBean();
                if (like == null || b.getClass() == like.getClass()) {
                    beans.add(b);
                }
            }
        }
        return beans;
    }

    /** Every connection between the beans shown (each bean keeps those it is the source of). */
    public List<Connection> getConnections() {
        List<Connection> list = new ArrayList<Connection>();
        for (BaseBean b : getBeans()) {
            list.addAll(b.getConnections());
        }
        return list;
    }

    public void setConnectionsVisible(boolean visible) {
        connectionsVisible = visible;
        for (Component c : getComponents()) {
            if (c instanceof ConnectionSegment) {
                c.setVisible(visible);
            }
        }
        repaint();
    }

    public void addSegment(Component seg) {
        addSegment(seg, 0);
    }

    public void addSegment(Component seg, int z) {
        add(seg, z);
        seg.repaint();
    }

    public void deselectAll() {
        setSelection(new ArrayList<Selectable>());
    }

    /** Selects s; with ctrl it toggles s in the selection, without it s replaces an unrelated selection. */
    public void setSelection(Selectable s, boolean ctrl) {
        if (ctrl) {
            s.setSelected(!selection.contains(s));
            if (selection.contains(s)) {
                selection.remove(s);
            } else {
                selection.add(s);
            }
        } else if (!selection.contains(s)) {
            deselectAll();
            s.setSelected(true);
            selection.add(s);
        }
        repaint();
    }

    public void setSelection(List<?> list) {
        for (Selectable s : selection) {
            s.setSelected(false);
        }
        selection = new ArrayList<Selectable>();
        for (Object o : list) {
            if (o instanceof Selectable) {
                ((Selectable) o).setSelected(true);
                selection.add((Selectable) o);
            }
        }
        repaint();
    }

    public List<Selectable> getSelection() {
        return new ArrayList<Selectable>(selection);
    }

    /** Deletes the selection and the connections of the selected beans, as one undoable edit. */
    public void deleteSelection() {
        List<Selectable> block = getSelection();
        for (Connection c : getConnections()) {
            if (!block.contains(c) && (block.contains(DcBeanWrapper.getWrapper(c.getSourceBean()))
                    || block.contains(DcBeanWrapper.getWrapper(c.getTargetBean())))) {
                block.add(c);
            }
        }
        setSelection(block);
        um.addEdit(new UndoableDeleteBlockEdit(this, new ArrayList<Selectable>(block)));
        _deleteSelection();
    }

    public void _deleteSelection() {
        for (Selectable s : selection) {
            if (s instanceof Connection) {
                ((Connection) s).deleteConnection();
            }
        }
        for (Selectable s : selection) {
            if (s instanceof DcBeanWrapper) {
                s.setSelected(false);
                remove((DcBeanWrapper) s);
            }
        }
        selection = new ArrayList<Selectable>();
        repaint();
    }

    public void copy() {
        CompositeBean block = new CompositeBean();
        for (Selectable s : selection) {
            if (s instanceof DcBeanWrapper) {
                block.addBean(((DcBeanWrapper) s).getBean());
            }
        }
        getToolkit().getSystemClipboard().setContents(new TransferableModel(block), null);
    }

    public void cut() {
        copy();
        deleteSelection();
    }

    public boolean isConnectionPending() {
        return pending != null;
    }

    /** Starts a connection at ep, or completes the pending one there. */
    public void doEndPoints(EndPoint ep) {
        if (pending == null) {
            pending = new Connection(this, ep);
        } else if (pending.completeConnection(ep)) {
            um.addEdit(new UndoableAddConnectionEdit(this, pending));
            pending = null;
        }
    }

    public void cancelConnection() {
        if (pending != null) {
            pending.cancelConnection();
            pending = null;
        }
    }

    /**
     * A press on the box (or forwarded by a segment): places the tool bar's
     * pending bean, bends or cancels a pending connection, or clears the selection.
     */
    public void mousePressed(MouseEvent e) {
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this);
        TabbedToolBar tb = DesignCenter.getToolBar();
        if (tb != null && tb.getPendingBean() != null) {
            PendingBean pb = tb.getPendingBean();
            addBean(new DcBeanWrapper(pb.pendingBean, pb.pendingBeanLabel, pb.pendingBeanName), p.x, p.y);
            tb.clearPendingBean();
        } else if (pending != null) {
            if (e.isMetaDown()) {
                cancelConnection();
            } else {
                pending.stretch(p.x, p.y);
                pending.addVertex();
            }
        } else {
            deselectAll();
        }
    }

    /**
     * Points c (an edit's copy) at the end points shown now and returns the
     * live connection between the same ends, or null when there is none.
     */
    public Connection getCurrentConnection(Connection c) {
        if (c == null) {
            return null;
        }
        DcBeanWrapper sw = DcBeanWrapper.getWrapper(c.getSourceBean());
        DcBeanWrapper tw = DcBeanWrapper.getWrapper(c.getTargetBean());
        if (sw != null && tw != null) {
            c.setSourceEP(sw.findEP(c.getSourceEPName()));
            c.setTargetEP(tw.findEP(c.getTargetEPName()));
        }
        for (Connection live : getConnections()) {
            if (live.getSourceBean() == c.getSourceBean() && live.getTargetBean() == c.getTargetBean()
                    && live.getSourceEPName().equals(c.getSourceEPName())
                    && live.getTargetEPName().equals(c.getTargetEPName())) {
                return live;
            }
        }
        return null;
    }

    /** Connects s to t with a copy of c; null when the source bean refuses it. */
    public Connection hookup(EndPoint s, EndPoint t, Connection c) {
        if (s == null || t == null) {
            return null;
        }
        Connection nc = c.copy(s, t);
        if (!nc.getSourceBean().addConnection(nc)) {
            return null;
        }
        return nc;
    }
}

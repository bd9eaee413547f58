package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Connection is a wrapper class for a list of ConnectionSegment objects.
 * It maintains references to the source and target beans and
 * encapsulates connection details from the BeanBox.  The source and target
 * bean references are needed for project write out operations.  The
 * endpoints are needed for drawing connections.  Connection is
 * also responsible for creating and completing graphical user interface
 * based connections.
 *
 * Segment lists are not preserved when the Connection object is serialized.
 * Instead, only a list of vertex coordinates is preserved.  The coordinates
 * are converted to ConnectionSegment objects when the graphical connection
 * is rebuilt and then attached to the user interface.
 */
public class Connection implements Cloneable, Selectable, Serializable {
    private static final long serialVersionUID = -9003643504997577949L;

    public Connection(BeanBox bb, EndPoint source, EndPoint target) {
        this.source = source.getBean();
        this.target = target.getBean();
        sourceEPName = source.name;
        targetEPName = target.name;
        isSelectable = true;
        rebuildGraphicalConnection(bb, source, target);
    }

    /**
     * Create a connection from the Project object.
     */
    public Connection(BaseBean source, String sourceName, BaseBean target, String targetName) {
        this.source = source;
        this.target = target;
        sourceEPName = sourceName;
        targetEPName = targetName;
        isSelectable = true;
        /* Locate the proxy instances of the corresponding source and target endpoints.*/
        DcBeanWrapper sdbw = DcBeanWrapper.getWrapper(source);
        // The endpoint objects are looked up by name on each bean's wrapper; the BeanBox comes
        // from the source bean's wrapper.
        sEP = sdbw.findEP(sourceEPName);
        tEP = DcBeanWrapper.getWrapper(target).findEP(targetEPName);
        rebuildGraphicalConnection(sdbw.getBeanBox(), sEP, tEP);
    }

    /**
     * Create a pending connection which is yet to be completed.
     * @param source the endpoint where the connection is started
     */
    public Connection(BeanBox aBB, EndPoint source) {
        bb = aBB;
        pendingDataType = source.getDataType();
        source.setActive(true);
        /* The starting endpoint becomes the source or the target of the
         * connection depending on its type. */
        if (source.getType() == EndPoint.OUTPUT) {
            sEP = source;
            sourceEPName = sEP.name;
            this.source = sEP.getBean();
        } else {
            tEP = source;
            targetEPName = tEP.name;
            target = tEP.getBean();
        }
        Point pos = source.getPosition();
        isSelectable = true;
        boolean dir = (source.getSide() == EndPoint.LEFT || source.getSide() == EndPoint.RIGHT) ? true : false;
        segmentList = new ArrayList();
        // Two zero-length segments at the start point. The first is horizontal for a left or right
        // side and vertical otherwise; the second goes the other way. Both show as selected while
        // drawing.
        ConnectionSegment newSeg = new ConnectionSegment(this, pos.x, pos.y, pos.x, pos.y, dir);
        newSeg.setDataType(pendingDataType);
        segmentList.add(newSeg);
        newSeg.setSelected(true);
        addSegToBeanBox(newSeg);
        newSeg = new ConnectionSegment(this, pos.x, pos.y, pos.x, pos.y, !dir);
        newSeg.setDataType(pendingDataType);
        segmentList.add(newSeg);
        newSeg.setSelected(true);
        addSegToBeanBox(newSeg);
        // The start endpoint counts as connected from now on; cancelConnection undoes this.
        source.incConnected();
    } /* End of pending connection constructor.*/

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // A value present in the stream replaces this one. After reading, segmentList, the
        // endpoints and bb stay null until rebuildGraphicalConnection runs.
        isSelectable = true;
        ois.defaultReadObject();
    } // End of custom deserialization method

    /**
     * Delegate the addition of a segment to the ConnectionSegment's parent or
     * really the BeanBox's container.
     */
    private void addSegToBeanBox(Component com, int pos) {
        bb.addSegment(com, pos);
    }
    private void addSegToBeanBox(Component com) {
        bb.addSegment(com);
    }

    /**
     * Complete a pending connection at the given endpoint.
     */
    boolean completeConnection(EndPoint target) {
        int startType;
        if (sEP != null) {
            startType = sEP.getType();
        } else {
            startType = tEP.getType();
        }
        if (target.getType() == startType) {
            DesignCenter.setStatus("Error: can't connect an output to an output " +
                "or an input to an input");
            /* This is a dead connection which is still connected to the original
             * end point awaiting end points on both ends.*/
            return false;
        }
        /* Now decide which one is a source and which one is a target*/
        if (target.getType() == EndPoint.OUTPUT) {
            sEP = target;
            sourceEPName = sEP.name;
            source = sEP.getBean();
        } else {
            tEP = target;
            targetEPName = tEP.name;
            this.target = tEP.getBean();
        }
        /* The connection is still actually a source connection up to this point, but attempt to add the connection to the source and check the return value.*/
        if (!source.addConnection(this)) {
            if (target.getType() == EndPoint.OUTPUT) {
                sEP = null;
                sourceEPName = null;
                source = null;
            } else {
                tEP = null;
                targetEPName = null;
                this.target = null;
            }
            return false;
        }
        /* Complete the final pending segment between the pending connection and
         * the true target connection.  First correct the start and end of this
         * segment.Next add a new segment if necessary since the existing seg-
         * ment can't route normally adjacent to the endpoint.*/
        ConnectionSegment lastSeg = (ConnectionSegment)segmentList.get(segmentList.size() - 1);
        Point pos = target.getPosition();
        if (target.getSide() == EndPoint.LEFT ||
            target.getSide() == EndPoint.RIGHT) {
            // A final vertical segment can't enter a left or right endpoint, so it is shifted 10
            // px along x and a horizontal segment to the endpoint is appended. The else branch
            // does the same vertically for top and bottom sides.
            if (lastSeg.getDirection() == ConnectionSegment.VERTICAL) {
                lastSeg.drag(target.getSide() == EndPoint.LEFT ? 10 : -10, 0);
                ConnectionSegment newSeg = new ConnectionSegment(this, lastSeg.getEndX(),
                    lastSeg.getEndY(), pos.x, pos.y, true);
                addSegToBeanBox(newSeg);
                segmentList.add(newSeg);
            }
        } else {
            if (lastSeg.getDirection() == ConnectionSegment.HORIZONTAL) {
                lastSeg.drag(0, target.getSide() == EndPoint.TOP ? 10 : -10);
                ConnectionSegment newSeg = new ConnectionSegment(this, lastSeg.getEndX(),
                    lastSeg.getEndY(), pos.x, pos.y, false);
                addSegToBeanBox(newSeg);
                segmentList.add(newSeg);
            }
        }
        /* Now we reverse all the segments so that the connection runs from out to in and increment the connected state of the source point.*/
        EndPoint endPoint;
        // A connection begun at an input was drawn from target to source. Taking segments from the
        // end and flipping each makes the list run from output to input. Only the endpoint reached
        // now is incremented, because the starting one was incremented in the pending constructor.
        if (target.getType() == EndPoint.OUTPUT) {
            List reversedList = new ArrayList();
            while (segmentList.size() > 0) {
                ConnectionSegment seg = (ConnectionSegment)segmentList.remove(segmentList.size() - 1);
                seg.flip();
                reversedList.add(seg);
            }
            segmentList = reversedList;
            endPoint = sEP;
        } else {
            endPoint = tEP;
        }
        /* Lastly remove dead segments and connect the connection to the source and target points.*/
        update();
        DesignCenter.updateUIItems();
        endPoint.incConnected();
        sEP.setActive(false);
        tEP.setActive(false);
        // Segments made while drawing were selected one by one while this.selected stayed false.
        // setSelected only touches segments when the value changes, so switching to true and then
        // to false is what deselects them all.
        setSelected(true);
        setSelected(false);
        setDataType(sEP.getDataType());
        return true;
    }

    /**
     * Remove a pending connection for some reason.
     */
    void cancelConnection() {
        deleteSegments();
        // Before completion only one endpoint is set, so only that one is released.
        if (sEP != null) {
            sEP.setActive(false);
            sEP.decConnected();
        }
        if (tEP != null) {
            tEP.setActive(false);
            tEP.decConnected();
        }
        bb.repaint();
    }

    /**
     * Add a vertex to a connection.
     */
    void addVertex() {
        ConnectionSegment lastSeg = (ConnectionSegment)segmentList.get(
            segmentList.size() - 1);
        // The new segment starts at the last one's end, with zero length and the other direction;
        // stretch later pulls it out.
        ConnectionSegment newSeg = new ConnectionSegment(this, lastSeg.getEndX(),
            lastSeg.getEndY(), lastSeg.getEndX(), lastSeg.getEndY(),
            (lastSeg.getDirection() != ConnectionSegment.HORIZONTAL));
        newSeg.setDataType(pendingDataType);
        segmentList.add(newSeg);
        newSeg.setSelected(true);
        addSegToBeanBox(newSeg);
        // Only the two newest segments stay highlighted.
        if (segmentList.size() > 2) {
            ((ConnectionSegment)segmentList.get(segmentList.size() - 3)).setSelected(false);
        }
    }

    /**
     * Remove a vertex from a connection.
     */
    void removeVertex() {
        // At least two segments always remain. The new last segment is stretched to where the
        // removed one ended, so the path stays joined.
        if (segmentList.size() > 2) {
            ConnectionSegment lastSeg = (ConnectionSegment)segmentList.remove(
                segmentList.size() - 1);
            bb.remove(lastSeg);
            stretch(lastSeg.getEndX(), lastSeg.getEndY());
        }
        if (segmentList.size() > 1) {
            ((ConnectionSegment)segmentList.get(segmentList.size() - 2)).setSelected(true);
        }
        bb.repaint();
    }

    void stretch(int mx, int my) {
        ConnectionSegment lastSeg = (ConnectionSegment)segmentList.get(segmentList.size() - 1);
        lastSeg.updateEnd(mx, my);
    }

    public Object clone() {
		try {
		    return super.clone();
		}
		catch (CloneNotSupportedException e) {}
		return null; // should never happen
   }

    /**
     * Create a copy of this Connection to be added to another BeanBox. The new
     * Connection will have new endpoints specified.
     */
    Connection copy(EndPoint sourceEP, EndPoint targetEP) {
        // super.clone is shallow, so the copy shares segmentList, coords and bb with this
        // connection until its graphical connection is rebuilt.
        Connection cn = (Connection)clone();
        cn.setSourceBean(sourceEP.getBean());
        cn.setTargetBean(targetEP.getBean());
        cn.setSourceEPName(sourceEP.name);
        cn.setTargetEPName(targetEP.name);
        cn.setSourceEP(sourceEP);
        cn.setTargetEP(targetEP);
        return cn;
    }

    /**
     * Rebuild a connection from source and target points.  The stored
     * coords are used to restore the layout; if there are none, a new
     * layout is made.
     *
     * @param bb The BeanBox in which to display the whole connection.
     * @param sourceEP The source EndPoint.
     * @param targetEP The target EndPoint.
     */
     void rebuildGraphicalConnection(BeanBox bb, EndPoint sourceEP, EndPoint targetEP) {
        sEP = sourceEP;
        tEP = targetEP;
        this.bb = bb;
        selected = false;
        // Saved coords restore a stored layout; without them a route is computed from the endpoint
        // sides.
        if (coords == null || coords.length == 0)
            makeConnectionSegments();
        else
            rebuildConnectionSegments();
        // Adds the segments and counts both endpoints as connected once more each time it runs.
        add();
    }

    /**
     * Delete the old graph connection and rebuild a new one from source and
     * target points.
     */
    void deleteAndRebuildGraphicalConnection() {
        deleteSegments();
        // Clearing coords forces a newly computed route instead of the saved one.
        coords = null;
        rebuildGraphicalConnection(bb, sEP, tEP);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only at design time are coords refreshed from the live segments; otherwise the last
        // stored coords are written. Segments and endpoints are transient and are not written.
        if (Beans.isDesignTime()) {
            coords = readCoords();
        }
        out.defaultWriteObject();
    }//end of custom for serialization.

    /* Returns the source bean object.*/
    public BaseBean getSourceBean() {
        return source;
    }

    /* Returns the target bean object.*/
    public BaseBean getTargetBean() {
        return target;
    }

    public void setSourceBean(BaseBean aBean) {
        source = aBean;
    }

    public void setTargetBean(BaseBean aBean) {
        target = aBean;
    }

    /**
     * Get the source end point.
     */
    public EndPoint getSourceEP() {
        return sEP;
    }

    /**
     * Get the target end point.
     */
    public EndPoint getTargetEP() {
        return tEP;
    }

    void setSourceEP(EndPoint sourceEP) {
        this.sEP = sourceEP;
    }

    void setTargetEP(EndPoint targetEP) {
        this.tEP = targetEP;
    }

    public String getSourceEPName() {
        return sourceEPName;
    }

    public String getTargetEPName() {
        return targetEPName;
    }

    public void setSourceEPName(String name) {
        sourceEPName = name;
    }

    public void setTargetEPName(String name) {
        targetEPName = name;
    }

    public Container getParent() {
        return bb;
    }

    /**
     * Query whether one of the ends of the connection are currently selected.
     * The ends of a connection aren't selectable at the moment.
     */
    boolean isSourceSelected() {
        return false;
    }
    boolean isTargetSelected() {
        return false;
    }

    /**
     * Get the connection's data type.  This is the datatype copied from the
     * source port.
     */
    int getDataType() {
        // Throws if there are no segments.
        return ((ConnectionSegment)segmentList.get(0)).getDataType();
    }

    /**
     * Add the connection segments to the BeanBox and mark both endpoints
     * connected.
     */
    void add() {
        for (int i = 0; i < segmentList.size(); i++)
            addSegToBeanBox((ConnectionSegment)segmentList.get(i));
        sEP.incConnected();
        tEP.incConnected();
    }

    /**
     * Delete a connection and its graphical components.
     */
    public void deleteConnection() {
        // Needs a completed connection: source, both endpoints and the segments must be set.
        source.deleteConnection(this);
        deleteSegments();
        sEP.decConnected();
        tEP.decConnected();
    }

    private void deleteSegments() {
        for (int i = 0; i < segmentList.size(); i++) {
            bb.remove((JComponent)segmentList.get(i));
        }
    }

    public String toString() {
        String str = "Connection:\n";
        for (int i = 0; i < segmentList.size(); i++) {
            ConnectionSegment seg = (ConnectionSegment)segmentList.get(i);
            str += ( "  segment from (" + seg.getStartX() + ","
                + seg.getStartY() + ") to ");
            str += "(" + seg.getEndX() + "," + seg.getEndY() + ")\n";
        }
        return str;
    }

    public Rectangle getBounds() {
        // Stays null when there are no segments.
        Rectangle bounds = null;
        for (int i = 0; i < segmentList.size(); i++) {
            ConnectionSegment seg = (ConnectionSegment)segmentList.get(i);
            if (bounds == null) {
                bounds = seg.getBounds();
            } else {
                bounds = bounds.union(seg.getBounds());
            }
        }
        return bounds;
    }

    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    public void setSelected(boolean selected) {
        // A connection that can't be selected is always deselected.
        if (!isSelectable) {
            selected = false;
        }
        if (selected != this.selected) {
            for (int i = 0; i < segmentList.size(); i++) {
                ((ConnectionSegment)segmentList.get(i)).setSelected(selected);
            }
        }
        this.selected = selected;
    }

    /**
     * Move all segments of this connection to the front or to the back
     * of the BeanBox.
     */
    void bringForward(boolean toFront) {
        // No segments exist before the graphical connection is built.
        if (segmentList == null) return;
        int index = toFront ? 0 : -1;
        for (int i = 0; i < segmentList.size(); i++) {
            Component comp = (Component)segmentList.get(i);
            bb.remove(comp);
            addSegToBeanBox(comp, index);
        }
        bb.repaint(getBounds());
    }

    public boolean getSelected() {
        return selected;
    }

    void setDataType(int dataType) {
        for (int i = 0; i < segmentList.size(); i++) {
            ConnectionSegment seg = (ConnectionSegment)segmentList.get(i);
            seg.setDataType(dataType);
        }
    }

    /**
     * Adjust existing segments and add new segments.
     */
    void update() {
        ConnectionSegment seg;
        // Both endpoints are read before the empty check, so they must be set even when there are
        // no segments.
        Point p1 = sEP.getPosition();
        Point p2 = tEP.getPosition();
        if (segmentList.size() == 0) {
            return;
        }
        // startX to endY hold the last seen endpoint positions; an end is only rerouted when its
        // endpoint has moved.
        if (startX != p1.x || startY != p1.y) {
            startX = p1.x;
            startY = p1.y;
            seg = (ConnectionSegment)segmentList.get(0);
            // A lone segment has no neighbour to take up the change. Its end is pulled in 5 px and
            // two segments to the target are appended before its start is moved.
            if (getNextSegment(seg) == null) {
                seg.moveSegment(seg.getStartX(), seg.getStartY(),
                                seg.getEndX() - 5, seg.getEndY());
                addEndSegments(seg);
            }
            seg.updateStart(startX, startY);
        }
        if (endX != p2.x || endY != p2.y) {
            endX = p2.x;
            endY = p2.y;
            seg = (ConnectionSegment)segmentList.get(segmentList.size() - 1);
            if (getPrevSegment(seg) == null) {
                seg.moveSegment(seg.getStartX() + 5, seg.getStartY(),
                                seg.getEndX(), seg.getEndY());
                addStartSegments(seg);
            }
            seg.updateEnd(endX, endY);
        }
        consolidateSegments();
        // Keeps coords in step with the layout after every update, stored as a copy.
        coords = readCoords();
        setCoords(coords);
    }

    /**
     * Delete the old graphical segments and create new ones according to
     * the spec list coords.
     */
    void replaceSegments(short coords[]) {
        if (coords == null || coords.length == 0)
            return;
        // Taken before the old segments go, so the repaint covers both the old and the new area.
        // getBounds would be null with no segments.
        Rectangle dirty = getBounds();
        deleteSegments();
        this.coords = coords;
        rebuildConnectionSegments();
        update();
        for (int i = 0; i < segmentList.size(); i++)
            addSegToBeanBox((ConnectionSegment)segmentList.get(i));
        dirty.add(getBounds());
        bb.repaint(dirty);
    }

    /* Add segments between an unconnected start and the first real segment. Two new ones are required since a segment by its nature handles both a source and target node.*/
    ConnectionSegment addStartSegments(ConnectionSegment seg) {
        // The list becomes seg1, seg2, seg with directions alternating. seg1 has seg's direction
        // and zero length at the endpoint; seg2 runs across to seg's start.
        int dir = seg.getDirection();
        Point p = sEP.getPosition();
        ConnectionSegment seg1 = new ConnectionSegment(this, p.x, p.y, p.x, p.y,
                                                        dir == ConnectionSegment.HORIZONTAL);
        seg1.setDataType(sEP.getDataType());
        seg1.setSelected(selected);
        ConnectionSegment seg2 = new ConnectionSegment(this, p.x, p.y,
                    seg.getStartX(), seg.getStartY(), dir != ConnectionSegment.HORIZONTAL);
        seg2.setDataType(sEP.getDataType());
        seg2.setSelected(selected);
        segmentList.add(0, seg2);
        segmentList.add(0, seg1);
        addSegToBeanBox(seg1);
        addSegToBeanBox(seg2);
        return seg2;
    }

    /**
     * Add segments between an unconnected end and the last real segment.
     * Two new ones are required since a segment by its nature handles
     * both a source and target node.
     */
    ConnectionSegment addEndSegments(ConnectionSegment seg) {
        // Appended after seg: seg1 runs across to the endpoint, then a zero-length seg2 in seg's
        // direction, keeping directions alternating.
        int dir = seg.getDirection();
        Point p = tEP.getPosition();
        ConnectionSegment seg1 = new ConnectionSegment(this, seg.getEndX(),
            seg.getEndY(), p.x, p.y, dir != ConnectionSegment.HORIZONTAL);
        seg1.setDataType(tEP.getDataType());
        seg1.setSelected(selected);
        ConnectionSegment seg2 = new ConnectionSegment(this, p.x, p.y, p.x, p.y,
            dir == ConnectionSegment.HORIZONTAL);
        seg2.setDataType(tEP.getDataType());
        seg2.setSelected(selected);
        segmentList.add(seg1);
        segmentList.add(seg2);
        addSegToBeanBox(seg1);
        addSegToBeanBox(seg2);
        return seg1;
    }

    /**
     * Remove zero length segments.
     */
    void consolidateSegments() {
        boolean uncnsl;
        do {
            uncnsl = false;
            // Only interior segments are checked, so the first and last are never removed. For a
            // zero-length segment, prevSeg is stretched to nextSeg's end, and both the empty
            // segment and nextSeg are dropped. The scan restarts after each removal because the
            // indices shift. Each pass removes two segments, so the loop ends.
            for (int i = 1; i < segmentList.size() - 1; i++) {
                ConnectionSegment seg = (ConnectionSegment)segmentList.get(i);
                ConnectionSegment prevSeg = (ConnectionSegment)segmentList.get(i - 1);
                ConnectionSegment nextSeg = (ConnectionSegment)segmentList.get(i + 1);
                if (seg.getLength() == 0) {
                    if (seg.getDirection() == ConnectionSegment.HORIZONTAL) {
                        prevSeg.moveSegment(prevSeg.getStartX(), prevSeg.getStartY(),
                                        prevSeg.getEndX(), nextSeg.getEndY());
                    } else {
                        prevSeg.moveSegment(prevSeg.getStartX(), prevSeg.getStartY(),
                                        nextSeg.getEndX(), prevSeg.getEndY());
                    }
                    segmentList.remove(seg);
                    segmentList.remove(nextSeg);
                    bb.remove(seg);
                    bb.remove(nextSeg);
                    uncnsl = true;
                    break;
                }
            }
        } while(uncnsl);
    }

    /**
     * Create a vector of short values which contain the coordinates of
     * all connection vertices.
     */
    private short[] coords;
    short[] readCoords() {
        if (segmentList == null) {
            return null;
        }
        // Layout: all n+1 vertex x values, then all n+1 y values. Two segments
        // (0,0)-(10,0)-(10,20) give {0,10,10, 0,0,20}. With no segments the array is {0,0}.
        // Coordinates outside the short range are cut down by the cast.
        short vertexCoords[] = new short[(segmentList.size() + 1) * 2];
        for (int i = 0; i < segmentList.size(); i++) {
            if (i == 0) {
                vertexCoords[0] =  (short)((ConnectionSegment)segmentList.get(0)).getStartX();
                // The start y goes at index n+1, the first slot of the y half.
                vertexCoords[segmentList.size() + 1] =
                    (short)((ConnectionSegment)segmentList.get(0)).getStartY();
            }
            vertexCoords[i + 1] = (short)((ConnectionSegment)segmentList.get(i)).getEndX();
            vertexCoords[i + 2 + segmentList.size()] =
                (short)((ConnectionSegment)segmentList.get(i)).getEndY();
        }
        return vertexCoords;
    }

    void setEPValues() {
        Point p1 = sEP.getPosition();
        Point p2 = tEP.getPosition();
        startX = p1.x; startY = p1.y; endX = p2.x; endY = p2.y;
    }

// Methods used in making new connection object.
    private void makeHorizontalToHorizontal() {
        segmentList = new ArrayList();
        // xRun is half the horizontal distance, limited to 16..32. If the gap is between 17 and
        // 2*xRun+7, exactly half is used so both stubs meet: startX 0 and endX 40 give xRun 20. A
        // target to the left gives 16.
        int xRun = Math.max(Math.min((endX - startX)/2, 32), 16);
        if (endX-startX > 16 && (endX-startX) < (2 * xRun + 8))
            xRun = (endX - startX) / 2;
        // Correction for an odd distance: startX 0 and endX 41 give xRun 20 and xAdj 1, so both
        // vertical columns sit at x 20 and the middle horizontal has zero length. Java's remainder
        // keeps the sign, so -41 gives -1.
        int xAdj = (endX - startX) % 2;
        int yRun = (endY - startY) / 2;
        // A vertical gap under 32 is taken whole. The route then reaches endY on the first
        // vertical, and the last vertical has zero length, which consolidateSegments may remove
        // later.
        if (Math.abs(yRun) < 16)
            yRun = endY - startY;
        ConnectionSegment seg1 = new ConnectionSegment(this,
            startX, startY, startX + xRun, startY, true);
        segmentList.add(seg1);
        ConnectionSegment seg2 = new ConnectionSegment (this,
            startX + xRun, startY, startX + xRun,
            startY + yRun, false);
        segmentList.add(seg2);
        ConnectionSegment seg3 = new ConnectionSegment(this,
            startX + xRun, startY + yRun, endX - xRun - xAdj,
            startY + yRun, true);
        segmentList.add(seg3);
        ConnectionSegment seg4 = new ConnectionSegment(this,
            endX - xRun - xAdj, startY + yRun, endX - xRun - xAdj, endY, false);
        segmentList.add(seg4);
        ConnectionSegment seg5 = new ConnectionSegment(this,
            endX - xRun - xAdj, endY, endX, endY, true);
        segmentList.add(seg5);
    }//end of makeHorizontalToHorizontal method.

/*
 * Method Name : makeHorizontalToVertical
 * Method Type : PRIVATE
 * Description : This invoked from makeConnectionSegments method based on start
 *               side and end side. When the start side left or right & end side
 *               top or bottom, this method gets invoked.
 *               In this method, the points are calculated and added as segments
 *               in vector with start and end in SegmentList.
 *
 */

    private void makeHorizontalToVertical() {
        segmentList = new ArrayList();
        // Same xRun and yRun rules as makeHorizontalToHorizontal; the last vertical lands directly
        // on the target's x.
        int xRun = Math.max(Math.min((endX - startX) / 2, 32), 16);
        if (endX - startX > 16 && endX - startX < (2 * xRun + 8))
            xRun = (endX - startX) / 2;
        int xAdj = (endX - startX) % 2;
        int yRun = (endY - startY) / 2;
        if (Math.abs(yRun) < 16)
            yRun = (endY - startY);
        ConnectionSegment seg1 = new ConnectionSegment(this,
            startX, startY, startX + xRun, startY, true);
        segmentList.add(seg1);
        ConnectionSegment seg2 = new ConnectionSegment(this, startX + xRun, startY,
            startX + xRun, startY + yRun, false);
        segmentList.add(seg2);
        ConnectionSegment seg3 = new ConnectionSegment(this, startX + xRun,
            startY + yRun, endX, startY + yRun, true);
        segmentList.add(seg3);
        ConnectionSegment seg4 = new ConnectionSegment(this, endX, startY + yRun,
            endX, endY, false);
        segmentList.add(seg4);
    }// end of makeHorizontalToVertical


/*
* Method Name : makeVerticalToHorizontal
* Method Type : PRIVATE
* Description : This method gets invoked when the start side is top or bottom &
*               end side right or left
*/

    private void makeVerticalToHorizontal() {
        segmentList = new ArrayList();
        int xRun = Math.max(Math.min((endX - startX) / 2, 32), 16);
        if (endX - startX > 16 && (endX - startX) < (2 * xRun + 8))
            xRun = (endX - startX) / 2;
        int xAdj = (endX - startX) % 2;
        int yRun = (endY - startY) / 2;
        if (Math.abs(yRun) < 16)
            yRun = endY - startY;
        // Starts vertically from a top or bottom endpoint. It then runs to a column xRun short of
        // the target, by the same rules as makeHorizontalToHorizontal, and ends with a horizontal
        // stub.
        ConnectionSegment seg1 = new ConnectionSegment(this, startX, startY,
            startX, startY + yRun, false);
        segmentList.add(seg1);
        ConnectionSegment seg2 = new ConnectionSegment(this, startX,
            startY + yRun, endX - xRun - xAdj, startY + yRun, true);
        segmentList.add(seg2);
        ConnectionSegment seg3 = new ConnectionSegment(this, endX - xRun - xAdj,
            startY + yRun, endX - xRun - xAdj, endY, false);
        segmentList.add(seg3);
        ConnectionSegment seg4 = new ConnectionSegment(this, endX - xRun - xAdj,
            endY, endX, endY, true);
        segmentList.add(seg4);
    }// end of make vert to horiz method
/*
Method Name : makeVerticalToVertical
Method Type : PRIVATE
Description : This method gets invoked , when both end points are vertical (top or
              bottom ). This method calculates the line pts and add them in vector.
*/
    private void makeVerticalToVertical() {
        segmentList = new ArrayList();
        int xRun = Math.max(Math.min((endX - startX) / 2, 32), 16);
        if (endX - startX > 16 && (endX - startX) < (2 * xRun + 8))
            xRun = (endX - startX) / 2;
        int xAdj = (endX - startX) % 2;
        int yRun = (endY - startY) / 2;
        if (Math.abs(yRun) < 16)
            yRun = endY - startY;
        // Three segments: vertical, horizontal at the middle height, then vertical into the
        // target.
        ConnectionSegment seg1 = new ConnectionSegment(this, startX, startY,
            startX, startY + yRun, false);
        segmentList.add(seg1);
        ConnectionSegment seg2 = new ConnectionSegment(this, startX, startY + yRun,
            endX, startY + yRun, true);
        segmentList.add(seg2);
        ConnectionSegment seg3 = new ConnectionSegment(this, endX, startY + yRun,
            endX, endY, false);
        segmentList.add(seg3);
    }// // end of makeVerticalToVertical

/**
 * Make all segments for a new Connection instance.
 * The layout is chosen from the sides of the source and target endpoints.
*/
    void makeConnectionSegments() {
        // The make methods read startX to endY, so these must be taken from the endpoints first.
        setEPValues();
        boolean startHorizontal, endHorizontal;
        startHorizontal = (sEP.getSide() == EndPoint.LEFT || sEP.getSide() == EndPoint.RIGHT) ? true : false;
        endHorizontal = (tEP.getSide() == EndPoint.LEFT || tEP.getSide() == EndPoint.RIGHT) ? true : false;
        segmentList = new ArrayList();
        if (startHorizontal && endHorizontal) {
            makeHorizontalToHorizontal();
        } else if (startHorizontal && !endHorizontal){
            makeHorizontalToVertical();
        } else if (!startHorizontal && endHorizontal) {
            makeVerticalToHorizontal();
        } else if (!startHorizontal && !endHorizontal) {
            makeVerticalToVertical();
        }
        setDataType(sEP.getDataType());
    }// end of makeConnectionSegments method

    /**
     * Set the vector of short values from the specified coords vector.
     */
    void setCoords(short aCoords[]) {
        if (aCoords == null || aCoords.length == 0)
            return;
        // Stored as a copy, so later changes to the caller's array don't alter it. Null or empty
        // input keeps the old coords.
        coords = aCoords.clone();
    }

    /**
     * Offset all connection segments by the given distances in pixels.
     */
    void offsetConnection(int dx, int dy) {
        // Positions come from the stored coords plus the offset, not from the current segments, so
        // repeated calls with a growing offset during a drag do not add up. coords itself is not
        // changed. It must be non-null and must match segmentList.
        for (int i = 0; i < coords.length / 2 - 1; i++) {
            ((ConnectionSegment)segmentList.get(i)).moveSegment(
                coords[i] + dx, coords[i + coords.length / 2] + dy,
                coords[i + 1] + dx, coords[i + coords.length / 2 + 1] + dy);
        }
        startX = coords[0] + dx;
        startY = coords[coords.length / 2] + dy;
        // Index length - 1 - length/2 is the last x value: for length 6 it is 2.
        endX = coords[coords.length - 1 - coords.length / 2] + dx;
        endY = coords[coords.length - 1] + dy;
    }

    /**
     * Convert the coords short vector into ConnectionSegment objects.
     * The first half of coords holds the start x followed by the end x of
     * each segment; the second half holds the start y followed by the end y
     * of each segment.
     */
    private void rebuildConnectionSegments() {
        segmentList = new ArrayList();
        // Each pair of neighbouring vertices becomes one segment, so there are coords.length/2 - 1
        // segments. A segment whose x values differ is horizontal; equal x values, including a
        // zero-length segment, make it vertical.
        for (int i = 0; i < coords.length / 2 - 1; i++) {
            boolean hv = !(coords[i] == coords[i + 1]);
            ConnectionSegment seg = new ConnectionSegment(this,
                coords[i], coords[i + coords.length / 2],
                coords[i + 1], coords[i + coords.length / 2 + 1], hv);
            segmentList.add(seg);
        }
        setDataType(sEP.getDataType());
    }

    /**
     * Get the first ConnectionSegment in the list of segments which make up
     * the Connection.
     */
    ConnectionSegment getFirstSegment() {
        if (segmentList != null && segmentList.size() > 0) {
            return (ConnectionSegment)segmentList.get(0);
        }
        return null;
    }

    /**
     * Get the next ConnectionSegment in the list of segments which make up
     * the Connection.
     */
    ConnectionSegment getNextSegment(ConnectionSegment seg) {
        int index = segmentList.indexOf(seg);
        // A segment not in the list, or the last one, gives null.
        if (index == -1) return null;
        try {
            return (ConnectionSegment)segmentList.get(index + 1);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Get the previous ConnectionSegment in the list of segments which make up
     * the Connection.
     */
    ConnectionSegment getPrevSegment(ConnectionSegment seg) {
        int index = segmentList.indexOf(seg);
        // indexOf gives -1 for an unknown segment and 0 for the first. Both lead to an invalid
        // index and give null.
        try {
            return (ConnectionSegment)segmentList.get(index - 1);
        } catch (Exception ex) {
            return null;
        }
    }

    /* Store the name and beans of its source and target for connection.*/
    private BaseBean source, target;
    private String sourceEPName, targetEPName;
    private boolean isSelectable;

    /**
     * Rebuilt after reading. Only the beans, names, isSelectable and coords are serialized.
     */
    private transient EndPoint sEP, tEP;  //pair of source and target endpoints.
    private transient BeanBox bb;
    private transient int startX, startY, endX, endY;
    private transient boolean selected;
    private transient List segmentList;  //segments of the orthogonal lines
    private transient int pendingDataType;
}

/*
 * Draws and drags one straight, LINEWIDTH-thick piece of a Connection's route as its own
 * transparent panel. The endpoints live in startX/startY/endX/endY, and setSegmentBounds turns
 * them into the component bounds x1..y2 that painting and the midpoint lookups read. Dragging
 * moves the segment across its own direction and passes the new corner positions to its neighbours
 * through updateEnd/updateStart, which ripple along the chain given by
 * conn.getPrevSegment/getNextSegment. On release, adjustPosition snaps nearly aligned pieces and
 * the connection consolidates its segments. Selection swaps the four shade colors for cyan and
 * keeps the old ones in colorCopy.
 */
package com.ti.msp430.USS.DesignCenter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ConnectionSegment extends JPanel implements Selectable, MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 1L;
	public static final int SIZE = 8;
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int LINEWIDTH = 4;

	/**
	 * Corner codes for drawBend; the same values also index colorCopy, where they serve only as
	 * four slots.
	 */
	public static final int SE = 0;
	public static final int NE = 1;
	public static final int SW = 2;
	public static final int NW = 3;

	private int direction;
	private int dataType;
	private int x1, y1, x2, y2;
	private int startX, startY;
	private int endX, endY;
	private short[] oldCoords;

	// color for bends/lines
	private Color colorWhite;
	private Color colorLtGray;
	private Color colorDkGray;
	private Color colorBlack;
	/**
	 * Holds the four shades while the segment is selected so that setSelected(false) can put them
	 * back; each shade keeps its own slot between saving and restoring (black in SE, dark gray in
	 * NE, light gray in SW, white in NW).
	 */
	private Color[] colorCopy=new Color[4];
	
	private Connection conn;
	private boolean selected;
	private boolean dragged;

	public ConnectionSegment(Connection connection, int srcX, int srcY, int destX, int destY, boolean orient) {
		conn = connection;
		// A true orient makes a horizontal segment; direction must be set before moveSegment,
		// because setSegmentBounds widens the bounds along it.
		direction = orient ? HORIZONTAL : VERTICAL;
		moveSegment(srcX, srcY, destX, destY);
		// Listen to my own mouse events.
		addMouseListener(this);
		addMouseMotionListener(this);
		setDoubleBuffered(true);
		setOpaque(false);

		// set the initial color map to color
		colorCopy[SE] =colorWhite=  Color.white;
		colorCopy[NE] =colorLtGray= Color.lightGray;
		colorCopy[SW] =colorDkGray= new Color(128,128,128);
		colorCopy[NW] =colorBlack= Color.black;
	}

	public boolean getSelected() {
		return selected;
	}

	/**
	 * The early return on no change keeps a second call with true from overwriting the saved
	 * shades in colorCopy with cyan.
	 */
	public void setSelected(boolean on) {
		if (on == selected)
			return;
		if (on) {
			colorCopy[SE]=colorBlack;
			colorCopy[NE]=colorDkGray;
			colorCopy[SW]=colorLtGray;
			colorCopy[NW]=colorWhite;
			colorBlack=Color.cyan;
			colorDkGray=Color.cyan;
			colorLtGray=Color.cyan;
			colorWhite=Color.cyan;
		} else {
			colorBlack=colorCopy[SE];
			colorDkGray=colorCopy[NE];
			colorLtGray=colorCopy[SW];
			colorWhite=colorCopy[NW];
		}
		repaint();
		selected = on;

	}

	public void moveSegment(int srcX, int srcY, int destX, int destY) {
		startX = srcX;
		startY = srcY;
		endX = destX;
		endY = destY;
		setSegmentBounds();
	}

	/**
	 * Bounds span the endpoints along the segment and LINEWIDTH across it, shifted up by half a
	 * width. Example: horizontal (10,20) to (50,20) gives bounds (14,18,36,4), and vertical
	 * (10,20) to (10,60) gives bounds (10,18,4,44).
	 */
	private void setSegmentBounds() {
		x1 = Math.min(startX, endX);
		y1 = Math.min(startY, endY) - (LINEWIDTH/2);
		x2 = Math.max(startX, endX);
		y2 = Math.max(startY, endY) - (LINEWIDTH/2);

		if (direction == VERTICAL) {
			y2 += LINEWIDTH;
			setBounds(x1, y1, LINEWIDTH, y2 - y1);
		} else {
			// A horizontal piece begins LINEWIDTH past its leftmost endpoint, so it does not
			// overlap the strip of a vertical neighbour standing at that x.
			x1 += LINEWIDTH;
			setBounds(x1, y1, x2 - x1, LINEWIDTH);
		}
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public int getEndX() {
		return endX;
	}

	public int getEndY() {
		return endY;
	}

	/**
	 * Signed: the result is negative when the segment runs left or upward from start to end.
	 */
	public int getLength() {
		return (direction == HORIZONTAL) ? (endX - startX) : (endY - startY);
	}

	public int getDirection() {
		return direction;
	}

	public Connection getConnection() {
		return conn;
	}

	/**
	 * Bounds need no update, because setSegmentBounds uses only the min and max of the
	 * coordinates, which a swap leaves unchanged.
	 */
	public void flip() {
		int tp;
		tp = startX;
		startX = endX;
		endX = tp;
		tp = startY;
		startY = endY;
		endY = tp;
	}

	/**
	 * Moves the start, brings the end along so the segment stays straight, then repeats this for
	 * the next segment using the new end; the recursion stops at the segment whose next is null.
	 */
	public void updateStart(int newX, int newY) {
		startX = newX;
		startY = newY;
		if (direction == HORIZONTAL)
			endY = startY;
		else
			endX = startX;
		setSegmentBounds();
		ConnectionSegment next = conn.getNextSegment(this);
		if (next != null)
			next.updateStart(endX, endY);
	}

	/**
	 * Mirror of updateStart that walks backward: the previous segment's end is set to this
	 * segment's new start.
	 */
	public void updateEnd(int newX, int newY) {
		endX = newX;
		endY = newY;
		if (direction == HORIZONTAL)
			startY = endY;
		else
			startX = endX;
		setSegmentBounds();
		ConnectionSegment prev = conn.getPrevSegment(this);
		if (prev != null)
			prev.updateEnd(startX, startY);
	}

	/**
	 * Reads the bounds fields, so the result includes the LINEWIDTH offsets from setSegmentBounds
	 * rather than the raw endpoints.
	 */
	public int getYMidpoint() {
		return (y2 + y1) / 2;
	}

	public int getXMidpoint() {
		return (x2 + x1) / 2;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent event) {
		// While either endpoint is still unset, the connection is still being laid out, so a click
		// adds a vertex instead of selecting.
		if ((conn.getSourceEP() == null) || (conn.getTargetEP() == null)) {
			conn.addVertex();
			return;
		}
		if (!(conn.getParent() instanceof BeanBox))
			return;

		BeanBox bb = (BeanBox) conn.getParent();

		// If connection pending then allow BeanBox to connect two endpoints
		if (bb.isConnectionPending()) {
			bb.mousePressed(event);
			return;
		}

		// Ctrl is passed on to setSelection and skips both the popup and the drag setup.
		boolean ctrlmask = ((event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK);
		bb.setSelection(conn, ctrlmask);

		dragged = false;

		if (!ctrlmask) {
			// For mouse events, isMetaDown is how AWT reports the right mouse button.
			if (event.isMetaDown()) {
				// Right mouse, put up popup menu
				JPopupMenu menu = new ConnectionPopupMenu(bb);
				menu.show(this, event.getX(), event.getY());

			} else {
				// change cursor shape according to orientation
				if (direction == HORIZONTAL)
					setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				else
					setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				oldCoords = conn.readCoords();
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		if ((conn.getSourceEP() == null) || (conn.getTargetEP() == null))
			return;
		if (!(conn.getParent() instanceof BeanBox))
			return;
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		// Only an actual drag triggers snapping and consolidation; a plain click leaves the
		// geometry untouched.
		if (dragged) {
			// adjust newly placed segment position
			adjustPosition();
			conn.consolidateSegments();
			DesignCenter.updateUIItems();
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		dragged = true;
		// Event coordinates are relative to this panel, which moves with each drag step, so the
		// pointer offset minus LINEWIDTH serves directly as the increment.
		drag(e.getX() - LINEWIDTH, e.getY() - LINEWIDTH);
	}

	public void mouseMoved(MouseEvent e) {
		// no dragging, wait for mouse pressed action
		if ((conn.getSourceEP() == null) || (conn.getTargetEP() == null))
			return;

		Container c = conn.getParent();
		if (!(c instanceof BeanBox))
			return;
		BeanBox bb = (BeanBox) c;
		if (bb.isConnectionPending())
			return;
	}

	/**
	 * Moves the segment sideways only: a horizontal segment takes deltaY, a vertical one takes
	 * deltaX, and the other delta is ignored.
	 */
	public void drag(int deltaX, int deltaY) {
		if (!(conn.getParent() instanceof BeanBox))
			return;

		ConnectionSegment next = conn.getNextSegment(this);
		ConnectionSegment prev = conn.getPrevSegment(this);

		// An end segment has no neighbour to stretch, so the start is pulled in by 5 pixels and
		// conn.addStartSegments supplies a segment before it; addEndSegments does the same at the
		// other end.
		if (prev == null) {
			startX += 5;
			prev = conn.addStartSegments(this);
		}
		if (next == null) {
			endX -= 5;
			next = conn.addEndSegments(this);
		}

		if (direction == HORIZONTAL) {
			startY += deltaY;
			endY = startY;
		} else {
			startX += deltaX;
			endX = startX;
		}
		setSegmentBounds();
		// The neighbours are stretched to meet the moved corners, and their updateEnd/updateStart
		// calls ripple further along the chain.
		if (prev != null)
			prev.updateEnd(startX, startY);
		if (next != null)
			next.updateStart(endX, endY);
	}

	// snaps the segment onto the line of the segment two steps away when it is closer than a line width
	private void adjustPosition() {
		ConnectionSegment next, prev;
		int diff1 = 0, diff2 = 0;

		next = conn.getNextSegment(this);
		prev = conn.getPrevSegment(this);
		ConnectionSegment nextnext = conn.getNextSegment(next);
		ConnectionSegment prevprev = conn.getPrevSegment(prev);

		if (direction == HORIZONTAL) {
			if (prevprev != null)
				diff1 = prevprev.getEndY() - startY;
			if (nextnext != null)
				diff2 = nextnext.getStartY() - endY;

			// Example: a horizontal segment at startY 102 whose prevprev ends at y 100 gives diff1
			// -2, which is under LINEWIDTH, so drag(0,-2) lines the two up. Only the first match
			// is applied, and a zero difference means they are already aligned.
			if ((Math.abs(diff1) < LINEWIDTH) && (diff1 != 0)) {
				drag(0, diff1);
				return;
			}
			if ((Math.abs(diff2) < LINEWIDTH) && (diff2 != 0)) {
				drag(0, diff2);
				return;
			}
		} else {
			if (prevprev != null)
				diff1 = prevprev.getEndX() - startX;
			if (nextnext != null)
				diff2 = nextnext.getStartX() - endX;

			if ((Math.abs(diff1) < LINEWIDTH) && (diff1 != 0)) {
				drag(diff1, 0);
				return;
			}
			if ((Math.abs(diff2) < LINEWIDTH) && (diff2 != 0)) {
				drag(diff2, 0);
				return;
			}
		}
	}

	public int getDataType() {
		return dataType;
	}

	/**
	 * Each listed type sets four shades from bright to dark; unlisted types fall back to the same
	 * grays as type 5.
	 */
	public void setDataType(int data) {
		dataType = data;

		// default colors vary based on the data type
		switch (data) {
		case 1:
			// One hue with brightness stepping down 1.0, 0.8, 0.6, 0.3 gives the shades from
			// highlight to shadow.
			colorWhite = Color.getHSBColor(0.55f, 0.8f, 1.0f);
			colorLtGray = Color.getHSBColor(0.55f, 0.8f, 0.8f);
			colorDkGray = Color.getHSBColor(0.55f, 0.8f, 0.6f);
			colorBlack = Color.getHSBColor(0.55f, 0.8f, 0.3f);
			break;
		case 2:
		case 3:
			colorWhite = Color.getHSBColor(0.16f, 0.8f, 1.0f);
			colorLtGray = Color.getHSBColor(0.16f, 0.8f, 0.8f);
			colorDkGray = Color.getHSBColor(0.16f, 0.8f, 0.6f);
			colorBlack = Color.getHSBColor(0.16f, 0.8f, 0.3f);
			break;
		case 4:
			colorWhite = Color.getHSBColor(0.0f, 0.3f, 1.0f);
			colorLtGray = Color.getHSBColor(0.0f, 0.5f, 0.8f);
			colorDkGray = Color.getHSBColor(0.0f, 0.5f, 0.6f);
			colorBlack = Color.getHSBColor(0.0f, 0.5f, 0.3f);
			break;
		case 5:
			colorWhite = Color.white;
			colorLtGray = Color.lightGray;
			colorDkGray = new Color(128,128,128);
			colorBlack = Color.black;
			break;
		case 6:
			colorWhite = Color.white;
			colorLtGray = Color.blue;
			colorDkGray = Color.black;
			colorBlack = Color.black;
			break;
		case 7:
			colorWhite = Color.white;
			colorLtGray = Color.blue;
			colorDkGray = Color.green;
			colorBlack = Color.black;
			break;
		default:
			colorWhite = Color.white;
			colorLtGray = Color.lightGray;
			colorDkGray =  new Color(128,128,128);
			colorBlack = Color.black;
		}
	}

	/*
	 * draws a bend into the 4x4 pixel cell starting at the given vertical offset
	 */

	private void drawBend(Graphics g, int offset, int corner) {
		// Each corner paints a few short lines in the shades so the bend matches the highlight and
		// shadow of the straight parts. paintComponent passes offset 0 for the top cell and the
		// height minus LINEWIDTH for the bottom cell.
		switch (corner) {
		case SE:
			// draw border
			g.setColor(colorLtGray);
			g.drawLine(1, offset + 3, 3, offset + 1);
			g.drawLine(2, offset + 3, 3, offset + 2);
			// draw highlight
			g.setColor(colorWhite);
			g.drawLine(0, offset + 4 - 1, 3, offset);
			// tiny shadow in bottom corner
			g.setColor(colorDkGray);
			g.drawLine(3, offset + 4 - 1, 3, offset + 4 - 1);

			break;
		case NE:
			// draw border
			g.setColor(colorLtGray);
			g.drawLine(2, offset, 3, offset + 1);
			g.drawLine(1, offset, 3, offset + 2);
			// draw highlight
			g.setColor(colorWhite);
			g.drawLine(0, offset, 1, offset + 2 - 1);
			// draw shadow
			g.setColor(colorDkGray);
			g.drawLine(2, offset + 2, 3, offset + 4 - 1);
			// tiny shadow in top corner
			g.drawLine(3, offset, 3, offset);
			break;
		case SW:
			// draw border
			g.setColor(colorLtGray);
			g.drawLine(0, offset + 1, 2, offset + 3);
			g.drawLine(0, offset + 2, 1, offset + 3);
			// draw highlight
			g.setColor(colorWhite);
			g.drawLine(0, offset, 1, offset + 2 - 1);
			// draw shadow
			g.setColor(colorDkGray);
			g.drawLine(2, offset + 2, 3, offset + 4 - 1);
			// tiny shadow in bottom corner
			g.drawLine(0, offset + 4 - 1, 0, offset + 4 - 1);
			break;
		case NW:
			// draw border
			g.setColor(colorLtGray);
			g.drawLine(0, offset, 1, offset);
			g.drawLine(0, offset + 1, 0, offset + 1);
			// draw shadow
			g.setColor(colorBlack);
			g.drawLine(0, offset + 4 - 1, 3, offset);
			g.setColor(colorDkGray);
			g.drawLine(0, offset + 4 - 2, 2, offset);
			break;
		}
	}

	// reversedflag indicates if the direction of the join piece is inverted
	private void drawJoin(Graphics g, boolean reversedflag) {
		// Draws four parallel diagonals across the 4-pixel width. Example: for a height y2-y1 of
		// 6, the white line runs from (0,0) to (3,2) when reversed and from (0,2) to (3,0)
		// otherwise.
		if (reversedflag) {
			g.setColor(colorWhite);
			g.drawLine(0, 0, 3, y2 - y1 - SIZE / 2);
			g.setColor(colorLtGray);
			g.drawLine(0, 1, 3, y2 - y1 + 1 - SIZE / 2);
			g.setColor(colorDkGray);
			g.drawLine(0, 2, 3, y2 - y1 + 2 - SIZE / 2);
			g.setColor(colorBlack);
			g.drawLine(0, 3, 3, y2 - y1 + 3 - SIZE / 2);
		} else {
			g.setColor(colorWhite);
			g.drawLine(0, y2 - y1 - SIZE / 2, 3, 0);
			g.setColor(colorLtGray);
			g.drawLine(0, y2 - y1 + 1 - SIZE / 2, 3, 1);
			g.setColor(colorDkGray);
			g.drawLine(0, y2 - y1 + 2 - SIZE / 2, 3, 2);
			g.setColor(colorBlack);
			g.drawLine(0, y2 - y1 + 3 - SIZE / 2, 3, 3);

		}
	}

	public void paintComponent(Graphics g) {
		ConnectionSegment prev, next;

		next = conn.getNextSegment(this);
		prev = conn.getPrevSegment(this);

		// Rows 0 to 3 are painted white, light gray, dark gray, then black, which gives a raised
		// line lit from the top.
		if (direction == HORIZONTAL) {
			// draw top border
			g.setColor(colorWhite);
			g.drawLine(0, 0, x2 - x1, 0);
			g.setColor(colorLtGray);
			g.drawLine(0, 1, x2 - x1, 1);

			// draw shadow.
			g.setColor(colorDkGray);
			g.drawLine(0, 2, x2 - x1, 2);
			g.setColor(colorBlack);
			g.drawLine(0, 3, x2 - x1, 3);
		} else {
			ConnectionSegment topSeg = null;
			ConnectionSegment botSeg = null;

			int lineTop = 0;
			int lineBot = y2 - y1;
			// check for small height and draw special join instead
			if ((y2 - y1) < SIZE) {
				boolean reverse = false;
				// reverse is true when prev lies right of x1 at a different height, or left of x1
				// at height y1.
				if (prev != null)
					reverse = ((prev.getYMidpoint() != y1) && (prev.getXMidpoint() > x1))
							|| ((prev.getYMidpoint() == y1) && (prev.getXMidpoint() < x1));
				drawJoin(g, reverse);
				return;
			}
			// The neighbour whose midpoint is higher is taken to meet the top end and the other to
			// meet the bottom end; if both compare the same way, next overrides prev.
			if (prev != null) {
				if (prev.getYMidpoint() < getYMidpoint())
					topSeg = prev;
				else
					botSeg = prev;
			}
			if (next != null) {
				if (next.getYMidpoint() < getYMidpoint())
					topSeg = next;
				else
					botSeg = next;
			}
			if (topSeg != null) {
				boolean vertical = (topSeg.getEndX() == topSeg.getStartX());
				// A horizontal neighbour to the right of the top end gets an SE bend and one to
				// the left gets an SW bend, and the straight lines then start 4 pixels down; a
				// vertical neighbour gets no bend.
				if ((topSeg.getXMidpoint() > x1) && !vertical) {
					lineTop = 4;
					drawBend(g, 0, SE);
				}
				if ((topSeg.getXMidpoint() < x1) && !vertical) {
					lineTop = 4;
					drawBend(g, 0, SW);
				}
			}
			if (botSeg != null) {
				boolean vertical = (botSeg.getStartX() == botSeg.getEndX());
				// yb is the top of the last LINEWIDTH-high cell, where the bottom bend is drawn
				// and the straight lines stop.
				int yb = (y2 - y1) - LINEWIDTH;
				if ((botSeg.getXMidpoint() > x1) && !vertical) {
					lineBot = yb;
					drawBend(g, yb, NE);
				}
				if ((botSeg.getXMidpoint() < x1) && !vertical) {
					lineBot = yb;
					drawBend(g, yb, NW);
				}
			}
			// Columns 0 to 3 use the same shade order as the horizontal rows and run from lineTop
			// to lineBot.
			g.setColor(colorWhite);
			g.drawLine(0, lineTop, 0, lineBot);
			g.setColor(colorLtGray);
			g.drawLine(1, lineTop, 1, lineBot);

			// draw shadow.
			g.setColor(colorDkGray);
			g.drawLine(2, lineTop, 2, lineBot);
			g.setColor(colorBlack);
			g.drawLine(3, lineTop, 3, lineBot);
		}
	}

}

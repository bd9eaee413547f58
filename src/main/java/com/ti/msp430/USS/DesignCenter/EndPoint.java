/*
 * EndPoint is a fixed 10x10 panel drawn as a small tab with an arrow on one side of a bean block,
 * built from a FeatureDescriptor whose name and integer "Type" value set its tooltip and colors.
 * Its look depends on three values: ioSide picks the paint routine, connectionPending picks the
 * color scheme, and the connected count picks a short or long tab. Mouse presses are passed to the
 * wrapper's bean box, which drives connection making. getPosition gives the anchor point in the
 * coordinates of the wrapper's parent, or of the bean box if there is none.
 */
package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBean;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.FeatureDescriptor;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This implements a small panel that represents an input or an output from
 * a bean.  It is used in the BeanBox.
 */
public class EndPoint extends JPanel {
	private static final long serialVersionUID = 1L;
	
	public static final int INPUT = 0;
	public static final int OUTPUT = 1;

	public static final int RIGHT = 0;
	public static final int LEFT = 1;
	public static final int BOTTOM = 2;
	public static final int TOP = 3;

	public static final int DEFAULT_WIDTH = 10;
	public static final int DEFAULT_HEIGHT = 10;

	protected String  name;
	protected BaseBean bean;

	protected final int     ioType;		// INPUT or OUTPUT
	/**
	 * One of RIGHT, LEFT, BOTTOM or TOP; it selects both the paint routine and the anchor offset
	 * in getPosition, and any other value paints nothing and anchors at the local origin.
	 */
	protected final int ioSide;

	protected Image img;
	protected FeatureDescriptor fd;
	protected int dataType;

	protected DcBeanWrapper wrapper;

	/**
	 * While true, setColors fills the tab with a color set by the data type and draws a black
	 * arrow; otherwise the tab is gray and the arrow takes the data-type color.
	 */
	protected boolean connectionPending = false;
	/**
	 * Number of attached connections; decConnected never takes it below zero, and any value above
	 * zero lengthens the tab and adds a cross bar.
	 */
	protected int connected;
	
	protected Color colorArrow;
	protected Color colorLight;
	protected Color colorMedium;
	protected Color colorDark;;

	/**
	 * Reused by getPreferredSize, which resets it to 10x10 on every call, so a caller that changes
	 * the returned Dimension only affects it until the next size query.
	 */
	protected Dimension sizeDim;
	
	/**
	 * This is the EndPoint constructor that creates the instance
	 * 
	 * @param bean  The base bean class that we are using 
	 * @param fd The feature descriptor instance
	 * @param wrapper The bean wrapper we are attached to
	 * @param ioType Type of IO this is (I or O)
	 * @param ioSide Side of the block that we are on
	 */
	public EndPoint(BaseBean bean, FeatureDescriptor fd, DcBeanWrapper wrapper, int ioType, int ioSide) {
		super();

		this.wrapper = wrapper;
		this.bean = bean;
		this.fd = fd;
		
		name = fd.getName();
		this.ioType = ioType;
		this.ioSide = ioSide;

		// The unboxing cast needs an Integer under "Type"; a missing value throws
		// NullPointerException and another type throws ClassCastException, which stops
		// construction.
		this.dataType = (Integer)fd.getValue("Type");

		// Without a bean box no listener is added, so the end point ignores the mouse.
		if (this.wrapper.getBeanBox() != null) {
			this.addMouseListener(new MouseAdapter() {
			    public void mousePressed(MouseEvent e) {
			    	// AWT reports a right-button press with the meta modifier set, so a right
			    	// click cancels the pending connection and any other press hands this end
			    	// point to the bean box.
			    	if(e.isMetaDown())		//When Right click is pressed on source
			    		wrapper.getBeanBox().cancelConnection();
			    	else
			    		wrapper.getBeanBox().doEndPoints(EndPoint.this);
			    }			
			    
			    public void mouseEntered(MouseEvent e) {
			    	Point pt = getPosition();
			    	int offsetX = 0;
			    	int offsetY = 0;
			    	switch (ioSide) {
			    	case RIGHT:
			    		offsetX = 4;
			    		break;
			    	case LEFT:
			    		offsetX = -4;
			    		break;
			    	case TOP:
			    		offsetY = 4;
			    		break;
			    	case BOTTOM:
			    		offsetY = -4;
			    		break;
			    	}
			    	@SuppressWarnings("unused")
					MouseEvent fooEvent = new MouseEvent(EndPoint.this, e.getID(), e.getWhen(), e.getModifiers(), 
			    			pt.x + offsetX, pt.y + offsetY, e.getClickCount(), e.isPopupTrigger());
			    }			    
			});
		}

		setColors();
		setToolTip();
	}

	/**
	 * Type 3 gives " (number)", 4 gives " (string)", 5 and 6 give no suffix, and every other value
	 * falls back to " (boolean)"; for example, a descriptor named "Out" with type 4 yields
	 * "<html>Out (string)</html>".
	 */
	private void setToolTip() {
		String ch = " (boolean)";
		if (dataType==3) {
			ch = " (number)";
		} else if (dataType==4) {
			ch = " (string)";
		} else if (dataType==5) {
			ch = "";
		} else if (dataType==6) {
			ch = "";
		} else if (dataType==6) {
			ch = "";
		}
		setToolTipText("<html>"+name+ch+"</html>");
	}
	
	/**
	 * Colors are recomputed before the repaint so the highlight change shows at once.
	 */
	void setActive(boolean active) {
		this.connectionPending = active;
		setColors();
		repaint();
	}
	
	void incConnected() {
		connected++;
		repaint();
	}

	void decConnected() {
		if (connected > 0) {
			connected--;
		}
		repaint();
	}

	void setConnected(int count) {
		connected = count;
		repaint();
	}

	int getConnected() {
		return connected;
	}
	
	FeatureDescriptor getFeatureDescriptor() {
		return fd;
	}

	/**
	 * Repeats the constructor's derivation of name, data type, colors and tooltip from a new
	 * descriptor; the type and side stay unchanged because they are final.
	 */
	void updateFromFeatureDescriptor(FeatureDescriptor f) {
		fd = f;
		name = fd.getName();
		dataType = (Integer)fd.getValue("Type");
		setColors();
		setToolTip();
		repaint();
	}	

	BaseBean getBean() {
		return bean;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public int getType() {
		return ioType;
	}

	public int getSide() {
		return ioSide;
	}
	
	public int getDataType() {
		return dataType;
	}
	
	/**
	 * Pending colors use one hue per type at brightness 1.0, 0.8 and 0.6 for light, medium and
	 * dark; idle colors are fixed grays with a type-hued arrow. A data type outside 1 to 7 matches
	 * no case and leaves the affected fields as they were before the call.
	 */
	void setColors() {
		if (connectionPending) {
			colorArrow = Color.black;
			switch (dataType) {
			case 1:
				colorLight = Color.getHSBColor(0.55f, 0.8f, 1.0f);
				colorMedium = Color.getHSBColor(0.55f, 0.8f, 0.8f);
				colorDark = Color.getHSBColor(0.55f, 0.8f, 0.6f);
				break;
				
			case 2:
				colorLight = Color.getHSBColor(0.16f, 0.8f, 1.0f);
				colorMedium = Color.getHSBColor(0.16f, 0.8f, 0.8f);
				colorDark = Color.getHSBColor(0.16f, 0.8f, 0.6f);
				break;

			case 3:
				colorLight = Color.getHSBColor(0.16f, 0.8f, 1.0f);
				colorMedium = Color.getHSBColor(0.16f, 0.8f, 0.8f);
				colorDark = Color.getHSBColor(0.16f, 0.8f, 0.6f);
				break;
				
			case 4:
				colorLight = Color.getHSBColor(0.0f, 0.3f, 1.0f); 
				colorMedium = Color.getHSBColor(0.0f, 0.5f, 0.8f);
				colorDark = Color.getHSBColor(0.0f, 0.5f, 0.6f);
				break;
				
			case 5:
				colorLight = Color.getHSBColor(0.8f, 1.0f, 1.0f);
				colorMedium = Color.getHSBColor(0.8f, 1.0f, 0.8f);
				colorDark = Color.getHSBColor(0.8f, 1.0f, 0.6f);
				break;
				
			case 6:
				colorLight = Color.getHSBColor(0.7f, 1.0f, 1.0f);
				colorMedium = Color.getHSBColor(0.7f, 1.0f, 0.8f);
				colorDark = Color.getHSBColor(0.7f, 1.0f, 0.6f);
				break;

			case 7:
				colorLight = Color.getHSBColor(0.6f, 1.0f, 1.0f);
				colorMedium = Color.getHSBColor(0.6f, 1.0f, 0.8f);
				colorDark = Color.getHSBColor(0.6f, 1.0f, 0.6f);
				break;
			}

		} else {
			colorLight = new Color(224, 224, 224); 
			colorMedium = new Color(192, 192, 192);
			colorDark = new Color(128, 128, 128);
			switch (dataType) {
			case 1:
				colorArrow = Color.getHSBColor(0.6f, 1.0f, 1.0f);
				break;
				
			case 2:
				colorArrow = Color.getHSBColor(0.16f, 1.0f, 1.0f);
				break;

			case 3:
				colorArrow = Color.getHSBColor(0.16f, 1.0f, 1.0f);
				break;
				
			case 4:
				colorArrow = Color.getHSBColor(0.0f, 1.0f, 0.9f);
				break;
				
			case 5:
				colorArrow = Color.getHSBColor(0.8f, 1.0f, 0.9f);
				break;
				
			case 6:
				colorArrow = Color.getHSBColor(0.7f, 1.0f, 0.9f);
				break;

			case 7:
				colorArrow = Color.getHSBColor(0.6f, 1.0f, 0.9f);
				break;
			}
		}
	}
	
	/**
	 * Tab length l is 8 when connected and 4 otherwise; the outline always starts at x=9 and
	 * closes at x=8-l, so an unconnected tab shifts its fill right by 5 to stay against the block
	 * edge (l=4 fills from x=5, outline closes at x=4).
	 */
	private void paintLeft(Graphics g) {
		int l = (connected>0) ? 8 : 4;
		int xo = 0;
		if (connected==0) {
			xo = 5;
		}
		
		g.setColor(colorLight);
		g.fillRect(xo+0, 1, l+2, 2);
		g.setColor(colorMedium);
		g.fillRect(xo+0, 3, l+2, 3);
		g.setColor(colorDark);
		g.fillRect(xo+0, 6, l+2, 2);

		g.setColor(Color.black);
		g.drawLine(9, 0, 9-l, 0);
		g.drawLine(8-l, 1, 8-l, 7);
		g.drawLine(9-l, 8, 9, 8);
		if (connected>0) {
			g.drawLine(4, 1, 4, 7);
		}

		g.setColor(colorArrow);
		g.drawLine(6, 2, 6, 6);
		g.drawLine(7, 3, 7, 5);
		g.drawLine(8, 4, 8, 4);
	}
	
	/**
	 * This tab grows rightward from x=0, so no offset is needed; the outline closes at x=l+1, that
	 * is 5 unconnected or 9 connected.
	 */
	private void paintRight(Graphics g) {
		int l = (connected>0) ? 8 : 4;
		int xo = 0;
		
		g.setColor(colorLight);
		g.fillRect(xo+0, 1, l+2, 2);
		g.setColor(colorMedium);
		g.fillRect(xo+0, 3, l+2, 3);
		g.setColor(colorDark);
		g.fillRect(xo+0, 6, l+2, 2);

		g.setColor(Color.black);
		g.drawLine(0, 0, l, 0);
		g.drawLine(l+1, 1, l+1, 7);
		g.drawLine(l, 8, 0, 8);
		if (connected>0) {
			g.drawLine(5, 1, 5, 7);
		}

		g.setColor(colorArrow);
		g.drawLine(1, 2, 1, 6);
		g.drawLine(2, 3, 2, 5);
		g.drawLine(3, 4, 3, 4);
	}
	
	/**
	 * Vertical form of paintLeft: the outline starts at y=9 and closes at y=8-l, and an
	 * unconnected tab shifts its fill down by 5.
	 */
	private void paintTop(Graphics g) {
		int l = (connected>0) ? 8 : 4;
		int yo = 0;
		if (connected==0) {
			yo = 5;
		}
		
		g.setColor(colorLight);
		g.fillRect(1, yo+0, 2, l+2);
		g.setColor(colorMedium);
		g.fillRect(3, yo+0, 3, l+2);
		g.setColor(colorDark);
		g.fillRect(6, yo+0, 2, l+2);

		g.setColor(Color.black);
		g.drawLine(0, 9, 0, 9-l);
		g.drawLine(1, 8-l, 7, 8-l);
		g.drawLine(8, 9-l, 8, 9);
		if (connected>0) {
			g.drawLine(1, 4, 7, 4);
		}

		g.setColor(colorArrow);
		g.drawLine(2, 6, 6, 6);
		g.drawLine(3, 7, 5, 7);
		g.drawLine(4, 8, 4, 8);
	}
	
	/**
	 * Vertical form of paintRight: the tab grows down from y=0 and the outline closes at y=l+1.
	 */
	private void paintBottom(Graphics g) {
		int l = (connected>0) ? 8 : 4;
		int yo = 0;
		
		g.setColor(colorLight);
		g.fillRect(1, yo+0, 2, l+2);
		g.setColor(colorMedium);
		g.fillRect(3, yo+0, 3, l+2);
		g.setColor(colorDark);
		g.fillRect(6, yo+0, 2, l+2);

		g.setColor(Color.black);
		g.drawLine(0, 0, 0, l);
		g.drawLine(1, l+1, 7, l+1);
		g.drawLine(8, l, 8, 0);
		if (connected>0) {
			g.drawLine(1, 5, 7, 5);
		}

		g.setColor(colorArrow);
		g.drawLine(2, 1, 6, 1);
		g.drawLine(3, 2, 5, 2);
		g.drawLine(4, 3, 4, 3);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		switch (ioSide) {
		case RIGHT:
			paintRight(g);
			break;

		case LEFT:
			paintLeft(g);
			break;

		case TOP:
			paintTop(g);
			break;

		case BOTTOM:
			paintBottom(g);
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		if (sizeDim == null) {
			sizeDim = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		} else {
			sizeDim.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		}

		return sizeDim;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getMaximumSize()
	 */
	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getMinimumSize()
	 */
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	
	/**
	 * Returns the connection point of this end point in the coordinates of
	 * the wrapper's parent, or of the bean box if there is no parent.
	 */
	public Point getPosition() {
		// With the 10x10 size the local anchor is (6,5) for RIGHT, (0,5) for LEFT, (5,6) for
		// BOTTOM and (5,0) for TOP.
		Dimension dim = getPreferredSize();
		int xo = 0;
		int yo = 0;
		
		switch (ioSide) {
		case RIGHT:
			xo = dim.width - 4;
			yo = dim.height / 2;
			break;
			
		case LEFT:
			yo = dim.height / 2;
			break;
			
		case BOTTOM:
			yo = dim.height - 4;
			xo = dim.width / 2;
			break;

		case TOP:
			xo = dim.width / 2;
			break;
		}
		
		// The point is converted into the space where connection lines are drawn, so callers get
		// matching coordinates for both ends of a link.
		Container parent = wrapper.getParent();
		if (parent == null) {
			parent = wrapper.getBeanBox();
		}

		return SwingUtilities.convertPoint(this, xo, yo, parent);
	}
	
} // End EndPoint.java

package com.ti.msp430.USS.DesignCenter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * This is a custom version on the JDestkopPane to meet the needs of the
 * Design Center (DesignCenter).  It allows for the addition of building blocks.
 * 
 * It implements a custom Desktop manager to support scrolling operations.  It
 * also allows the frames to be positioned in the upper-left corner beside the 
 * most recent frame.  Finally it can do the common Windows style operations of
 * Cascade, Column Tieling/Packing, and Row Tiling/Packing.
 */
public class DcDesktopPane extends JDesktopPane {
	/**
	 * Both offsets are in pixels: FRAME_OFFSET is the diagonal step used by cascadeFrames, and
	 * MIN_OFFSET is the gap left between packed frames.
	 */
	static final long serialVersionUID = 1L;
	private static int FRAME_OFFSET = 20;
	private static int MIN_OFFSET = 2;
	private CdcDesktopManager manager;
	private Image backImage = null;;

	/**
	 * This gets the desktop manager class initialized
	 */	
    public  DcDesktopPane(){
    	super();
        manager = new CdcDesktopManager(this);
        setDesktopManager(manager);
        setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
    }

    /**
     * Loads the background image from a class path resource.
     */
    public void setBackgroundImage(String backfile) throws Exception {
    	// The path is resolved by Class.getResource, so it is relative to this class's package
    	// unless it begins with "/".
    	backImage = (new ImageIcon(getClass().getResource(backfile))).getImage();
    }

    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
	public void paintComponent(Graphics g) {
    	// With an image set, the default background is not painted; the image is stretched over
    	// the whole pane.
    	if (backImage == null) {
    		super.paintComponent(g);
    	} else {
    		Graphics2D g2d = (Graphics2D)g;
    		g2d.drawImage(backImage, 0, 0, getWidth(), getHeight(), null);
    	}
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#setBounds(int, int, int, int)
     */
    @Override
	public void setBounds(int x,int y, int width, int height)    
	{    
		super.setBounds(x,y,width,height);    
		checkDesktopSize();    
	} 

    /**
     * Adds the frame to the right of the first existing frame, shows and
     * selects it, and optionally maximizes it.
     */
    public Component add(JInternalFrame frame, boolean maximum) {
    	// The frames are read before super.add so the new frame is not counted. It is placed right
    	// of the first returned frame, e.g. a frame at x=10 with width 200 puts the new one at
    	// x=212 and the same y.
    	JInternalFrame[] frames = getAllFrames();
    	Point p = new Point(0, 0);

    	Component c = super.add(frame);
    	checkDesktopSize();

    	if (frames.length > 0) {
	    	Rectangle r = frames[0].getBounds(); 
	    	p.x = r.x + r.width + MIN_OFFSET;
	    	p.y = r.y;
    	} else {
    		p = new Point(0, 0);
    	}
    	frame.setLocation(p.x, p.y);
    	moveToFront(frame);
    	frame.setVisible(true);
    	
    	// A vetoed maximize is only logged, and the frame is still selected below.
    	try {
			frame.setMaximum(maximum);
		} catch (PropertyVetoException e) {
			Logger.getLogger(DesignCenter.class.getName()).log(Level.SEVERE, null, e);
		}
    	
    	// If selection is vetoed, the frame is sent behind the others rather than left on top.
    	try {
    		frame.setSelected(true);
    	} catch (java.beans.PropertyVetoException e) {
    		frame.toBack(); 
    	}
    	
    	checkDesktopSize();

    	return c;
    	
    }

    /* (non-Javadoc)
     * @see java.awt.Container#remove(java.awt.Component)
     */
    @Override
	public void remove(Component c) {
        super.remove(c);
        checkDesktopSize();
    }

    /**
     * The key is title + '\0' + index, so frames with the same title do not overwrite each other.
     * Such frames sort by index as text, so index 10 comes before 2.
     */
    private TreeMap<String, JInternalFrame> sortFramesByTitle() {
    	TreeMap<String, JInternalFrame> frameMap = new TreeMap<String, JInternalFrame>();    	
    	JInternalFrame[] frames = getAllFrames();
    	for (int i = 0; i < frames.length; i++) {
    		frameMap.put(frames[i].getTitle() + '\0' + i, frames[i]);
    	}
    	return frameMap;
    }	
    
    public void cascadeFrames() {
    	int x = 0;
    	int y = 0;

    	manager.setNormalSize();
    	
    	TreeMap<String, JInternalFrame> frameMap = sortFramesByTitle();
    	for (Entry<String, JInternalFrame> e: frameMap.entrySet()) {
    		JInternalFrame frame = e.getValue();
    		frame.setLocation(x, y);
    		x += FRAME_OFFSET;
    		y += FRAME_OFFSET;
    	}

    	checkDesktopSize();
    }	

    public void columnTileFrames() {
    	manager.setNormalSize();

    	JInternalFrame[] frames = getAllFrames();
    	int rows = frames.length;
    	// Math.max avoids dividing by zero when there are no frames. Only positions change, e.g. a
    	// 600 pixel high pane with 3 frames puts them at y=0, 200 and 400.
    	int h = getBounds().height / Math.max(rows, 1);
    	int y = 0;

    	TreeMap<String, JInternalFrame> frameMap = sortFramesByTitle();
    	for (Entry<String, JInternalFrame> e: frameMap.entrySet()) {
    		JInternalFrame frame = e.getValue();
    		frame.setLocation(0, y);
    		y += h;
    	}

    	checkDesktopSize();
    }	

    public void columnPackFrames() {
    	manager.setNormalSize();

    	int y = 0;

    	TreeMap<String, JInternalFrame> frameMap = sortFramesByTitle();
    	for (Entry<String, JInternalFrame> e: frameMap.entrySet()) {
    		JInternalFrame frame = e.getValue();
    		frame.setLocation(0, y);
    		y += MIN_OFFSET + frame.getBounds().height;
    	}

    	checkDesktopSize();
    }	

    public void rowTileFrames() {
    	manager.setNormalSize();

    	JInternalFrame[] frames = getAllFrames();
    	int columns = frames.length;
    	// Same as columnTileFrames, but the width is split along x.
    	int w = getBounds().width / Math.max(columns, 1);
    	int x = 0;

    	TreeMap<String, JInternalFrame> frameMap = sortFramesByTitle();
    	for (Entry<String, JInternalFrame> e: frameMap.entrySet()) {
    		JInternalFrame frame = e.getValue();
    		frame.setLocation(x, 0);
    		x += w;
    	}

    	checkDesktopSize();
    }	

    public void rowPackFrames() {
    	manager.setNormalSize();

    	int x = 0;

    	TreeMap<String, JInternalFrame> frameMap = sortFramesByTitle();
    	for (Entry<String, JInternalFrame> e: frameMap.entrySet()) {
    		JInternalFrame frame = e.getValue();
    		frame.setLocation(x, 0);
    		x += MIN_OFFSET + frame.getBounds().width;
    	}

    	checkDesktopSize();
    }	

    /**
     * Packs the frames into a grid with about sqrt(n) frames per row.
     */
    public void gridPackFrames() {
    	manager.setNormalSize();

    	TreeMap<String, JInternalFrame> frameMap = sortFramesByTitle();
    	
    	// This is floor(sqrt(n)), e.g. 10 frames give 3 per row and 4 rows. With 0 frames it is 0,
    	// but the loop then does not run.
    	int perRow = (int)Math.sqrt(frameMap.size());

    	int curFrameCol = 1;
    	int curFrameRow = 1;
    	int x = 0;
    	int y = 0;
    	int rowHeight = 0;
    	for (Iterator<Entry<String, JInternalFrame>> i = frameMap.entrySet().iterator(); i.hasNext(); ) {
			JInternalFrame frame = i.next().getValue();
			frame.setLocation(x,y);
			x += MIN_OFFSET + frame.getBounds().width;
			// Each row advances by its tallest frame, so frames of mixed height do not overlap.
			rowHeight = Math.max(rowHeight, frame.getBounds().height);
			if (curFrameCol == perRow) {
				y += rowHeight + MIN_OFFSET;
				x = 0;
				curFrameCol = 1;
				rowHeight = 0;
			} else {
				curFrameCol++;
			} 			
		}   	

    	checkDesktopSize();
    }	

    /**
     * Sets the minimum, maximum and preferred size to the same value.
     */
    public void setAllSize(Dimension size) {
        setMinimumSize(size);
        setMaximumSize(size);
        setPreferredSize(size);
    }

    public void setAllSize(int x, int y) {
        setAllSize(new Dimension(x, y));
    }

    /**
     * The manager is only asked to resize once the pane is in a container and visible.
     */
    private void checkDesktopSize()    {    
    	if (getParent() != null && isVisible()) {
    		manager.resizeDesktop();
    	}    
    } 
} // End DcDesktopPane.java

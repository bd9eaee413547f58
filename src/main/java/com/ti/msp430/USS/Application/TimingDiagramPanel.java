package com.ti.msp430.USS.Application;

import com.ti.msp430.USS.HidEvents.USSHidInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Draws the up-stream (channel 0) and down-stream (channel 1) pulse trains and two drag handles:
 * one sets the pulse count, the other sets the up-stream to down-stream gap. Spinner changes
 * arrive through stateChanged.
 */
public class TimingDiagramPanel extends JPanel implements ChangeListener,  MouseListener, MouseMotionListener {
	private int xSize;        // Horizontal dimension of drawable area
    private int ySize;        // Vertical dimension of drawable area
    private int numPulses;
    private int minPulses; 
    private int maxPulses;
    private int upsDNSGap;  					// gap from up-stream to down-stream pulses
    private int maxUPSDNSGap;
    private int minUPSDNSGap;
    private int dnsUPSGap; 					// gap from down-stream to up-stream pulses
    private int upsAreaLeft; 
    private int upsAreaRight;
    private int upsAreaTop;
    private int upsAreaBottom;
    private int upsAreaGapLeft;				// just for the ups to dns gap drag. 
    private int upsAreaGapRight;
    private int upsAreaGapTop;
    private int upsAreaGapBottom;
    private int pulseYTopBaseline;
    private int pulseYBotBaseline;
    private int pulseHeight; 
    private int clickableRectangleWidth;
    private JPanel background;
    private boolean dragPaintingUPS = false;
    private boolean dragPaintingUPSGap = false;
    int currentMouseX;						// current x value of mouse pointer
    int totalUPSActiveWidth;   // width of rectangle which will hold up-stream pulse box
    int UPSEndPoint;		   			// sort of an endpoint for the up-stream pulses
    int upsPulseWidth;					// width of up-stream Pulse. 
    int paintFrequencyCounter;
    int savedEndOfUPSRect;				// for use during drawing of UPS graphics
    int savedEndOfUPSGapRect;				// for drawing UPS to DNS gap
    int channel2Offset;
    int startGraphOffset;
    float upsDNSGaptoPixelRatio;
    String upsGapText;
    String dnsGapText;
    
	public TimingDiagramPanel(Dimension size ) {
		// initialize variables 
		startGraphOffset				= 110; 
		upsDNSGaptoPixelRatio			= 15f; 
		numPulses                  		= 40; 
		upsDNSGap                  		= 3000; 
		dnsUPSGap                  		= 3000; 
		pulseYTopBaseline          		= 100; 
		pulseYBotBaseline          		= 195; 
		channel2Offset             		= 250; 
		pulseHeight                		= 50; 
		minPulses                  		= 10; 
		maxPulses                  		= 60; 
		clickableRectangleWidth    		= 20; 
		upsAreaBottom              		= 0;
		upsAreaTop                 	 	= 0; 
		upsAreaRight               	 	= 0; 
		upsAreaLeft 					= 0; 
		upsAreaGapBottom                = 0;
		upsAreaGapTop                   = 0;
		upsAreaGapRight                 = 0;
		upsAreaGapLeft					= 0;

		xSize 							= size.width; 	
		ySize 							= size.height; 
		dragPaintingUPS 				= false; 		// capture mouse pressed drags. 
		dragPaintingUPSGap              = false;
		upsPulseWidth 					= 6;			// width of up-stream Pulse.
		totalUPSActiveWidth             = upsPulseWidth * maxPulses;
		
		// The two totalUPSActiveWidth terms cancel, so this is round(0.97 * xSize). For example,
		// an xSize of 800 gives 776. Excitation pulses end here and the channel lines stop here.
		UPSEndPoint = totalUPSActiveWidth + (int)Math.round((xSize*(.97) - totalUPSActiveWidth ));    // this is an endpoint for the up-stream pulses.   
		// set string text for up-to-down and down-to-up.
		dnsGapText = " ms DNS to UPS gap";
		upsGapText = " ms UPS to DNS gap";
		background = new JPanel();
		background.setSize(new Dimension(xSize,ySize));
		background.setPreferredSize(new Dimension(xSize,ySize));
		// set background color to dark gray. 
		background.setBackground(Color.darkGray);
		
		// Mouse events come from the child background panel, so the coordinates are in that
		// panel's space.
		background.addMouseMotionListener(this);
		background.addMouseListener(this);
		this.add(background);
		
		this.setVisible(true);
	}
	public void stateChanged(ChangeEvent arg0) {
		int cmdID;
		int value;
		// The source must be a JSpinner, and a non-Float value must be an Integer, or the casts
		// throw.
		JSpinner c =(JSpinner)arg0.getSource();
		cmdID = Application.appinstance().getConfigPanel().getCmdID(c);
		
		// Convert the JSpinner's object value to the appropriate return type since Floats need to be
		// converted to an int if that is what the caller is requesting.
		if ( c.getValue() instanceof Float )
			value = Math.round(((Float)c.getValue()).floatValue());
		else
			value = (Integer)c.getValue();

			// An unrecognised cmdID leaves every field unchanged, but the panel is still
			// repainted.
			switch ( cmdID ) {
				case USSHidInterface.CMD_NUM_PULSES:	// number of pulses
					numPulses = value;
					break;
				case USSHidInterface.CMD_GAP_UPS_DOWN:	// UPS to DNS gap
					upsDNSGap =  value;
					break;
				case USSHidInterface.CMD_GAP_UPS_UPS:	// DNS to UPS gap
					dnsUPSGap = value;
					break;
			}
			// Repaint the graphics
			repaint();
			// repaint() only schedules painting, so upsAreaRight still holds the last painted
			// handle edge here.
			savedEndOfUPSRect = upsAreaRight;
	}
	
	   /**
     * synchronized painting of this control.
     * 
	 * @param g is the graphics object for the panel
     */
    synchronized public void paint( Graphics g ) {
        // super.paint paints the background child first, so everything drawn afterwards lands on
        // top of it.
        super.paint(g);
        Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(Color.WHITE);

        // Paint the static channel 0 and channel 1 labels and the horizontal and veritcal lines
        drawChannelGraphics(g2d);

        // paint the pulses, lines of pulses and the excitation label
        drawPulses(g2d);
    }
    /**
     *  this will draw a single pulse on graphics area
     *  
     * @param g2  is the graphics object for the control
     * @param x
     * @param y
     * @param width
     * @param height
     */
  	 synchronized public void drawPulse(  Graphics2D g2, int x, int y, int width, int height ) 
  	 {
  		// The pulse is low for the first half width, rises by height (y decreases upward), stays
  		// high, then falls at x + width. A width of 6 gives 3 px low and 3 px high.
  		g2.drawLine(x,y,x + width/2,y );
  		g2.drawLine( x + width/2,y, x + width/2,y - height ); 
  		g2.drawLine( x + width/2,y - height,x + width,y - height );
  		g2.drawLine( x + width,y - height, x + width, y );
  	}
  	 synchronized public void drawChannel0Remainder(Graphics2D g2, int x) {
  		// The baseline runs up to the excitation block, which starts 5 pulse widths before
  		// UPSEndPoint.
  		g2.drawLine(x, pulseYTopBaseline, UPSEndPoint-upsPulseWidth*5 , pulseYTopBaseline);
  		// up-stream + exciation
  		if ( numPulses <= 9 )
  		g2.drawLine(UPSEndPoint-upsPulseWidth*5 + (numPulses/2)*(upsPulseWidth),
  					pulseYTopBaseline, 
  					UPSEndPoint, 
  					pulseYTopBaseline);
  	}
  	
  	synchronized public void drawChannel1Remainder(Graphics2D g2, int x) {
    	// draw up-steam remainder if not > ~ amount of pulses to paint
  		g2.drawLine(startGraphOffset, pulseYBotBaseline, x, pulseYBotBaseline);
  		// The trailing line is drawn only when the shifted channel 1 train ends before
  		// UPSEndPoint.
  		if ( x +(numPulses/2)*(upsPulseWidth) < UPSEndPoint)
  			g2.drawLine( x +(numPulses/2)*(upsPulseWidth),
			 pulseYBotBaseline , 
			 UPSEndPoint
			 , pulseYBotBaseline);
  	}
    
    /**
     * Draws one arrow at 1/8 and one at 8/9 of height. The tip sits 10 px from x: to the left when
     * rightArrow is true, to the right when it is false.
     */
    synchronized public void drawArrows(   Graphics2D g2,int x, int y, int height, boolean rightArrow ) {
    	int direction = 1;
    	if ( rightArrow == false )
    		direction = -1;
    	g2.drawLine( x - direction * 10, y +  height / 8, x, y + height / 8);
    	g2.drawLine( x - direction * 10, y + height / 8, x - direction * 7,y + height / 8 - 3);
    	g2.drawLine( x - direction * 10, y + height / 8, x - direction * 7,y + height / 8 + 3);
    	g2.drawLine( x - direction * 10, y + height * 8 / 9, x, y + height * 8 / 9);
    	g2.drawLine( x - direction * 10, y + height * 8 / 9, x - direction * 7,y + height * 8 / 9 - 3); 
    	g2.drawLine( x - direction * 10, y + height * 8 / 9, x - direction * 7,y + height * 8 / 9 + 3);
    }
    
    /**
     *  This method paints the lables for channels 0 and 1.  It also draws the rows and columns 
     *  which delinate the time of sync-pulses.
     *  
     * @param graphics  is the graphics object for the control
     */
  	 synchronized public void drawChannelGraphics( Graphics2D graphics) 
  	 {
        // font for channels 0 and 1 labels. 
  		Font boldFont = new Font("SansSerif", Font.BOLD, 15);

        // Paint channel labels and horizontal and vertical lines
        Graphics2D g2 = (Graphics2D)graphics.create();
        
        // set color and paint channel 0 and 1 labels
        g2.setColor(Color.WHITE);
        g2.setFont(boldFont);
        g2.drawString("Channel 0", 12, 70);
        g2.drawString("Channel 1", 12, 160);
  		
        // Draw the horizontal and veritcal lines which reference the times of pulses. 
        g2.setColor(Color.LIGHT_GRAY);
        // This separator at y=110 and the vertical line at x=95 are fixed pixel positions that do
        // not scale with xSize or ySize.
        g2.fillRect(5, 110, xSize+1, 2);
        g2.drawLine( 95, 5, 95, ySize + 4);
        g2.dispose();
    }
  	
    /**
     *  Draw the "XX Excitation Pulses" label
     *  
     * @param g2 is the graphics object for the control
     * @param numPulses is the number of pulses to show
     */
  	 synchronized public void drawNumberPulsesLabel( Graphics2D g2, int numPulses )  {
        
        // A copy is made so the font change does not carry over to the caller's graphics.
        g2 = (Graphics2D)g2.create();
        g2.setFont(new Font("SansSerif", Font.PLAIN , 13));
        
        // Tell the User how many pulses they can get
        g2.drawString("" + numPulses + " Excitation Pulses", startGraphOffset + 20, 23);
        g2.dispose();
        
    }
  	 
     /**
      * Draws a bracket from x down and across to gapEndX with the gap label, then the draggable
      * gap handle centred on gapEndX.
      */
     synchronized public void drawUPSGap( Graphics2D g2, int x, int gapEndX ) {
    	 Graphics2D g1 = (Graphics2D)g2.create();

    	 // set the color of the channel for SYNCUPS. 
    	 Color channelColor = new Color(0, 200, 0);
    	 g1.setColor(channelColor);
    	 // draw colored rectangle filling UPS paint area
    	 g1.drawLine(x,pulseYTopBaseline ,  
    			     x, pulseYBotBaseline - pulseHeight - 25);
    	 g1.drawLine(x,pulseYBotBaseline -  pulseHeight - 25 ,
    			     gapEndX, pulseYBotBaseline - pulseHeight - 25 );	
    	 channelColor = new Color(0,200,0,90);
    	 g1.setColor(channelColor);
    	 g1.drawLine(gapEndX,pulseYBotBaseline -  pulseHeight - 25 ,
    			 gapEndX, pulseYBotBaseline - pulseHeight );	

    	 g1.setColor(new Color(0,200,0));
    	 g1.setFont(new Font("SansSerif", Font.PLAIN , 13));
    	 g1.drawString(""+upsDNSGap + upsGapText, x+18 , pulseYBotBaseline -  pulseHeight-10 );

    	 // do rectangle area for active drag display for UPS to DNS gap
    	 channelColor = new Color(0, 200, 0, 70);
    	 Color oldColor = g2.getColor();
    	 g2.setColor(channelColor);

    	 if (dragPaintingUPSGap) {
    		 // While dragging, the handle stretches to include the mouse. Its left edge is clamped
    		 // to the zero-gap position, channel2Offset + startGraphOffset (360 by default).
    		 upsAreaGapLeft = Math.min(gapEndX- clickableRectangleWidth/2,currentMouseX);    // paint area left side coordinate
    		 upsAreaGapLeft = Math.max( upsAreaGapLeft, channel2Offset + startGraphOffset);
    		 upsAreaGapRight = Math.max(gapEndX - clickableRectangleWidth/2 + clickableRectangleWidth,currentMouseX);    // paint area right side coordinate
    		 // The right limit is the maximum gap in pixels plus half a handle. A maxUPSDNSGap of
    		 // 3000 at ratio 15 gives 360 + 200 + 10 = 570.
    		 upsAreaGapRight = Math.min( upsAreaGapRight, channel2Offset + startGraphOffset + Math.round(maxUPSDNSGap / upsDNSGaptoPixelRatio) + clickableRectangleWidth/2);
    	 }
    	 else {  //do rectangle area for non dragging mode
    		 upsAreaGapLeft = gapEndX - clickableRectangleWidth/2;    // paint area left side coordinate
    		 upsAreaGapRight = gapEndX - clickableRectangleWidth/2 + clickableRectangleWidth;    // paint area right side coordinate
    	 }

    	 upsAreaGapTop = pulseYBotBaseline - pulseHeight -13;                             // paint area top coordinate
    	 // This simplifies to pulseYBotBaseline + 9. With the defaults the handle spans y 132 to
    	 // 204.
    	 upsAreaGapBottom =  pulseYBotBaseline - pulseHeight - 7 + pulseHeight + 16;  // paint area bottom coordinate

    	 g2.fill3DRect(upsAreaGapLeft,
    			 upsAreaGapTop,
    			 upsAreaGapRight - upsAreaGapLeft,
    			 upsAreaGapBottom - upsAreaGapTop,false);

    	 // only paint left arrow if gap greater than the minimum  
    	 if ( upsDNSGap > minUPSDNSGap) {
    		 drawArrows(g2, upsAreaGapLeft, upsAreaGapTop- 5, pulseHeight + 33, true );
    	 }

    	 // only paint right arrow if gap is in range. 
    	 if (  upsDNSGap < maxUPSDNSGap   ) {
    		 drawArrows(g2, upsAreaGapRight, upsAreaGapTop- 5, pulseHeight + 33, false );
    	 }
    	 // restore stored color. 
    	 g2.setColor(oldColor);
    	 // Each paint during a gap drag advances the gap by at most one step, so the value moves
    	 // only as repaints happen.
    	 upsDNSGap = getUPSDNSGap();
    	 g1.dispose();
    	 
     }
     
  	 synchronized public void drawDNSGap( Graphics2D g2 , int x  ) 
  	 {
        g2 = (Graphics2D)g2.create();

  		// set the color of the channel for SYNCUPS. 
        Color channelColor = new Color(255,128,0);
        Color fillColor = new Color(255,128,0,90);
        g2.setColor(channelColor);
        g2.setFont(new Font("SansSerif", Font.PLAIN , 13));
        g2.drawString(""+dnsUPSGap  + dnsGapText, x+ 100 + (numPulses/2)*(upsPulseWidth) ,
        		   pulseYTopBaseline -  pulseHeight - 2 );

        // draw a DNS to UPS gap. 
        g2.drawLine(x,pulseYTopBaseline -  pulseHeight , x,
        		   pulseYTopBaseline -  pulseHeight - 18);
        g2.setColor(channelColor);
        g2.drawLine(x,pulseYTopBaseline -  pulseHeight - 18 ,UPSEndPoint-upsPulseWidth*5 + 3 , pulseYTopBaseline - pulseHeight - 18);
        g2.drawLine(UPSEndPoint-upsPulseWidth*5 + 3 , pulseYTopBaseline - pulseHeight -18,UPSEndPoint-upsPulseWidth*5 + 3 , pulseYTopBaseline -  pulseHeight);
        g2.dispose();
 	 
  	 } // end DNSUPSGap drawing method. 
  	 /**
     * Paint the pulses for Up-stream and down stream on respective Channels
     * In this method the Up stream pulses are drawn at regular interval, down 
     * stream pulses are drawn from same starting location but offset in x to 
     * contol time diff UPS -- DNS .
     * 
     * This also paints the excitation pulses which are the last few pulses in 
     * upstream line representing pulses just before going in receive mode. 
     * @param g  is the graphics object for the control
     */
  	 synchronized public void drawPulses(  Graphics2D g ) 
  	 {
  		 Graphics2D g2d = (Graphics2D)g.create();
  		 // set the color for the pulses to white 
  		 g.setColor(Color.WHITE);
  		 // will control the paint offset of the UPS pulse group to adjust pulses paint along x. 

  		 int xCounter  = startGraphOffset;
  		 // Each channel draws numPulses/2 pulses, with odd counts rounded down. For example, 40
  		 // pulses of width 6 span 120 px.
  		 for ( int ii = 0; ii < numPulses/2  ; ++ii ) {
  			 // draw the upstream pulse group
  			 drawPulse(g, xCounter , pulseYTopBaseline, upsPulseWidth, pulseHeight );
  			 // Channel 1 is shifted by channel2Offset plus the gap in pixels. A gap of 3000 at
  			 // ratio 15 adds 200 px, so the train starts at 110 + 250 + 200 = 560.
  			 drawPulse(g,
  					 xCounter + channel2Offset + 
  					 Math.round( ((float)upsDNSGap / upsDNSGaptoPixelRatio)), pulseYBotBaseline,
  					 upsPulseWidth, pulseHeight );

  			xCounter += upsPulseWidth;
  		 }
  		 drawChannel1Remainder(g,  startGraphOffset + channel2Offset + 
  				 Math.round( ((float)upsDNSGap / upsDNSGaptoPixelRatio)));
  		 
  		 // draw up to down stream gap (at bottom). 
  		 drawUPSGap(g,startGraphOffset, startGraphOffset + channel2Offset + 
   				 Math.round( ((float)upsDNSGap / upsDNSGaptoPixelRatio)));
  		 // draw top channel y offset. pulses already generated. 
  		 drawChannel0Remainder(g, xCounter );
  		 // draw exciation pulses
  		 for ( int ii = 0; ii < Math.min( numPulses/2, 5 ); ++ii  ) {
  			 // At most 5 excitation pulses are drawn, in a fixed block that ends at UPSEndPoint
  			 // regardless of the pulse count.
  			 drawPulse(g, UPSEndPoint-upsPulseWidth*5 + ii*upsPulseWidth, 
  					 pulseYTopBaseline, upsPulseWidth, pulseHeight );
  			 
  		 } // end for
  		 // draw arrow for DNSUPS gap.
  		 drawDNSGap(g, startGraphOffset  );

  		 // do rectangle area for active drawing mode (resize of graphs)
  		 Color clickableColor = new Color(245, 245, 245, 85);
  		 g.setColor(clickableColor);
  		 int rectangleVerticalSize = 67;
  		 int startRectY = pulseYTopBaseline - rectangleVerticalSize + 8;
  		 if (dragPaintingUPS) {
  			 upsAreaLeft = Math.min( xCounter - clickableRectangleWidth/2, currentMouseX);    // paint area left side coordinate
  			 // The left clamp is the end of a minPulses train minus one handle width: with the
  			 // defaults, 5*6 - 20 + 110 = 120. The right clamp at 377 gives 30*6 + 20 + 110 = 310.
  			 upsAreaLeft = Math.max( upsAreaLeft, (minPulses/2) * upsPulseWidth - clickableRectangleWidth  + startGraphOffset );
  			 upsAreaRight = Math.max( xCounter - clickableRectangleWidth/2 + clickableRectangleWidth,currentMouseX);   
  			 upsAreaRight = Math.min( upsAreaRight, (maxPulses/2) * upsPulseWidth + clickableRectangleWidth  + startGraphOffset);
  		 }
  		 else
  		 {	//do rectangle area for non dragging mode
  			 upsAreaLeft = xCounter - clickableRectangleWidth/2;    // paint area left side coordinate
  			 upsAreaRight = xCounter - clickableRectangleWidth/2 + clickableRectangleWidth;    // paint area right side coordinate
  		 }
  		 upsAreaTop = startRectY;                                     // paint area top coordinate
  		 upsAreaBottom = startRectY +rectangleVerticalSize;  // paint area bottom coordinate

  		 g.fill3DRect(upsAreaLeft,startRectY,(upsAreaRight - upsAreaLeft),rectangleVerticalSize,false);


  		 // only paint left arrow if pulses greater than the minimum  
  		 if ( numPulses > Application.appinstance().getConfigPanel().getMinPulses() ) {
  			 drawArrows(g, upsAreaLeft, startRectY- 5, upsAreaBottom - upsAreaTop + 10, true );
  		 }

  		 // only paint right arrow if pulses less than the maximum
  		 if ( numPulses < Application.appinstance().getConfigPanel().getMaxPulses()   ) {
  			 drawArrows(g, upsAreaRight, startRectY- 5, upsAreaBottom - upsAreaTop + 10, false );
  		 }

  		 // draw the number of pulses. 
  		 numPulses = calculatePulses();
  		 drawNumberPulsesLabel(g2d, numPulses);
  		 g2d.dispose();
  	}
  	
  	 public void setMaxUPSGap( int maxGap ){
  		this.maxUPSDNSGap = maxGap;
  	 }
  	 
  	 public void setMinUPSGap( int minGap ){
  		 minUPSDNSGap = minGap;
  	 }

  	 public void setUPSDNSGapText(String upsGapText, String dnsGapText ) {
  		 // A space is prepended because the gap value is concatenated directly in front of this
  		 // text.
  		 this.upsGapText = " " + upsGapText;
  		 this.dnsGapText = " " + dnsGapText;
  	 }
  	 
  	 public void setUPSGap(int upsDNSGap, int dnsUPSGap, boolean bWideScale) 
  	 {
  		 this.upsDNSGap = upsDNSGap;
  		 this.dnsUPSGap = dnsUPSGap;
  		 // These ratios replace the constructor's 15. A gap of 3000 maps to 29 px at 105 and 25 px
  		 // at 120.
  		 if(bWideScale == true)
  			 upsDNSGaptoPixelRatio = 105f;
  		 else
  			 upsDNSGaptoPixelRatio = 120f;
  	 }
  	 public void setMinPulses(int minPulses) {
  		this.minPulses = minPulses;
  	 }

   	 public void setMaxPulses(int maxPulses) {
   		this.maxPulses = maxPulses;
   	 }

   	 public void setNumPulses( int numPulses ) {
   		 this.numPulses = numPulses;
   	 }
  	 /**
  	  * Returns the gap after at most one drag step and leaves the field unchanged; the caller
  	  * stores the result.
  	  */
  	 synchronized public int getUPSDNSGap()
  	 {
  		 int returnValue = upsDNSGap;
  		 if (dragPaintingUPSGap)
  		 {
  			 // if mouse left of middle side of paint area
  			 if ( (savedEndOfUPSGapRect - clickableRectangleWidth -currentMouseX) > upsPulseWidth ) {
  				 // The step is maxUPSDNSGap/40 in integer division: 3000 gives 75, and a maximum
  				 // below 40 gives 0. The threshold means the mouse must be more than a handle
  				 // width plus a pulse width left of the saved edge; between the two thresholds
  				 // nothing changes.
  				 returnValue = returnValue - (maxUPSDNSGap/40);
  				 // The saved edge moves one pulse width only while the value stays in range, so at
  				 // a limit the mouse must pass the threshold again.
  				 if (returnValue >= minUPSDNSGap) 
  					 savedEndOfUPSGapRect -= upsPulseWidth;
  				 else
  					 returnValue = minUPSDNSGap;
  			 }
  			 else if ( ( currentMouseX - savedEndOfUPSGapRect  ) > upsPulseWidth ) {
  				 returnValue += (maxUPSDNSGap/40);
  				 if (returnValue <= maxUPSDNSGap) 
  					 savedEndOfUPSGapRect += upsPulseWidth ;
  				 else
  					 returnValue = maxUPSDNSGap;
  			 }
  		 }
  		 return returnValue;
  	 }

  	 /**
  	  * Evaluate whether the pulses in the UPS should be increased or decreased
  	  * based upon the current mouse position with respect to when the mouse 
  	  * was first clicked. 
  	  *  
  	  */
  	 synchronized public int calculatePulses() {  		 
  		 // Pulses change in steps of 2 because each channel draws numPulses/2. The result is
  		 // clamped to the range minPulses to maxPulses.
  		 int numReturnPulses = numPulses;
  		 if (dragPaintingUPS) {
  			 int minPulsesCopy = minPulses;
  			 int maxPulsesCopy = maxPulses;
  			 int savedEndOfUPSRectCopy = savedEndOfUPSRect;
  			 int clickableRectangleWidthCopy = clickableRectangleWidth;
  			 // Negative drag coordinates are treated as 0.
  			 int currentMouseXCopy = Math.max( currentMouseX, 0);

  			 if ( (savedEndOfUPSRectCopy - clickableRectangleWidthCopy - currentMouseXCopy) > upsPulseWidth ) {
  				 // mouse is left of starting point. reduce pulses.
  				 numReturnPulses -= 2; 
  				 if (numReturnPulses >= minPulsesCopy) {
  					 // if still > minPulses reduce number of pulses drawn  
  					 savedEndOfUPSRect -= upsPulseWidth;
  				 }
  			 } else if ((currentMouseXCopy - savedEndOfUPSRectCopy) > upsPulseWidth) {
  				 // increase pulses. 
  				 numReturnPulses += 2;
  				 if (numReturnPulses <= maxPulsesCopy) {
  					 savedEndOfUPSRect += upsPulseWidth;  // expand rectangle
  				 }
  			 }

  			 if ( numReturnPulses <= minPulsesCopy) {
  				 numReturnPulses = minPulsesCopy;
  			 }
  			 else if ( numReturnPulses >= maxPulsesCopy ) {
  				 numReturnPulses = maxPulsesCopy;
  			 } // End if the number of pulses is within the valid range        

  		 } // ENd if dragPaitning UPS

  		 return numReturnPulses;
  		
  	 } // end calculatePulses method. 
  	 /**
  	  * Function that determines if the mouse position is in the UPS rectangle or not
  	  */
  	 public boolean inUPSArea( Point P ) {
  		 boolean returnValue = false;
  		 // The hit test allows 5 px of slack horizontally but none vertically, and it uses the
  		 // rectangle from the last paint.
  		 if (  ( P.x) >= (upsAreaLeft-5)   &&  ( P.x) <=  ( (upsAreaRight+5)) &&
  				 ( P.y ) >= (upsAreaTop) &&  ( P.y ) <= ( (upsAreaBottom)) ) {
  			 returnValue = true;
  		 } // END if mouse was clicked within the trigger point bounds
  		 return returnValue;
  	 }

  	 public boolean inUPSGapArea( Point P ) {
  		 boolean returnValue = false;
  		 if (  ( P.x) >= (upsAreaGapLeft-5)   &&  ( P.x) <=  ( (upsAreaGapRight+5)) &&
  				 ( P.y ) >= (upsAreaGapTop) &&  ( P.y ) <= ( (upsAreaGapBottom)) ) {
  			 returnValue = true;
  		 } // END if mouse was clicked within the trigger point bounds
  		 return returnValue;
  	 }
  	 
  	   public void mouseDragged(MouseEvent e)
  	    {
  	        if ( dragPaintingUPS || dragPaintingUPSGap) 
  	        {
  	        	currentMouseX = Math.max( 0, e.getX());
  	        	repaint();
  	        }  // end if   
  	        
  	    }

  	    public void mouseMoved(MouseEvent e){
  	    }
  	    public void mousePressed(MouseEvent e)
  	    {
  	    	Point clickPoint = new Point(e.getX(), e.getY());
  	        // Both areas are tested and each flag is set independently.
  	        dragPaintingUPS = inUPSArea( clickPoint );
  	        if( dragPaintingUPS )
  	        {
  	            currentMouseX = Math.max( e.getX(), 0);
  	            // The handle's right edge at press time anchors the steps that calculatePulses
  	            // measures against.
  	            savedEndOfUPSRect = upsAreaRight;
  	        }
  	        
  	        // do mouse down over GAP
	        dragPaintingUPSGap = inUPSGapArea( clickPoint ); 
  	        if( dragPaintingUPSGap )
  	        {
  	            currentMouseX = Math.max( e.getX(), 0);
  	            savedEndOfUPSGapRect = upsAreaGapRight;
  	        }
  	        
  	    }
  	    public void mouseReleased(MouseEvent e) {
  	        if( dragPaintingUPS )  { // we dragged and will revert back to drag = false; 
  	            dragPaintingUPS = false;
  	            // update jspinners
  	            Application.appinstance().getConfigPanel().setNumPulses(numPulses);
  	            savedEndOfUPSRect = upsAreaRight;
  	            
  	        } else if ( dragPaintingUPSGap) {
  	        	dragPaintingUPSGap = false;
  	            // update jspinner 
  	            Application.appinstance().getConfigPanel().setUPSDNSGap(this.upsDNSGap);
  	            savedEndOfUPSGapRect = upsAreaGapRight;
  	        
  	        }
  	        repaint();
  	    }
  	    public void mouseExited(MouseEvent e){}
  	    public void mouseEntered(MouseEvent e){}
  	    public void mouseClicked(MouseEvent e){}

} // END TimingDiagramJPanel Class

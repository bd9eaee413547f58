/*
 * Loads an image from a resource path or URL and paints it at the panel's top-left corner, on top
 * of the normal JPanel background, with antialiasing and quality rendering hints. The image is
 * read once by setImage and held in a transient field, so it is not serialized with the panel. A
 * null or unreadable source leaves the image null, and painting and both size helpers then fall
 * back to plain JPanel behaviour.
 */
package com.ti.msp430.USS.Application;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import sun.print.ProxyPrintGraphics;

public class BackgroundImagePanel extends JPanel
{
   private static final long serialVersionUID = 1L;
   
   protected transient URL pngUrl;
   protected transient BufferedImage image = null;
   
   public BackgroundImagePanel(String png)
   {
      if (null != png)
         setImage(getClass().getResource(png));
   }
   
   public BackgroundImagePanel(URL png)
   {
      setImage(png);
   }
   
   public void setImage(URL png)
   {
      // A null URL keeps whatever image is already loaded rather than clearing it.
      if (null != png)
         image = getImage(png);
   }
   
   public BufferedImage getImage()
   {
      return image;
   }
   
   public BufferedImage getImage(URL png)
   {
      BufferedImage background = null;
      
      try
      {
         // ImageIO.read returns null when no installed reader recognises the data. An IOException
         // is only printed, so callers must expect a null result.
         background = ImageIO.read(png);
      }
      catch (IOException e)
      {
         System.out.println("Image error " + e);
      }
      
      return background;
   }
   
   public Dimension getImagePreferredSize()
   {
      if (image == null)
         return super.getPreferredSize();
      else
         return new Dimension(image.getWidth(), image.getHeight());
   }
   
   public Dimension getImageMinimumSize()
   {
      if (image == null)
         return super.getMinimumSize();
      else
         return new Dimension(image.getWidth(), image.getHeight());
   }

   @Override
   public void paintComponent(Graphics g)
   {
      Graphics2D g2d;

      super.paintComponent(g);
      
      if (null != image)
      {
         // Print output wrapped in ProxyPrintGraphics is unwrapped to its underlying graphics
         // before the cast to Graphics2D.
         if (g instanceof ProxyPrintGraphics)
            g2d = (Graphics2D)((ProxyPrintGraphics) g).getGraphics();
         else
            g2d = (Graphics2D)g;
         
         g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         g2d.setRenderingHint(RenderingHints.KEY_RENDERING,    RenderingHints.VALUE_RENDER_QUALITY);
         drawImage(g2d);
      }
   }

   private void drawImage(Graphics2D g2d)
   {
      g2d.drawImage(image, 0, 0, this);
   }
}

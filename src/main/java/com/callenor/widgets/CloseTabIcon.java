package com.callenor.widgets;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * This class implements the <i>Icon</i> interface and can be used as the
 * TabCmp (component) of a tab in a JTabbedPane.<br>
 * Contains a helper class for Icon's.
 */
public class CloseTabIcon 
  implements Icon 
{
  private final Icon closeIcon;

  /**
   * These hold where the icon was last painted. contains() tests against them, so before the first
   * paint they are 0,0.
   */
  private int x_pos;
  private int y_pos;

  /**
   * Creates an Icon as the TabCmp component to be added to the tab of
   * a tabbed pane.
   * 
   * @param closeIcon image icon inserted as close image into the tab
   */
  public CloseTabIcon(Icon closeIcon) 
  {
    this.closeIcon = closeIcon;
  }

  /**
   * Checks if the point defined by the given coordinates is contained
   * inside this image.
   * 
   * @param x x-coordinate (tab.x + image.x)
   * @param y y-coordinate (tab.y + image.y)
   * 
   * @return true if the specified coordinates are inside this image bounds
   */
  public boolean contains(int x, int y)
  {
    // Both edges are inclusive. A 16-pixel icon at x_pos 100 matches x from 100 to 116.
    if(x >= this.x_pos &&
       x <= this.x_pos + getIconWidth() &&
       y >= this.y_pos &&
       y <= this.y_pos + getIconHeight())
    {
      return true;
    }
    
    return false;
  }

  /**
   * Returns the height of the image.
   * 
   * @return the height of the image
   */
  public int getIconHeight() 
  {
    // A null icon reports a size of 0, so it takes no space and matches only its single paint
    // point.
    return closeIcon == null ? 0 : closeIcon.getIconHeight();
  }

  /**
   * Returns the width of the image.
   * 
   * @return the width of the image
   */
  public int getIconWidth() 
  {
    return closeIcon == null ? 0 : closeIcon.getIconWidth();
  }

  /**
   * Paints the underlying image.
   */
  public void paintIcon(Component component, Graphics g, int x, int y) 
  {
    this.x_pos = x;
    // The icon is drawn one pixel below the requested y. The stored position includes this offset
    // so the hit test matches what is painted.
    this.y_pos = y + 1;
    
    if (closeIcon != null)
    {
      closeIcon.paintIcon(component, g, this.x_pos, this.y_pos);
    }
  }
}

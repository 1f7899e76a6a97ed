package com.callenor.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.AbstractBorder;

/**
 * Implements a jbutton with the flat look&feel - show border only
 * when mouse over it
 */
public class SccButton extends JButton implements MouseListener {
  
  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 8872410643849975646L;

  /**
   * A (inner) class which implements a border for this button.
   * This border highlights the button when mouse is moved over it.
   */
  protected class RolloverBorder extends AbstractBorder {
    
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1037515047614424604L;
      
    /** Returns the Insets of this border */
    public Insets getBorderInsets(Component c) {
      // Three pixels on every side leave room for the one-pixel outline drawn just inside the
      // edge.
      return new Insets(3, 3, 3, 3);
    }
    
    /** Paints the border */
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
      AbstractButton button = (AbstractButton)c;
      
      // A disabled button never shows the outline, even with the mouse over it.
      if(mouseOver && button.isEnabled()) {
        g.setColor(Color.orange);
        // drawRect spans width+1 pixels, so the outline runs from x+1 to x+w-2. A button 80 wide
        // is outlined from 1 to 78.
        g.drawRect(x+1, y+1, w-3, h-3);
      }
    }
  }
  
  /** True if the mouse cursor is over this button */
  private boolean mouseOver;
  
  /** Creates a button with no set text or icon. */
  public SccButton() {
    // Every constructor ends in the (text, icon) constructor, so init() runs exactly once.
    this(null, null);
  }
  
  /**
   * Creates a Button with a specified Action object. The button's text,
   * icon, keyboard mnemonic, the tool tip text and action command all
   * assume values derived from values in the Action object.
   */
  public SccButton(Action action) {
    this();
    // The action is applied after init(), so it can set text and icon but does not undo the flat
    // look.
    setAction(action);
  }
  
  /**
   * Creates a button with the specified image but no text.
   * 
   * @param icon
   *          the image to display on the button
   */
  public SccButton(Icon icon) {
    this(null, icon);
  }
  
  /**
   * Creates a button with text.
   * 
   * @param text
   *          the text of the button
   */
  public SccButton(String text) {
    this(text, null);
  }
  
  /**
   * Creates a button with initial text and an icon.
   * 
   * @param text
   *          the text of the button
   * @param icon
   *          the Icon image to display on the button
   */
  public SccButton(String text, Icon icon) {
    super(text, icon);
    
    init();
  }
  
  /**
   * Turns the rollover look&feel on or off.
   * 
   * @param flag
   *          if true - the RolloverBorder and rollovers are used,
   *          otherwise the default button border
   */
  public void activateRollover(boolean flag) {
    if(flag) {
      // Set the border and enable rollovers
      setBorder(new RolloverBorder());
      setRolloverEnabled(true);
    } else {
      // Set default border/rollovers
      setBorder(new JButton().getBorder());
      setRolloverEnabled(false);
    }
  }
  
  /** Don't care. */
  public void mouseClicked(MouseEvent evt) {}
  
  /** Set the mouseOver flag when the mouse enters this button. */
  public void mouseEntered(MouseEvent e) {
    mouseOver = true;
    // The border reads mouseOver only while painting, so a repaint is needed for the outline to
    // show or hide.
    repaint();
  }
  
  /** Unset the mouseOver flag when the mouse leaves this button. */
  public void mouseExited(MouseEvent e) {
    mouseOver = false;
    repaint();
  }
  
  /** Don't care. */
  public void mousePressed(MouseEvent e) {}
  
  /** Don't care. */
  public void mouseReleased(MouseEvent e) {}
  
  /** Initialization. */
  protected void init() {
    // The margin is zero, so only the border insets pad the content.
    setMargin(new Insets(0, 0, 0, 0));
    setBorder(new RolloverBorder());
    setRolloverEnabled(true);
    setFocusPainted(false);
    addMouseListener(this);
  }
  
}

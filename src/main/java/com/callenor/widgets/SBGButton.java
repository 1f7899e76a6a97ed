package com.callenor.widgets;

import java.awt.Dimension;

import javax.swing.JButton;

public class SBGButton
extends JButton
{
  /** Serial version UID */
  private static final long serialVersionUID = 8096717955893741973L;

  /**
   * These are static and not final. A change affects only buttons constructed afterwards.
   */
  static int DEFAULT_WIDTH  = 80;
  static int DEFAULT_HEIGHT = 22;
  
  /**
   * Constructor
   */
  public SBGButton()
  {
    super();

    setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
  }
  
  /**
   * Constructor
   * 
   * @param width the constant button width
   */
  public SBGButton(int width)
  {
    super();

    // Only the width is configurable; the preferred height is always DEFAULT_HEIGHT.
    setPreferredSize(new Dimension(width, DEFAULT_HEIGHT));
  }

  /**
   * Constructor
   * 
   * @param str the text of the button
   */
  public SBGButton(String str)
  {
    super(str);

    setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
  }
  
  /**
   * Constructor which additionally sets a width for the button.
   * 
   * @param str the text for the button
   * @param width the button width
   */
  public SBGButton(String str, int width)
  {
    super(str);

    setPreferredSize(new Dimension(width, DEFAULT_HEIGHT));
  }
}

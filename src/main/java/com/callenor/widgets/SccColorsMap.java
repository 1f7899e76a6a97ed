package com.callenor.widgets;

import java.awt.Color;
import java.util.HashMap;

/**
 * This is a collection of predefined colors plus some auxiliary utility
 * methods for colors.
 */
public class SccColorsMap
  extends HashMap<String, Color>
{
  
  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 4389352532363505385L;
  
  /**
   * Returns a brighter version of the specified color.
   * 
   * @param c
   *          the input color
   * @param percent
   *          the percentage of 255 that will be added to the color
   * 
   * @return a new color obtained by adding the specified percent of 255 to
   *         the input color RGB components (the alpha is preserved)
   */
  public static Color brighter(Color c, int percent) {
    int red = c.getRed();
    int green = c.getGreen();
    int blue = c.getBlue();
    int alpha = c.getAlpha();
    // Integer arithmetic truncates: percent 10 gives 255*10/100 = 25. For example, (240,100,0)
    // becomes (255,125,25) after clamping, and alpha is kept.
    int brightpc = 255 * percent / 100;
    
    int nred = red + brightpc;
    nred = (nred <= 255 ? nred : 255);
    int ngreen = green + brightpc;
    ngreen = (ngreen <= 255 ? ngreen : 255);
    int nblue = blue + brightpc;
    nblue = (nblue <= 255 ? nblue : 255);
    
    return new Color(nred, ngreen, nblue, alpha);
  }
  
  /**
   * Translates a AWT Color into a comma separated string which represents this
   * color.
   * 
   * @param c
   *          the Color to be translated
   * 
   * @return comma separated string which represents the color
   */
  public static String color2RgbString(Color c) {
    return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
  }
  
  /**
   * Returns a darker version of the specified color.
   * 
   * @param c
   *          the input color
   * @param percent
   *          the percentage of 255 that will be subtracted from the color
   * 
   * @return a new color obtained by subtracting the specified percent of 255
   *         from the input color RGB components (the alpha is preserved)
   */
  public static Color darker(Color c, int percent) {
    int red = c.getRed();
    int green = c.getGreen();
    int blue = c.getBlue();
    int alpha = c.getAlpha();
    // Each channel is clamped at 0. For example, percent 10 turns (20,100,200) into (0,75,175).
    int brightpc = 255 * percent / 100;
    
    int nred = red - brightpc;
    nred = (nred >= 0 ? nred : 0);
    int ngreen = green - brightpc;
    ngreen = (ngreen >= 0 ? ngreen : 0);
    int nblue = blue - brightpc;
    nblue = (nblue >= 0 ? nblue : 0);
    
    return new Color(nred, ngreen, nblue, alpha);
  }
  
  /**
   * Decodes a color given by its predefined name or by its hexadecimal
   * representation (with or without the leading '#').
   * 
   * @param color the color name or hexadecimal string
   * 
   * @return java.awt.Color object
   */
  public static Color decodeColor(String color) {
    // Name lookup ignores case, because get() uppercases the key.
    Color c = INSTANCE.get(color);
    if(c != null) {
      return c;
    }
    
    if(!color.startsWith("#")) {
      // A bare hex string gets "#" added, so "ff8000" is decoded as "#ff8000". A string that is
      // not a number makes Color.decode throw NumberFormatException.
      color = "#" + color;
    }
    return Color.decode(color);
  }
  
  /**
   * Translates a comma separated string into an AWT Color so that the string
   * value represents this color in RGB components.
   * 
   * @param rgbString
   *          comma separated string which represents the color
   * 
   * @return the color representation of this rgb string
   * @throws IllegalArgumentException
   *           if the format of the given String is wrong
   */
  public static Color rgbString2Color(String rgbString)
    throws IllegalArgumentException {
    try {
      // A comma at position 0 does not count as RGB form. Components beyond the third are ignored,
      // and fewer than three end in the IllegalArgumentException below.
      if(rgbString.indexOf(",") > 0) {
        String[] components = rgbString.split(",");
        
        return new Color(Integer.parseInt(components[0].trim()),
            Integer.parseInt(components[1].trim()),
            Integer.parseInt(components[2].trim()));
      } else {
        // Without a comma the string is treated as a colour name. An unknown name returns null
        // instead of throwing.
        return INSTANCE.get(rgbString);
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Wrong color string representation: " +
          rgbString + " ~ " + e);
    }
  }
  
  /** This instance of this class will be used by all the mappings */
  public static SccColorsMap INSTANCE = new SccColorsMap();
  
  /**
   * Constructor
   * 
   */
  private SccColorsMap() {
    // All keys are stored in upper case to match get(). Entries added later with put() must also
    // be upper case, or get() will never find them.
    super();
    
    // fill the map
    put("BLACK", Color.black);
    put("BLUE", Color.blue);
    // There is no AWT constant for brown, so one darkening step of orange is used.
    put("BROWN", Color.orange.darker());
    put("CYAN", Color.cyan);
    put("DARKBLUE", Color.blue.darker());
    put("DARKGRAY", Color.darkGray);
    put("DARKGREEN", Color.green.darker());
    put("DARKRED", Color.red.darker());
    put("GRAY", Color.gray);
    put("GREEN", Color.green);
    put("LIGHTBLUE", Color.blue.brighter());
    put("LIGHTGRAY", Color.lightGray);
    put("LIGHTGREEN", Color.green.brighter());
    put("LIGHTRED", Color.red.brighter());
    put("MAGENTA", Color.magenta);
    put("ORANGE", Color.orange);
    put("PINK", Color.pink);
    put("RED", Color.red);
    put("WHITE", Color.white);
    put("YELLOW", Color.yellow);
  }
  
  /** Returns the uppercased string to be used as 'get' parameter */
  public Color get(java.lang.Object s) {
    // Keys are expected to be Strings; any other type throws ClassCastException.
    return super.get(((String)s).toUpperCase());
  }
  
} // end of SccColorsMap class

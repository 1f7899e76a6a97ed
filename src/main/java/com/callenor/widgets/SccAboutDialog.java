package com.callenor.widgets;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.resources.SccAppResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class creates an about dialog box from a smaller container
 */
public class SccAboutDialog
  extends JDialog
  implements MouseListener
{
  /** Serial version ID */
  private static final long serialVersionUID = 3791270932648490325L;

  /** Name of the company that this about dialog refers to */
  public static String COMPANY = "Example Company.";

  /** Official copyright statement */
  public static String COPYRIGHT = "Copyright (c) 2007 - 2011 " + COMPANY +
                                   " All rights reserved.";

  /** Name of the application's web site */
  public static String WEBSITE = "http://app.example/";

  /** Build time */
  public static String BUILDTIME = (new Date() + "");

  /**
   * Creates an about dialog template, fills it with the basic about data
   * and shows it in a modal dialog.
   *
   * @param args command line arguments
   */
  public static void main(String[] args)
  {
    // Resources must be loaded before the dialog is built, because createUI fetches the logo
    // through SccAppResources.
    SccAppResources.initialize();
    
    String app_name = "Money On Thread";
    String app_ver  = "VERSION";

    new SccAboutDialog(null, app_name, app_ver, COPYRIGHT, WEBSITE).showDialog();
  }

  /** Container for the dialog content */
  protected JPanel infoPanel;

  /** The image used on this about window */
  protected JLabel logoImage;

  /** The application data */
  protected JLabel application;

  /** The version data */
  protected JLabel version;

  /** The copyright statement */
  protected JLabel copyRight;

  /** The app website */
  protected JLabel website;

  /**
   * Creates an About dialog box with the specified content data.
   *
   * @param frame the owner frame of this dialog box
   * @param appName product name
   * @param versionText the version of this application
   * @param copyrightText copyright statement
   * @param websiteText the website URL
   */
  public SccAboutDialog(JFrame frame,
                        String appName, String versionText,
                        String copyrightText, String websiteText)
  {
    // The dialog is modal, so showDialog() blocks until the dialog is closed.
    super(frame, ActionsHelper.getString("aboutdlg.about.txt") + " " + appName, true);

    createUI(appName, versionText,
             copyrightText != null ? copyrightText : COPYRIGHT,
             websiteText != null ? websiteText : WEBSITE);

    getContentPane().add(infoPanel);
  }

  /**
   * Open the application's website
   */
  public void mouseClicked(MouseEvent e)
  {
    // The listener is registered on both the dialog and the website label. A click outside the
    // label opens the "app.website.txt" address; the label opens its own text through mouseReleased.
    if(!e.getSource().equals(website))
    {
      SccUtil.openWebBrowser(
        ActionsHelper.getString("app.website.txt"));
    }
  }

  /**
   * Changes the mouse pointer(cursor) on the website data text
   */
  public void mouseEntered(MouseEvent e)
  {
    // Only events from the website label change the cursor; events from the dialog itself are
    // ignored.
    if(e.getSource().equals(website))
    {
      SccUtil.showHandCursor(this);
    }
  }

  /**
   * Changes the mouse pointer(cursor) on the website data text
   */
  public void mouseExited(MouseEvent e)
  {
    if(e.getSource().equals(website))
    {
      SccUtil.showDefaultCursor(this);
    }
  }

  /**
   * Don't care
   */
  public void mousePressed(MouseEvent e)
  {
  }

  /**
   * Open the web site from the website JLabel
   */
  public void mouseReleased(MouseEvent e)
  {
    if(e.getSource().equals(website))
    {
      SccUtil.openWebBrowser(website.getText().trim());
    }
  }

  /**
   * Shows this dialog in the center of the screen
   */
  public void showDialog()
  {
    // pack() runs first so the window has its final size before it is centred.
    pack();
    SccUtil.centerWindow(this);
    setVisible(true);
  }

  /**
   * Creates the UI
   *
   * @param name the name of the application
   * @param version application's version (as string)
   * @param copyright the application's copyright
   * @param website the application's URL
   */
  protected void createUI(String name, String version, 
                          String copyright, String website)
  {
    infoPanel  = new JPanel();
    // If the logo key is missing, getIcon returns null and the label shows no image.
    logoImage = new JLabel(SccAppResources.getIcon("MT_LOGO_ICON"), JLabel.LEFT);
    application = new JLabel(" " + name + " ");
    this.version = new JLabel(" " + version + " ");
    copyRight = new JLabel(" " + SccUtil.replaceChars(copyright, "(c)", "\u00a9") + " ");
    this.website = new JLabel(" " + website + " ");

    Font the_font  = application.getFont();
    Font p_i_f     = the_font.deriveFont(Font.BOLD, 14);
    Font v_i_f     = the_font.deriveFont(Font.PLAIN, 11);
    Font c_i_f     = the_font.deriveFont(Font.PLAIN, 11);
    Font w_i_f     = the_font.deriveFont(Font.ITALIC, 12);

    application.setFont(p_i_f);
    this.version.setFont(v_i_f);
    copyRight.setFont(c_i_f);
    this.website.setFont(w_i_f);

    infoPanel.setBackground(new Color(0xEEEBE6)); // beige

    infoPanel.setLayout(new BorderLayout());

    Box text_b = Box.createVerticalBox();

    text_b.add(Box.createVerticalStrut(16));

    Box hb = Box.createHorizontalBox();

    hb.add(application);
    text_b.add(hb);
    text_b.add(Box.createVerticalStrut(4));

    hb = Box.createHorizontalBox();
    hb.add(this.version);
    text_b.add(hb);
    text_b.add(Box.createVerticalStrut(4));

    hb = Box.createHorizontalBox();
    hb.add(copyRight);
    text_b.add(hb);
    text_b.add(Box.createVerticalStrut(4));

    hb = Box.createHorizontalBox();
    hb.add(this.website);
    text_b.add(hb);

    text_b.add(Box.createVerticalStrut(16));

    this.website.setForeground(Color.blue);
    this.website.addMouseListener(this);
    // Needed so that mouseClicked also fires for clicks outside the website label.
    addMouseListener(this);

    Box hb2 = Box.createHorizontalBox();

    hb2.add(logoImage);
    hb2.add(Box.createHorizontalStrut(6));
    hb2.add(text_b);
    hb2.add(Box.createHorizontalStrut(10));

    infoPanel.add(hb2, BorderLayout.CENTER);
  }
}

/*
 * Static helpers for a Swing desktop program, grouped in one class: path-string handling, file and
 * jar I/O, date and timestamp parsing and formatting, icon compositing and scaling, cursor and
 * window placement, table column sizing, and menu-label parsing. Most methods stand alone, but
 * several chain. concatenateFile, copyFile and getAllFiles route through collapseRelativePath and
 * replaceChars, and replaceChars relies on escapeRegEx so that its search text is matched
 * literally. Classpath jar discovery walks the class-loader chain returned by
 * SccExternalJarsMgr.getClassLoader(), and its results feed getPropertyFromManifest, lookupForJar
 * and the last fallback of getResourcesInputStream. The inner MyAttribute and MyPackage classes,
 * built by the instance methods loadLocalVersions and getAttributes, hold manifest attributes as a
 * tree seeded from the jarInfo keys. The static fields that are not final are jarInfo and the four
 * ALLOW_* flag bytes.
 */
package com.callenor.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class SccUtil
{
	/**
	 * The six manifest attribute names. MyPackage seeds one attribute per entry, and
	 * loadLocalVersions sets them by index 0 to 5, so reordering the array changes which argument
	 * lands under which name.
	 */
	public static String[] jarInfo =
	{
		"Specification-Title", "Specification-Vendor", "Specification-Version",
		"Implementation-Title", "Implementation-Vendor", "Implementation-Version",
	};

	/**
	 * Placement codes for collateIcons. The OVELAP codes (0 to 8) paint the top icon inside the
	 * bottom icon's bounds. The OUT codes (9 to 16) enlarge the canvas by the top icon's size so
	 * the two icons sit side by side.
	 */
	public static final byte COLLATE_OVELAP_TOP_LEFT = 0;
	public static final byte COLLATE_OVELAP_TOP_RIGHT = 1;
	public static final byte COLLATE_OVELAP_BOTTOM_RIGHT = 2;
	public static final byte COLLATE_OVELAP_BOTTOM_LEFT = 3;
	public static final byte COLLATE_OVELAP_CENTER = 4;
	public static final byte COLLATE_OVELAP_MIDDLE_LEFT = 5;
	public static final byte COLLATE_OVELAP_MIDDLE_TOP = 6;
	public static final byte COLLATE_OVELAP_MIDDLE_RIGHT = 7;
	public static final byte COLLATE_OVELAP_MIDDLE_BOTTOM = 8;
	/**
	 * The OUT_LEFT_* and OUT_RIGHT_* codes add the top icon's width to the canvas; the OUT_TOP_*
	 * and OUT_BOTTOM_* codes add its height instead.
	 */
	public static final byte COLLATE_OUT_LEFT_TOP = 9;
	public static final byte COLLATE_OUT_LEFT_BOTTOM = 10;
	public static final byte COLLATE_OUT_RIGHT_TOP = 11;
	public static final byte COLLATE_OUT_RIGHT_BOTTOM = 12;
	public static final byte COLLATE_OUT_TOP_LEFT = 13;
	public static final byte COLLATE_OUT_TOP_RIGHT = 14;
	public static final byte COLLATE_OUT_BOTTOM_LEFT = 15;
	public static final byte COLLATE_OUT_BOTTOM_RIGHT = 16;

	/**
	 * Returns false and leaves the list untouched when the list or element is null, when an equal
	 * element is present, or when the element's text occurs anywhere inside the list's toString
	 * text. Otherwise it inserts at the end or at index 0 and returns true.
	 */
	public static <T> boolean addUnique(List<T> list, T elem, boolean atEnd)
	{
		if (list == null || elem == null || list.contains(elem))
			return false;

		// probably better to have end to end compare instead like url vs url path ??
		String listStr = list.toString();
		// Example: with the list [abc/def], the element "def" is rejected because "def" is a
		// substring of "[abc/def]", even though no element equals it.
		String elemStr = elem.toString();
		if (listStr.indexOf(elemStr) >= 0)
			return false;

		if (atEnd)
			list.add(elem);
		else list.add(0, elem);
		return true;
	}

	/**
	 * Compares items with equals, walking from the last item to the first, and adds the item only
	 * when none matches. A new item also becomes the selection; a duplicate leaves the current
	 * selection as it was and returns false.
	 */
	public static boolean addUniqueItem(JComboBox box, String item)
	{
		if (box == null || item == null)
			return false;

		for (int indx = box.getItemCount(); --indx >= 0;)
		{
			if (box.getItemAt(indx).equals(item))
				return false;
		}
		box.addItem(item);
		box.setSelectedItem(item);
		return true;
	}

	/**
	 * Appends at the end, with the same rejections as addUnique, including the text-containment
	 * test.
	 */
	public static boolean addUniqueString(List<String> list, String str)
	{
		return addUnique(list, str, true);
	}

	/**
	 * Same as addUnique; atEnd false inserts at index 0.
	 */
	public static boolean addUniqueToArray(List<Object> list, Object elem, boolean atEnd)
	{
		return addUnique(list, elem, atEnd);
	}

	/**
	 * Uses the window's current size, so the window must already be sized, for example by pack,
	 * before this is called. A window larger than the screen gets a negative offset.
	 */
	public static void centerWindow(Window window)
	{
		Dimension d = getScreenSize();
		int width = window.getSize().width;
		int height = window.getSize().height;

		// center it
		int left = (d.width - width) / 2;
		// Example: a 1920x1080 screen and an 800x600 window give the location (560, 240).
		int top = (d.height - height) / 2;
		window.setLocation(left, top);
	}

	/**
	 * Returns JOptionPane.OK_OPTION without asking when the file does not exist; otherwise it
	 * returns the dialog's answer. OK_OPTION and YES_OPTION share the value 0, so callers can test
	 * for either. Closing the dialog yields CLOSED_OPTION.
	 */
	public static int checkOvewriteFile(Component parent, String fileName)
	{
		File f = new File(fileName);
		if (! f.exists())
			return JOptionPane.OK_OPTION;

		String msg =	"The file " + fileName + " already exists.\n" +
						"Do you want to replace the existing file?";

		int result = JOptionPane.showConfirmDialog(parent, msg, "Overwrite confirmation", JOptionPane.YES_NO_CANCEL_OPTION);
		return result;
	}

	/**
	 * Normalizes the path to forward slashes and drops "/./" and doubled slashes. It then removes
	 * each "../" together with the directory segment before it, repeating until none remain. A
	 * null path is returned as null.
	 */
	public static String collapseRelativePath(String filePath)
	{
		if (filePath == null)
			return filePath;

		filePath = filePath.replace('\\', '/');

		filePath = replaceChars(filePath, "/./", "/");
		filePath = replaceChars(filePath, "//", "/");
		int indx;
		// Each pass walks back from the "../" to the second slash before it, so indx1 marks the
		// slash that starts the parent segment and indx2 the end of "..". Cutting [indx1, indx2)
		// keeps the slash after "..". Example: "a/b/../c" finds indx 4, walks back to the slash at
		// 1, and becomes "a" + "/c" = "a/c".
		while ((indx = filePath.indexOf("../")) >= 0)
		{
			int indx2 = indx + 2;
			int indx1 = indx;
			int intrp = 0;
			for (int indxTmp=indx1; indxTmp>=0; indxTmp--)
			{
				char chTmp = filePath.charAt(indxTmp);
				if (chTmp == '/')
				{
					if (++intrp == 2)
					{
						indx1 = indxTmp;
						intrp = 0;
						break;
					}
				}
			}
			// With no slash before it, a leading segment goes with the slash that follows it.
			if (intrp == 1)
			{
				// Example: in "b/../c" only one slash lies before "..", so indx1 becomes 0 and
				// indx2 moves from 4 to 5, and the result is "c". In "/b/../c" the leading slash
				// is the second slash found, so the result is "/c".
				indx1 = 0;
				if (filePath.charAt(0) != '/')
					indx2++;
			}
			filePath = filePath.substring(0, indx1) + filePath.substring(indx2);
		}

		// indexOf(":/") == 2 holds only when a single character sits between the leading slash and
		// the colon. So "/C:/dir", the form a file URL path takes, becomes "C:/dir".
		if (filePath.startsWith("/") && filePath.indexOf(":/") == 2)
			filePath = filePath.substring(1);

		return filePath;
	}

	/**
	 * Paints bottomIcon and then topIcon onto a new premultiplied-ARGB image sized for the
	 * placement code, and wraps the image in an ImageIcon. A null component is replaced by a new
	 * JApplet so paintIcon always receives one. A null topIcon counts as 0x0, so only the bottom
	 * icon is drawn.
	 */
	public static ImageIcon collateIcons(Component component, ImageIcon bottomIcon, ImageIcon topIcon, byte collate)
	{
		if (component == null)
			component = new JApplet();

		int bottomWidth = bottomIcon.getIconWidth();
		int bottomHeight = bottomIcon.getIconHeight();

		int topWidth = topIcon == null? 0 : topIcon.getIconWidth();
		int topHeight = topIcon == null? 0 : topIcon.getIconHeight();

		// Example: a 16x16 bottom icon and an 8x8 top icon with COLLATE_OUT_RIGHT_TOP give a 24x16
		// canvas. The bottom icon is painted at (0,0) and the top icon at (24-8, 0) = (16,0).
		int width = bottomWidth;
		int height = bottomHeight;
		if (collate == COLLATE_OUT_LEFT_TOP || collate == COLLATE_OUT_LEFT_BOTTOM || collate == COLLATE_OUT_RIGHT_TOP || collate == COLLATE_OUT_RIGHT_BOTTOM)
			width += topWidth;
		if (collate == COLLATE_OUT_TOP_LEFT || collate == COLLATE_OUT_TOP_RIGHT || collate == COLLATE_OUT_BOTTOM_LEFT || collate == COLLATE_OUT_BOTTOM_RIGHT)
			height += topHeight;

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g2 = (Graphics2D)image.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		// Only the OUT_LEFT_* and OUT_TOP_* codes shift the bottom icon, by the top icon's width
		// or height, to leave room on the left or at the top. Every other code paints it at the
		// origin.
		switch (collate)
		{
			case COLLATE_OUT_LEFT_BOTTOM:
			case COLLATE_OUT_LEFT_TOP:
				bottomIcon.paintIcon(component, g2, topWidth, 0);
				break;

			case COLLATE_OUT_TOP_LEFT:
			case COLLATE_OUT_TOP_RIGHT:
				bottomIcon.paintIcon(component, g2, 0, topHeight);
				break;

			default:
				bottomIcon.paintIcon(component, g2, 0, 0);
				break;
		}

		if (topIcon != null)
		{
			// Positions use the final canvas size, so for OUT codes the edges are those of the
			// enlarged image. COLLATE_OUT_LEFT_TOP and COLLATE_OUT_TOP_LEFT have no case of their
			// own; the default origin suits them because the bottom icon was shifted away from it.
			switch (collate)
			{
				case COLLATE_OVELAP_BOTTOM_LEFT:
				case COLLATE_OUT_LEFT_BOTTOM:
				case COLLATE_OUT_BOTTOM_LEFT:
					topIcon.paintIcon(component, g2, 0, height-topHeight);
					break;

				case COLLATE_OVELAP_MIDDLE_LEFT:
					topIcon.paintIcon(component, g2, 0, (height-topHeight)/2);
					break;

				case COLLATE_OVELAP_TOP_LEFT:
					topIcon.paintIcon(component, g2, 0, 0);
					break;

				case COLLATE_OVELAP_TOP_RIGHT:
				case COLLATE_OUT_RIGHT_TOP:
				case COLLATE_OUT_TOP_RIGHT:
					topIcon.paintIcon(component, g2, width-topWidth, 0);
					break;

				case COLLATE_OVELAP_MIDDLE_RIGHT:
					topIcon.paintIcon(component, g2, width-topWidth, (height-topHeight)/2);
					break;

				case COLLATE_OUT_BOTTOM_RIGHT:
				case COLLATE_OUT_RIGHT_BOTTOM:
				case COLLATE_OVELAP_BOTTOM_RIGHT:
					topIcon.paintIcon(component, g2, width-topWidth, height-topHeight);
					break;

				case COLLATE_OVELAP_MIDDLE_BOTTOM:
					topIcon.paintIcon(component, g2, (width-topWidth)/2, height-topHeight);
					break;

				case COLLATE_OVELAP_MIDDLE_TOP:
					topIcon.paintIcon(component, g2, (width-topWidth)/2, 0);
					break;

				case COLLATE_OVELAP_CENTER:
					topIcon.paintIcon(component, g2, (width-topWidth)/2, (height-topHeight)/2);
					break;

				default:
					topIcon.paintIcon(component, g2, 0, 0);
					break;
			}
		}
		ImageIcon icon = new ImageIcon(image);
		return icon;
	}

	public static ImageIcon collateIcons(ImageIcon bottomIcon, ImageIcon topIcon, byte collate)
	{
		return collateIcons(null, bottomIcon, topIcon, collate);
	}

	/**
	 * Joins a directory and a file name with exactly one slash, uppercases a drive letter written
	 * before ":/", and passes the result through collapseRelativePath. When either part is blank
	 * the other is used alone. A file name that already starts with the directory text is used
	 * without the directory prefix.
	 */
	public static String concatenateFile(String dirNm, String filesNm)
	{
		// concatenate directory and file
		String strFile = null;
		if (dirNm == null || dirNm.trim().length() == 0)
			strFile = filesNm.trim();
		else if (filesNm == null || filesNm.trim().length() == 0)
			strFile = dirNm.trim();
			// if files starts with dirNm then it's wrong combination
		else if (filesNm.startsWith(dirNm))
			strFile = filesNm.trim();
		else
		{
			// Fix drive letter to uppercase
			String[] tmp = filesNm.split(":/");
			String driveLetter = "";
			String newFileName = filesNm;
			if (tmp.length > 1)
			{
				driveLetter = tmp[0];
				int len = driveLetter.length();
				// Only the character just before ":/" is uppercased. Example: "c:/a/b" splits into
				// "c" and "a/b" and is rebuilt as "C:/a/b".
				driveLetter = driveLetter.substring(0, len-1) + driveLetter.substring(len-1, len).toUpperCase() + ":/";
				newFileName = driveLetter + tmp[1];
			}
			tmp = dirNm.split(":/");
			if (tmp.length > 1)
			{
				driveLetter = tmp[0];
				int len = driveLetter.length();
				driveLetter = driveLetter.substring(0, len-1) + driveLetter.substring(len-1, len).toUpperCase() + ":/";
				dirNm = driveLetter + tmp[1];
			}
			// Backslashes are converted here only in the directory part; the file part is
			// converted inside collapseRelativePath. Example: directory C:\data and file x.txt
			// give "C:/data/x.txt".
			String tmpDirNm = dirNm.trim().replace('\\', '/');
			strFile = tmpDirNm + (tmpDirNm.endsWith("/")? "" : "/") + newFileName.trim();
		}
		String collapsedPath = collapseRelativePath(strFile);
		return collapsedPath;
	}

	/**
	 * Keeps the calendar's millisecond precision, since it goes through getTime in milliseconds.
	 */
	public static Timestamp convertCalendarToTimestamp(Calendar calendar)
	{
		return new Timestamp(calendar.getTime().getTime());
	}

	/**
	 * Relies on the fixed layout of Timestamp.toString, yyyy-mm-dd hh:mm:ss.f, and copies its six
	 * digit groups into a 14-digit yyyyMMddHHmmss string. The fraction is dropped. A null
	 * timestamp yields "draft".
	 */
	public static String convertEffectiveDateToString(Timestamp effectiveDate)
	{
		if (effectiveDate != null)
		{
			StringBuffer effeDate = new StringBuffer();
			String dateStr = effectiveDate.toString();
			int p = 0;
			effeDate.append(dateStr.substring(p, p + 4));
			// p advances by the group length plus one, to step over the '-', ' ' or ':' separator
			// that follows each group.
			p += 4 + 1;
			effeDate.append(dateStr.substring(p, p + 2));
			p += 2 + 1;
			effeDate.append(dateStr.substring(p, p + 2));
			p += 2 + 1;
			effeDate.append(dateStr.substring(p, p + 2));
			p += 2 + 1;
			effeDate.append(dateStr.substring(p, p + 2));
			p += 2 + 1;
			effeDate.append(dateStr.substring(p, p + 2));
			return effeDate.toString();
		}
		else return "draft";
	}

	/**
	 * Throws StringIndexOutOfBoundsException for an empty string and NullPointerException for
	 * null.
	 */
	public static String convertFirstUpperChar(String str)
	{
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/**
	 * Reads year, month, day, hour, minute and second from fixed positions of Timestamp.toString.
	 * The month is stored zero-based because Calendar.set expects 0 for the first month.
	 */
	public static Calendar convertTimestampToCalendar(Timestamp timestamp)
	{
		Calendar calendar = Calendar.getInstance();
		String timeStr = timestamp.toString();
		calendar.set(	Integer.parseInt(timeStr.substring(0,4)),      // year
						Integer.parseInt(timeStr.substring(5,7)) - 1,  // month (-1)
						Integer.parseInt(timeStr.substring(8,10)),     // day_of_month
						Integer.parseInt(timeStr.substring(11,13)),    // hour
						Integer.parseInt(timeStr.substring(14,16)),    // minute
						Integer.parseInt(timeStr.substring(17,19)));   // second
		return calendar;
	}

	/**
	 * Escapes text onto one line: each newline becomes a backslash followed by n, and each
	 * backslash is doubled. The doubling lets convertToNormalEndOfLine tell an escaped newline
	 * from a literal backslash followed by n. Carriage returns pass through unchanged.
	 */
	public static String convertToFakeEndOfLine(String str)
	{
		if (str == null)
			return null;
		StringBuffer sb = new StringBuffer();
		char chars[] = str.toCharArray();
		for (char ch : chars)
		{
			if (ch == '\n')
				sb.append("\\n");
			else
			if (ch == '\\')
				sb.append("\\\\");
			else sb.append(ch);
		}
		return sb.substring(0);
	}

	/**
	 * Reverses convertToFakeEndOfLine with a toggle. A first backslash arms prevBkSls without
	 * output, a second disarms it and emits one backslash, and an n while armed emits a newline.
	 */
	public static String convertToNormalEndOfLine(String str)
	{
		if (str == null)
			return null;
		boolean prevBkSls = false;
		StringBuffer sb = new StringBuffer();
		char chars[] = str.toCharArray();
		for (char ch : chars)
		{
			if (ch == '\\')
			{
				// After a lone backslash, any character other than n or a backslash is copied
				// without the backslash, and a trailing lone backslash is dropped. Example: a
				// backslash followed by t yields just t.
				prevBkSls = prevBkSls? false : true;
				if (! prevBkSls)
					sb.append("\\");
			}
			else
			if (ch == 'n')
			{
				if (prevBkSls)
					sb.append('\n');
				else sb.append(ch);
				prevBkSls = false;
			}
			else
			{
				sb.append(ch);
				prevBkSls = false;
			}
		}
		return sb.substring(0);
	}

	/**
	 * Copies one file, or a directory tree recursively. It returns false when the source is
	 * missing or an exception escapes the copy. Results of the recursive calls are not checked, so
	 * true for a directory means only that its top level was processed.
	 */
	public static boolean copyFile(String srcFileNmStr, String dstFileNmStr)
	{
		FileInputStream	fis = null;
		FileOutputStream fos = null;
		try
		{
			String srcFileNm = replaceChars(srcFileNmStr, "\\", "/");
			String dstFileNm = replaceChars(dstFileNmStr, "\\", "/");

			File srcFile = new File(srcFileNm);
			if (! srcFile.exists())
				return false;

			// For a directory, the destination is created first and then each child is copied
			// under the same name, from the last listing entry to the first.
			if (srcFile.isDirectory())
			{
				// if direcotry then create directory
				makeDirectory(dstFileNm);

				File[] files = srcFile.listFiles();
				if (files != null)
				{
					for (int indx = files.length; --indx >= 0; )
					{
						String recrSrcNm = files[indx].getAbsolutePath();
						String recrDstNm = concatenateFile(dstFileNm, files[indx].getName());
						copyFile(recrSrcNm, recrDstNm);
					}
				}
				return true;
			}
			// createNewFile throws when the parent directory is missing, so the parent is created
			// from getPathFromFile and the call retried. A false return for an existing file does
			// no harm, because FileOutputStream truncates it.
			File dstFile = new File(dstFileNm);
			try
			{
				dstFile.createNewFile();
			}
			catch (Exception ex)
			{
				makeDirectory(getPathFromFile(dstFileNm));
				try
				{
					dstFile.createNewFile();
				}
				catch (Exception exx)
				{
				}
			}
			// Copies in 4096-byte chunks until read signals end of stream; with a non-empty buffer
			// read never returns 0.
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(dstFile);
			int len = 0;
			byte buf[] = new byte[4096];
			while ((len = fis.read(buf, 0, buf.length)) > 0)
			{
				fos.write(buf, 0, len);
			}
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
		finally
		{
			// Each close has its own try, so a failure on one stream does not skip the other. On
			// the early returns fis and fos are still null, and the resulting exceptions are
			// swallowed here.
			try
			{
				fis.close();
			}
			catch (Exception ex2)
			{
			}
			try
			{
				fos.close();
			}
			catch (Exception ex3)
			{
			}
		}
	}

	//3/1/2001 10:15:47 AM
	public static Timestamp createTimestampFromHTMLString(String stringTime)
	{
		// Parses M/d/yyyy h:mm:ss AM|PM by locating the first two slashes, spaces and colons. It
		// then converts to a 24-hour clock: 12 AM becomes 0, 12 PM stays 12, and other PM hours
		// gain 12, so 3:05:00 PM gives hour 15. A marker other than AM or PM leaves the hour as
		// parsed. A missing separator makes substring or parseInt throw.
		int intQuoteFwSlash = stringTime.indexOf("/");
		int intQuoteFwSlashSecond = stringTime.indexOf("/", intQuoteFwSlash + 1);
		int intQuoteSpace1st = stringTime.indexOf(" ");
		int intQuoteColon1st = stringTime.indexOf(":");
		int intQuoteColon2nd = stringTime.indexOf(":", intQuoteColon1st + 1);
		int intQuoteSpace2nd = stringTime.indexOf(" ", intQuoteSpace1st + 1);

		int monthField = Integer.parseInt(stringTime.substring(0, intQuoteFwSlash)) - 1;
		int dayField = Integer.parseInt(stringTime.substring(intQuoteFwSlash + 1, intQuoteFwSlashSecond));
		int yearField = Integer.parseInt(stringTime.substring(intQuoteFwSlashSecond + 1, intQuoteSpace1st));
		int hrField = Integer.parseInt(stringTime.substring(intQuoteSpace1st + 1, intQuoteColon1st));
		int minutesField = Integer.parseInt(stringTime.substring(intQuoteColon1st + 1, intQuoteColon2nd));
		int secondsField = Integer.parseInt(stringTime.substring(intQuoteColon2nd + 1, intQuoteSpace2nd));
		String strAMPM = stringTime.substring(intQuoteSpace2nd + 1, stringTime.length());

		if (strAMPM.equals("AM"))
		{
			if (hrField == 12)
			{
				hrField = 0;
			}
		}
		else if (strAMPM.equals("PM"))
		{
			if (hrField == 12)
			{
				hrField = 12;
			}
			else
			{
				hrField += 12;
			}
		}

		// Calendar.set does not touch the millisecond field filled in by getInstance, which is why
		// the nanos are zeroed below.
		Calendar calendar = Calendar.getInstance();
		calendar.set(yearField, monthField, dayField, hrField, minutesField, secondsField);
		Timestamp timestamp = convertCalendarToTimestamp(calendar);

		// strip off the fractional seconds
		timestamp.setNanos(0);
		return timestamp;
	}

	/**
	 * Parses yyyy-MM-dd HH:mm:ss by fixed character positions, so the separators are not checked
	 * and text after index 19 is ignored. Any parse failure is rethrown as the format message.
	 * Each range failure throws an Exception whose message names the field and its value; the
	 * month is shown 1-based.
	 */
	public static Timestamp createTimestampFromString(String stringTime) throws Exception
	{
		int year, month, day, hour, minutes, seconds;
		try
		{
			year = Integer.parseInt(stringTime.substring(0,4));
			month = Integer.parseInt(stringTime.substring(5,7)) - 1;
			day = Integer.parseInt(stringTime.substring(8,10));
			hour = Integer.parseInt(stringTime.substring(11,13));
			minutes = Integer.parseInt(stringTime.substring(14,16));
			seconds = Integer.parseInt(stringTime.substring(17,19));
		}
		catch (Exception ex)
		{
			throw new Exception("Date must be in format 'yyyy-MM-dd HH:mm:ss', not: " + stringTime + " !");
		}

		// Fields are range-checked one by one so that the message names the offending part, before
		// the calendar ever sees the values.
		if (year < 1900 || year > 2100)
			throw new Exception("Year value must be in [1900-2100] interval, not: " + year + " !");
		if (month < 0 || month > 11)
			throw new Exception("Month value must be in [1-12] interval, not: " + (month+1) + " !");
		switch (month)
		{
			case 0:
			case 2:
			case 4:
			case 6:
			case 7:
			case 9:
			case 11:  // months with 31 days
				if (day < 1 || day > 31)
					throw new Exception("Day value must be in [1-31] interval, not: " + day + " !");
				break;

			case 1:
				if ((year % 4) == 0)   // months with 29 days (leap year)
				{
					if (day < 1 || day > 29)
						throw new Exception("Day value must be in [1-29] interval, not: " + day + " !");
				}
				else // months with 28 days
				{
					if (day < 1 || day > 28)
						throw new Exception("Day value must be in [1-28] interval, not: " + day + " !");
				}
				break;

			case 3:
			case 5:
			case 8:
			case 10:  // months with 30 days
				if (day < 1 || day > 30)
					throw new Exception("Day value must be in [1-30] interval, not: " + day + " !");
				break;
		}
		if (hour < 0 || hour > 23)
			throw new Exception("Hour value must be in [0-23] interval, not: " + hour + " !");
		if (minutes < 0 || minutes > 59)
			throw new Exception("Minute value must be in [0-59] interval, not: " + minutes + " !");
		if (seconds < 0 || seconds > 59)
			throw new Exception("Second value must be in [0-59] interval, not: " + seconds + " !");

		// With leniency off, a combination the calendar rejects fails when getTime runs inside
		// convertCalendarToTimestamp. That failure is rethrown with the original input text.
		Calendar calendar = Calendar.getInstance();
		calendar.setLenient(false);
		try
		{
			calendar.set(year, month, day, hour, minutes, seconds);
			Timestamp timestamp = convertCalendarToTimestamp(calendar);
			return timestamp;
		}
		catch (Exception ex)
		{
			throw new Exception("Non existent date [" + stringTime + "]: " + ex.getMessage());
		}
	}

	/**
	 * Deletes the children depth-first before the directory itself, because File.delete fails on a
	 * non-empty directory. The children's results are ignored; only the final delete's outcome is
	 * returned.
	 */
	public static boolean deleteFile(String fileNm) throws IOException
	{
		File f = new File(fileNm);
		if (f.isDirectory())
		{
			File[] files = f.listFiles();
			for (int i=files.length; --i>=0; )
			{
				deleteFile(files[i].getAbsolutePath());
			}
		}
		return f.delete();
	}

	/**
	 * Shifts each channel by a percentage of 255 and clamps it to 0..255; alpha is always 200.
	 * Example: red 100 with R=20 gives 100 + 20*255/100 = 100 + 51 = 151. R=-50 on red 100 gives
	 * 100 - 127 = -27, clamped to 0.
	 */
	public static Color deriveColor(Color baseColor, int R, int G, int B)
	{
		int red = baseColor.getRed() + R*255/100;
		int green = baseColor.getGreen() + G*255/100;
		int blue = baseColor.getBlue() + B*255/100;
		int alpha = 200;

		if (red > 255)
			red = 255;
		if (green > 255)
			green = 255;
		if (blue > 255)
			blue = 255;

		if (red < 0)
			red = 0;
		if (green < 0)
			green = 0;
		if (blue < 0)
			blue = 0;

		return new Color(red, green, blue, alpha);
	}

	/**
	 * Treats null and the empty string as equal, compares lists element by element with this same
	 * rule, and otherwise uses equals. Example: [null, "a"] matches ["", "a"] here, though
	 * List.equals would not. A whitespace-only string is not treated as empty.
	 */
	public static boolean equalObjects(Object first, Object second)
	{
		if (first == second)
			return true;

		if (first == null && second != null && second instanceof String && ((String)second).length() == 0)
			return true;
		if (second == null && first != null && first instanceof String && ((String)first).length() == 0)
			return true;

		if (first != null && second != null)
		{
			// Lists of different sizes differ at once; equal sizes are compared pairwise by
			// position, recursing so that nested lists work too.
			if (first instanceof List && second instanceof List)
			{
				List<?> list1 = (List<?>)first;
				List<?> list2 = (List<?>)second;
				if (list1.size() != list2.size())
					return false;

				// compare list1 and list2
				int indx = 0;
				for (Object obj1 : list1)
				{
					Object obj2 = list2.get(indx++);
					if (! equalObjects(obj1, obj2))
						return false;
				}
				return true;
			}
			return first.equals(second);
		}
		return false;
	}

	/**
	 * Prefixes each regex metacharacter with a backslash so that replaceChars can hand literal
	 * text to String.replaceAll. Example: "a.b" becomes "a\.b", which matches only a literal dot.
	 */
	public static String escapeRegEx(String inStr)
	{
		if (inStr == null)
			return null;
		StringBuilder sb = new StringBuilder();
		char chars[] = inStr.toCharArray();
		for (char ch : chars)
		{
			switch (ch)
			{
				case '.':
				case '*':
				case '?':
				case '|':
				case '+':
				case '(':
				case ')':
				case '[':
				case ']':
				case '{':
				case '}':
				case '$':
				case '^':
				case '-':
				case '\\':
					sb.append("\\" + ch);
					break;
				default:
					sb.append(ch);
					break;
			}
		}
		return sb.toString();
	}

	/**
	 * Fills the screen width and the screen height less 30 pixels, anchored at the top-left
	 * corner.
	 */
	public static void expandToScreenSize(Component component)
	{
		Dimension d = getScreenSize();
		component.setSize(d.width, d.height - 30);
		component.setLocation(0, 0);
	}

	/**
	 * Takes the extension from the last dot of fileName, so a name without a dot makes substring
	 * throw. It collects every file with that extension under startDir and returns the first one,
	 * scanning from the end of the list, whose path text ends with fileName. Returns null when
	 * nothing matches. The match is a plain suffix test, so "b.xml" also matches "ab.xml".
	 */
	public static String findFileInDirectory(String fileName, String startDir)
	{
		String ext = fileName.substring(fileName.lastIndexOf('.'));
		String[] files = getAllFiles(startDir, ext);
		if (files != null)
		{
			for (int i=files.length; --i>=0; )
			{
				if (files[i].endsWith(fileName))
				{
					String fullFileNm = SccUtil.concatenateFile("", files[i]);
					return fullFileNm;
				}
			}
		}
		return null;
	}

	/**
	 * Produces "name,style,size", the form stringToFont splits on commas. Example: a bold 12-point
	 * font gives "<name>,1,12", since Font.BOLD is 1.
	 */
	public static String fontToString(Font font)
	{
		return font.getFontName() + "," + font.getStyle() + "," + font.getSize();
	}

	/**
	 * Streams the jar at the URL and collects the names of non-directory entries that end with
	 * ext, ignoring case. An exception from openConnection is rethrown as an IOException carrying
	 * its text.
	 */
	public static List<String> getAllEntriesFromJar(URL url, String ext) throws IOException
	{
		JarInputStream jis = null;
		List<String> nms = new ArrayList<String>();
		try
		{
			url.openConnection();
		}
		catch (Exception ex)
		{
			throw new IOException(ex.toString());
		}
		jis = new JarInputStream(url.openStream());
		ZipEntry zi;
		while ((zi = jis.getNextEntry()) != null)
		{
			if (zi.isDirectory())
				continue;
			String jarEntryName = zi.getName();
			if (jarEntryName.toLowerCase().endsWith(ext.toLowerCase()))
				nms.add(jarEntryName);
		}
		jis.close();
		return nms;
	}

	/**
	 * Recursively lists files under path whose lower-cased names end with ext. A missing or
	 * non-directory path yields an empty array. Results are absolute paths with forward slashes.
	 */
	public static String[] getAllFiles(String path, String ext)
	{
		List<String> files = new ArrayList<String>();
		File f = new File(path);
		if (f.exists() && f.isDirectory())
		{
			File[] fs = f.listFiles();
			for (int indx=0; indx<fs.length; indx++)
			{
				if (fs[indx].isDirectory())
				{
					String dirNm = SccUtil.concatenateFile(path, fs[indx].getName());
					String[] tmp = getAllFiles(dirNm, ext);
					for (String nm : tmp)
					{
						files.add(nm);
					}
				}
				else
				{
					// check files ...
					String fileNm = fs[indx].toString().toLowerCase().replace('\\', '/');
					String exten = ext.toLowerCase().replace('\\', '/');
					if (fileNm.endsWith(exten))
					{
						files.add(fs[indx].getAbsolutePath());
					}
					else
					{
						// After the endsWith test fails, a file still matches when its extension,
						// from its last dot, starts with ext with every '*' removed. Example: ext
						// ".htm*" gives the template ".htm", so x.html matches.
						int lastIndx = fileNm.lastIndexOf('.');
						if (lastIndx > 0)
						{
							String extTemplate = replaceChars(exten, "*", "");
							if (fileNm.substring(lastIndx).startsWith(extTemplate))
							{
								files.add(fs[indx].getAbsolutePath());
							}
						}
					}
				}
			}
		}
		String tmpFiles[] = new String[files.size()];
		int indx = 0;
		for (String fileNm : files)
		{
			fileNm = replaceChars(fileNm, "\\", "/");
			tmpFiles[indx++] = fileNm;
		}
		return tmpFiles;
	}

	/**
	 * Returns a digit's own character code, and a letter's upper-case code, as an int; anything
	 * else gives -1. Example: 'b' gives 'A' + 1 = 66.
	 */
	public static int getChar(char ch)
	{
		if (ch >= '0' && ch <= '9')
			return '0' + (ch - '0');
		if (ch >= 'a' && ch <= 'z')
			return 'A' + (ch - 'a');
		if (ch >= 'A' && ch <= 'Z')
			return 'A' + (ch - 'A');
		return -1;
	}

	public static String getCurrentDateLongText()
	{
		Calendar cal = Calendar.getInstance();
		return getDateLongText(cal);
	}

	public static String getCurrentDateTimeLongText()
	{
		Calendar cal = Calendar.getInstance();
		return getDateTimeLongText(cal);
	}

	/**
	 * Builds a 17-digit yyyyMMddHHmmssSSS stamp from the deprecated Date getters, which count
	 * years from 1900 and months from 0; that is why 1900 and 1 are added. The last three digits
	 * are the milliseconds, taken from the nanos field.
	 */
	public static String getCurrentTime()
	{
		java.sql.Timestamp tmst = new java.sql.Timestamp(System.currentTimeMillis());
		StringBuffer sb = new StringBuffer();
		sb.append(1900 + tmst.getYear()).append(twoDigitFormat(1 + tmst.getMonth()))
		.append(twoDigitFormat(tmst.getDate()))
		.append(twoDigitFormat(tmst.getHours()))
		.append(twoDigitFormat(tmst.getMinutes()))
		.append(twoDigitFormat(tmst.getSeconds()))
		.append(threeDigitFormat(tmst.getNanos()/1000000));
		return sb.toString();
	}

	public static long getCurrentTimeInMillis()
	{
		return System.currentTimeMillis();
	}

	public static String getCurrentTimeLongText()
	{
		Calendar cal = Calendar.getInstance();
		return getTimeLongText(cal);
	}

	public static Timestamp getCurrentTimestamp()
	{
		return convertCalendarToTimestamp(Calendar.getInstance());
	}

	/**
	 * Formats "Mon d, yyyy" with a three-letter English month and an unpadded day. Example: month
	 * index 4, day 7 and year Y give "May 7, Y".
	 */
	public static String getDateLongText(Calendar cal)
	{
		String tmp = "";
		int mn = cal.get(Calendar.MONTH);
		if (mn == 0)
			tmp += "Jan";
		if (mn == 1)
			tmp += "Feb";
		if (mn == 2)
			tmp += "Mar";
		if (mn == 3)
			tmp += "Apr";
		if (mn == 4)
			tmp += "May";
		if (mn == 5)
			tmp += "Jun";
		if (mn == 6)
			tmp += "Jul";
		if (mn == 7)
			tmp += "Aug";
		if (mn == 8)
			tmp += "Sep";
		if (mn == 9)
			tmp += "Oct";
		if (mn == 10)
			tmp += "Nov";
		if (mn == 11)
			tmp += "Dec";
		tmp += " " + cal.get(Calendar.DATE) + ", ";
		tmp += cal.get(Calendar.YEAR);
		return tmp;
	}

	public static String getDateTimeLongText(Calendar cal)
	{
		return getDateLongText(cal) + ", " + getTimeLongText(cal);
	}

	/**
	 * Parses the Timestamp.toString layout by position, so the month here is 1-based, unlike in
	 * the Calendar overload. Minutes and seconds are copied together with their colons from
	 * positions 13 to 19.
	 */
	public static String getDateTimeLongText(Timestamp t)
	{
		String tmp = "";
		String txtTime = t.toString();
		int mn = Integer.parseInt(txtTime.substring(5, 7));
		if (mn == 1)
			tmp += "Jan";
		if (mn == 2)
			tmp += "Feb";
		if (mn == 3)
			tmp += "Mar";
		if (mn == 4)
			tmp += "Apr";
		if (mn == 5)
			tmp += "May";
		if (mn == 6)
			tmp += "Jun";
		if (mn == 7)
			tmp += "Jul";
		if (mn == 8)
			tmp += "Aug";
		if (mn == 9)
			tmp += "Sep";
		if (mn == 10)
			tmp += "Oct";
		if (mn == 11)
			tmp += "Nov";
		if (mn == 12)
			tmp += "Dec";
		tmp += " " + Integer.parseInt(txtTime.substring(8, 10)) + ", ";
		tmp += txtTime.substring(0, 4) + ", ";
		// Converts to a 12-hour clock: hour 0 becomes 12 am and 12 stays 12 pm. Example: 15:04:09
		// gives "3:04:09pm", with no space before pm, unlike getTimeLongText.
		int hr = Integer.parseInt(txtTime.substring(11, 13));
		String amPM = null;
		if (hr == 0)
		{
			amPM = "am";
			hr = 12;
		}
		else if (hr < 12)
			amPM = "am";
		else if (hr == 12)
			amPM = "pm";
		else if (hr > 12)
		{
			hr -= 12;
			amPM = "pm";
		}
		tmp += hr + txtTime.substring(13, 19) + amPM;
		return tmp;
	}

	/**
	 * Returns the signed number of days from the first date to the second, each taken at local
	 * midnight; the result is negative when the second date is earlier.
	 */
	public static int getDiffDays(int inDay, int inMonth, int inYear, int toDay, int toMonth, int toYear)
	{
		// The deprecated Date(year, month, day) constructor adds 1900 to the year and counts
		// months from 0.
		Date inDate = new Date(inYear - 1900, inMonth - 1, inDay);
		Date toDate = new Date(toYear - 1900, toMonth - 1, toDay);
		long diffTime = toDate.getTime() - inDate.getTime();
		// Rounded, so a daylight saving hour does not cost a day.
		return (int)Math.round(diffTime / (1000d * 60d * 60d * 24d));
	}

	/**
	 * Finds the directory of targetFileNm, expresses sourceDir relative to it, and keeps only the
	 * leading dots and slashes. Example: a target in "/a/b/" and sourceDir "/a/c" give the
	 * relative path "../c", so the result is "../".
	 */
	public static String getDotsForRelativePath(String targetFileNm, String sourceDir)
	{
		String sourceDirFile = SccUtil.getPathFromFile(targetFileNm);
		String relativeTarget = SccUtil.getRelativePathForFile(sourceDir, sourceDirFile);
		String dotsStr = SccUtil.getDotsFromRelativePath(relativeTarget);
		return dotsStr;
	}

	/**
	 * Returns the run of '.' and '/' characters at the start of the path. Text up to and including
	 * the first space after index 0 is cut off first. A path made only of dots and slashes never
	 * reaches the break, so the result is "".
	 */
	public static String getDotsFromRelativePath(String path)
	{
		int indx = path.indexOf(" "); // cut off prefix again ...
		if (indx > 0)
			path = path.substring(indx+1);
		String sb = "";
		for (int i=0; i<path.length(); i++)
		{
			char ch = path.charAt(i);
			if (ch == '.' || ch == '/')
				continue;
			sb = path.substring(0, i);
			break;
		}
		return sb;
	}

	/**
	 * Scans entries in order and returns the first non-directory ZipEntry whose name equals
	 * zipEntryNm, ignoring case, or null if none does. The stream is closed before returning, so
	 * only the entry's metadata is available. A failure building the File is rethrown as
	 * IOException.
	 */
	public static ZipEntry getEntryFromJar(String jarFileNm, String zipEntryNm) throws IOException
	{
		File fle;
		try
		{
			fle = new File(jarFileNm);
		}
		catch (Exception ex)
		{
			throw new IOException(ex.toString());
		}
		JarInputStream jis = new JarInputStream(new FileInputStream(fle));
		ZipEntry zi;
		while ((zi = jis.getNextEntry()) != null)
		{
			if (zi.isDirectory())
				continue;
			String jarEntryName = zi.getName();
			if (jarEntryName.toLowerCase().equals(zipEntryNm.toLowerCase()))
			{
				jis.close();
				return zi;
			}
		}
		jis.close();
		return null;
	}

	/**
	 * Tries the system class loader first and then a lookup relative to this class. The URL's file
	 * part is passed through getFileNmFromURL; null is returned when neither lookup finds the
	 * resource.
	 */
	public static String getFileFromClasspath(String resource)
	{
		String retFileNm = null;
		URL url = java.lang.ClassLoader.getSystemResource(resource);
		if (url == null)
		{
			// A name without a leading '/' is resolved relative to this class's package,
			// com/callenor/widgets.
			url = SccUtil.class.getResource(resource);
		}
		if (url != null)
		{
			retFileNm = getFileNmFromURL(url.getFile());
		}
		return retFileNm;
	}

	/**
	 * Drops everything up to and including the first "file:", matched case-insensitively, and
	 * every slash after it. Example: "jar:file:/C:/x.jar!/e" gives "C:/x.jar!/e". Text without
	 * "file:" is returned unchanged.
	 */
	public static String getFileNmFromURL(String strFile)
	{
		String retFileNm = null;
		if (strFile == null)
			return retFileNm;

		int indx = -1;
		if ((indx = strFile.toLowerCase().indexOf("file:")) >= 0)
		{
			indx += 5;
			while (strFile.charAt(indx) == '/')
				indx++;
			retFileNm = strFile.substring(indx);
		}
		else retFileNm = strFile;
		return retFileNm;
	}

	/**
	 * Falls back to "1.0 build 1" when no classpath jar's manifest carries the attribute in a
	 * named section.
	 */
	public static String getImplementationVersion()
	{
		return getPropertyFromManifest("Implementation-Version", "1.0 build 1");
	}

	/**
	 * Returns the index of the ocurrance-th occurrence of ch, counting from 1, or -1 when there
	 * are fewer occurrences, when str is null, or when ocurrance is 0 or less. Example: "a/b/c"
	 * with '/' and 2 gives 3.
	 */
	public static int getIndexForCharPosition(String str, char ch, int ocurrance)
	{
		int indx = -1;
		int count = 0;
		for (int i=0; str!=null && i<str.length(); i++)
		{
			if (str.charAt(i) == ch)
			{
				if (++count == ocurrance)
				{
					indx = i;
					break;
				}
			}
		}
		return indx;
	}

	/**
	 * Looks the entry up by exact, case-sensitive name, unlike getEntryFromJar. The caller owns
	 * the returned stream.
	 */
	public static InputStream getInputStreamFromJar(String jarFileNm, String zipEntryNm) throws IOException
	{
		JarFile jf = new JarFile(jarFileNm);
		JarEntry entry = jf.getJarEntry(zipEntryNm);
		// The JarFile stays open while a stream is returned, because closing it would also close
		// that stream; it is closed when the entry is absent.
		try
		{
			if (entry != null)
			{
				InputStream is = jf.getInputStream(entry);
				return is;
			}
		}
		finally
		{
			if (entry == null)
				jf.close();
		}
		return null;
	}

	/**
	 * Jar paths come from the class loader that SccExternalJarsMgr.getClassLoader() returns, its
	 * parents, and java.class.path; see _getJarsFromClasspath.
	 */
	public static List<String> getJarsFromClasspath()
	{
		ClassLoader cl = SccExternalJarsMgr.getClassLoader();
		return _getJarsFromClasspath(cl);
	}

	/**
	 * Returns the first class-loader URL whose text ends with nm, ancestors first; see _getJarURL.
	 */
	public static URL getJarURL(String nm)
	{
		ClassLoader cl = SccExternalJarsMgr.getClassLoader();
		return _getJarURL(cl, nm);
	}

	/**
	 * Splits on '\n', removes a '\r' directly before it, and always adds the text after the last
	 * newline. Example: "a\r\nb\n" gives three lines: "a", "b" and "".
	 */
	public static String[] getLines(String txt)
	{
		List<String> ln = new ArrayList<String>();
		int c = 0;
		char[] chars = txt.toCharArray();
		for (int i=0; i<chars.length; i++)
		{
			if (chars[i] == '\n')
			{
				if (i > 0 && chars[i-1] == '\r')
					ln.add(txt.substring(c, i-1));
				else ln.add(txt.substring(c, i));
				c = i + 1;
			}
		}
		ln.add(txt.substring(c));
		return ln.toArray(new String[0]);
	}

	/**
	 * Reports kilobytes, each rounded up by adding 1 after integer division. Used is total minus
	 * free, so those two added 1s cancel.
	 */
	public static String getMemorySizes()
	{
		Runtime runtime = Runtime.getRuntime();
		long maxMemory = runtime.maxMemory()/1024 + 1;
		long freeMemory = runtime.freeMemory()/1024 + 1;
		long totalMemory = runtime.totalMemory()/1024 + 1;
		String msg =	"Current memory size: " +
						"Max = " + maxMemory + " KB, " +
						"Used = " + (totalMemory - freeMemory) + " KB, " +
						"Free = " + freeMemory + " KB.";
		return msg;
	}

	/**
	 * Returns the upper-cased character after the first single '&', or -1 if there is none. A "&&"
	 * pair stands for a literal ampersand and is skipped. Example: "Save && E&xit" gives 'X'.
	 */
	public static int getMenuMnemonic(String keyword)
	{
		if (keyword != null && keyword.length() > 0)
		{
			char chars[] = keyword.toUpperCase().toCharArray();
			for (int i=0; i<chars.length; i++)
			{
				if (chars[i] == '&')
				{
					if (i+1 < chars.length)
					{
						if (chars[i+1] != '&')
							return chars[i+1];
						else i++;
					}
				}
			}
			return -1;
		}
		else return -1;
	}

	/**
	 * Removes each single '&' and turns each "&&" into one '&', giving the label as displayed; a
	 * '&' as the last character is kept. Example: "Save && E&xit" becomes "Save & Exit".
	 */
	public static String getMenuString(String menuStr)
	{
		if (menuStr != null && menuStr.length() > 0)
		{
			char[] chars = menuStr.toCharArray();
			StringBuffer sb = new StringBuffer();
			int indx = 0;
			for (int i=0; i<chars.length; i++)
			{
				if (chars[i] == '&')
				{
					if (i+1 < chars.length)
					{
						if (chars[i+1] == '&')
						{
							sb.append(menuStr.substring(indx, i+1));
							indx = i + 2;
							i++;
						}
						else
						{
							sb.append(menuStr.substring(indx, i));
							indx = i + 1;
						}
					}
				}
			}
			sb.append(menuStr.substring(indx));
			return sb.toString();
		}
		else return menuStr;
	}

	/**
	 * Uses the last forward slash and looks for a backslash only when no forward slash exists.
	 * Example: "a/b\c" gives "b\c". A name with no separator is returned whole.
	 */
	public static String getOnlyFileName(String fileNm)
	{
		String onlyFileNm = "";
		int indx = fileNm.lastIndexOf("/");
		if (indx == -1)
			indx = fileNm.lastIndexOf("\\");
		if (indx == -1)
			onlyFileNm = fileNm;
		else onlyFileNm = fileNm.substring(indx + 1);
		return onlyFileNm;
	}

	/**
	 * Linear search with equals; currVal must not be null, while entries of opts may be.
	 */
	public static int getOptionIndex(String currVal, String opts[])
	{
		for (int i=0; i<opts.length; i++)
		{
			if (currVal.equals(opts[i]))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the nearest enclosing Dialog, or null when the component is not inside one.
	 */
	public static Dialog getParentDialog(Component component)
	{
		return (Dialog)SwingUtilities.getAncestorOfClass(java.awt.Dialog.class, component);
	}

	public static Frame getParentFrame(Component component)
	{
		return (Frame)SwingUtilities.getAncestorOfClass(java.awt.Frame.class, component);
	}

	/**
	 * Returns the directory part with its trailing separator, such as "a/b/" for "a/b/c.txt", or
	 * null for null, empty or separator-free input. A backslash is searched for only when no
	 * forward slash exists.
	 */
	public static String getPathFromFile(String fileNm)
	{
		String pathOnly = null;
		if (fileNm == null || fileNm.length() == 0)
			return pathOnly;
	
		int indx = fileNm.lastIndexOf('/');
		if (indx == -1)
			indx = fileNm.lastIndexOf('\\');
		if (indx >= 0)
			pathOnly = fileNm.substring(0, indx + 1);
		return pathOnly;
	}

	/**
	 * Returns the first value found in the named sections of the manifests of existing classpath
	 * jars, in getJarsFromClasspath order; main attributes are not consulted. Any exception for
	 * one jar, including a jar without a manifest, just moves on to the next.
	 */
	public static String getPropertyFromManifest(String property, String defaultValue)
	{
		List<String> jars = getJarsFromClasspath();
		for (String jar : jars)
		{
			try
			{
				File inFile = new File(jar);
				if (! inFile.exists())
					continue;
				Manifest manifest = getManifest(jar);
				Map<String, Attributes> mapAttr = manifest.getEntries();
				for (Attributes attr : mapAttr.values())
				{
					String value = attr.getValue(property);
					if (value != null)
						return value;
				}
			}
			catch (Exception ex)
			{
			}
		}
		return defaultValue;
	}

	/**
	 * Expresses filePath relative to basePath. Both are normalized to forward slashes with no
	 * trailing slash and an uppercased drive letter. The base is then trimmed one segment at a
	 * time, adding "../" for each, until filePath starts with it. Returns null when either path is
	 * empty or only one of them has a drive prefix.
	 */
	public static String getRelativePathForFile(String filePath, String basePath)
	{
		String retFileNm = null;
		if (filePath == null || filePath.length() == 0 || basePath == null || basePath.length() == 0)
			return retFileNm;

		filePath = filePath.replace('\\', '/');
		if (filePath.endsWith("/"))
			filePath = filePath.substring(0, filePath.length() - 1);
		filePath = filePath.replace("/./", "/");

		basePath = basePath.replace('\\', '/');
		if (basePath.endsWith("/"))
			basePath = basePath.substring(0, basePath.length() - 1);
		basePath = basePath.replace("/./", "/");

		// check if drive letter is uppercase
		String fileNopps = filePath;
		String baseNopps = basePath;
		boolean isFilePath = false;
		boolean isBasePath = false;
		String[] tmps = filePath.split(":/");
		if (tmps.length > 1)
		{
			isFilePath = true;
			int len = tmps[0].length();
			fileNopps = tmps[0].substring(0, len-1) + tmps[0].substring(len-1, len).toUpperCase() + ":/" + tmps[1];
		}
		tmps = basePath.split(":/");
		if (tmps.length > 1)
		{
			int len = tmps[0].length();
			isBasePath = true;
			baseNopps = tmps[0].substring(0, len-1) + tmps[0].substring(len-1, len).toUpperCase() + ":/" + tmps[1];
		}
		if (isFilePath && !isBasePath || !isFilePath && isBasePath)
			// does not make sense to compare ...
			return retFileNm;

		// Example: file "C:/a/b/x.xml" and base "c:/a/c". The base becomes "C:/a/c", then one step
		// up gives "C:/a" plus "../", and the remainder after "C:/a/" is "b/x.xml", so the result
		// is "../b/x.xml".
		if (getLastFileDelimeter(fileNopps) >= 0)
		{
			boolean found = false;
			retFileNm = "";
			while (! found)
			{
				if (fileNopps.startsWith(baseNopps))
				{
					int indx = baseNopps.endsWith("/") || baseNopps.length() == 0? baseNopps.length() : baseNopps.length() + 1;
					if (indx < fileNopps.length())
						retFileNm += fileNopps.substring(indx);
					found = true;
				}
				else
				{
					retFileNm += "../";
					if (baseNopps.endsWith("/"))
						baseNopps = baseNopps.substring(0, baseNopps.length() - 1);
					int lastFilePosInBase = getLastFileDelimeter(baseNopps);
					// When no separator remains past index 0, the base becomes empty. Every path
					// starts with "", so the loop always ends, and the whole file path is appended
					// after the "../" steps.
					if (lastFilePosInBase <= 0)
						baseNopps = "";
					else baseNopps = baseNopps.substring(0, lastFilePosInBase);
				}
			}
		}
		else retFileNm = fileNopps;  // can't go back more than current directory

		// Collapses any doubled slash left by the concatenation.
		retFileNm = replaceChars(retFileNm, "//", "/");
		return retFileNm;
	}

	/**
	 * Tries, in order: relativeFile as a path (or fileNmFromJAR under the working directory when
	 * relativeFile is blank); a recursive search of the working directory; the system class
	 * loader; this class's loader; and each classpath jar by exact entry name. Returns null if all
	 * of them fail.
	 */
	public static InputStream getResourcesInputStream(String relativeFile, String fileNmFromJAR) throws IOException
	{
		InputStream fis = null;	
		try
		{
			String currDir = new File(".").getAbsolutePath();
			// getAbsolutePath of "." ends in the dot, so dropping the last character leaves the
			// directory with its trailing separator.
			currDir = currDir.substring(0, currDir.length() - 1); //remove the dot 
	
			String newRelativeFile = relativeFile;
			if (relativeFile == null || relativeFile.length() == 0)
			{
				relativeFile = fileNmFromJAR;
				newRelativeFile = currDir + fileNmFromJAR;
			}
			File f = new File(newRelativeFile);
			if (f.exists())
				fis = new FileInputStream(newRelativeFile);
			else
			{
				String fileNm = findFileInDirectory(newRelativeFile, currDir);
				if (fileNm != null)
					fis = new FileInputStream(fileNm);
			}
		}
		catch (Exception ex)
		{
			fis = null;
		}
		// Filesystem errors above are swallowed so the resource lookups below still run; those
		// lookups use the plain name, not the working-directory path.
		if (relativeFile == null || relativeFile.length() == 0)
			relativeFile = fileNmFromJAR;
		if (fis == null)
			fis = java.lang.ClassLoader.getSystemResourceAsStream(relativeFile);
		if (fis == null)
			fis = SccUtil.class.getClassLoader().getResourceAsStream(relativeFile);
		if (fis == null)
		{
			// check in the jars of the classpath
			List<String> jars = getJarsFromClasspath();
			for (String jar : jars)
			{
				try
				{
					InputStream is = getInputStreamFromJar(jar, relativeFile);
					if (is != null)
						return is;
				}
				catch (Exception ex)
				{
					continue;
				}
			}
		}
		return fis;
	}

	public static Dimension getScreenSize()
	{
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/**
	 * Chains the toString of th and of each cause, separated by "caused by" markers, without any
	 * stack frames; th's monitor is held while it is read.
	 */
	public static String getStackCauses(Throwable th)
	{
		synchronized (th)
		{
			String str = th.toString();
			Throwable cause = th.getCause();
			if (cause != null)
			{
				str += "\n  caused by:\n" + getStackCauses(cause);
			}
			return str;
		}
	}

	/**
	 * Returns the current thread's stack with this method's own frame removed, so element 0 is the
	 * caller.
	 */
	public static StackTraceElement[] getStackTrace()
	{
		Exception ex = new Exception();
		ex.fillInStackTrace();
		StackTraceElement[] tmpStackTrace = ex.getStackTrace();
		StackTraceElement[] stackTrace = new StackTraceElement[tmpStackTrace.length - 1];
		for (int i=1; i<tmpStackTrace.length; i++)
			stackTrace[i-1] = tmpStackTrace[i];
		return stackTrace;
	}

	/**
	 * Lists every frame of th, one tab-indented frame per line, then recurses into the cause after
	 * a "caused by" marker. Each cause's frames are printed in full, including those it shares
	 * with the enclosing trace.
	 */
	public static String getStackTrace(Throwable th)
	{
		synchronized (th)
		{
			String str = th.toString();
			StackTraceElement[] stackTrace = th.getStackTrace();
			for (StackTraceElement element : stackTrace)
			{
				str += "\n\t" + element;
			}
			Throwable cause = th.getCause();
			if (cause != null)
			{
				str += "\n  caused by:\n" + getStackTrace(cause);
			}
			return str;
		}
	}

	/**
	 * Gives the same frames as getStackTrace() but as text, one tab-indented frame per line,
	 * starting with the caller.
	 */
	public static String getStackTraceString()
	{
		Exception ex = new Exception();
		ex.fillInStackTrace();
		StackTraceElement[] tmpStackTrace = ex.getStackTrace();
		String stackTrace = "";
		for (int i=1; i<tmpStackTrace.length; i++)
			stackTrace += "\t" + tmpStackTrace[i] + "\n";
		return stackTrace;
	}

	/**
	 * Reads to end of stream in 4096-byte chunks and decodes with the platform default charset.
	 * The stream is left open for the caller.
	 */
	public static String getStringFrom(InputStream is) throws IOException
	{
		String text = "";
		byte[] ba = null;
		int read = -1;
		ba = new byte[4096];
		// The bytes are decoded once at the end, so no character is split between two chunks.
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		while ((read = is.read(ba)) != -1)
		{
			bytes.write(ba, 0, read);
		}
		text = bytes.toString();
		return text;
	}

	/**
	 * Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. Example: 00:05:09 gives "12:05:09 am"
	 * and 13:05:09 gives "1:05:09 pm".
	 */
	public static String getTimeLongText(Calendar cal)
	{
		String tmp = null;
		int i = cal.get(Calendar.HOUR);
		if (i == 0)
			i = 12;
		tmp = i + ":";
		tmp += twoDigitFormat(cal.get(Calendar.MINUTE)) + ":";
		tmp += twoDigitFormat(cal.get(Calendar.SECOND));
		if (cal.get(Calendar.AM_PM) == Calendar.AM)
			tmp += " am";
		else
			tmp += " pm";
		return tmp;
	}

	/**
	 * Input containing a '-' after index 0 is passed through as is. Otherwise compact yyyyMMdd or
	 * yyyyMMddHHmmss is rewritten into yyyy-MM-dd HH:mm:ss; an 8-character input gets 00:00:00.
	 * createTimestampFromString then validates the result. A string too short for the positions
	 * read makes substring throw, which is reported as the format message.
	 */
	public static Timestamp getTimestampFromString(String stringTime) throws Exception
	{
		StringBuffer sb = new StringBuffer((stringTime.indexOf('-') <= 0) ? "" : stringTime);
		if (sb.length() == 0)
		{
			try
			{
				int p = 0;
				sb.append(stringTime.substring(p, p + 4)).append('-');
				p += 4;
				sb.append(stringTime.substring(p, p + 2)).append('-');
				p += 2;
				sb.append(stringTime.substring(p, p + 2)).append(' ');
				if (stringTime.length() == 8)
				{
					sb.append("00:00:00");
				}
				else
				{
					p += 2;
					sb.append(stringTime.substring(p, p + 2)).append(":");
					p += 2;
					sb.append(stringTime.substring(p, p + 2)).append(":");
					p += 2;
					sb.append(stringTime.substring(p, p + 2));
				}
			}
			catch (Exception ex)
			{
				throw new Exception("Date must be in format 'yyyyMMdd' or 'yyyy-MM-dd HH:mm:ss', not: " + stringTime + " !");
			}
		}
		return createTimestampFromString(sb.toString());
	}

	/**
	 * Uses File.toURL, which does not percent-encode characters such as spaces, then turns any
	 * backslashes into slashes. Returns null for a null name or a malformed URL.
	 */
	public static String getURLFromFileNm(String fileNm)
	{
		if (fileNm == null)
			return null;

		File f = new File(fileNm);
		try
		{
			String fileUrl = f.toURL().toString();
			fileUrl = replaceChars(fileUrl, "\\", "/");
			return fileUrl;
		}
		catch (MalformedURLException ex)
		{
			return null;
		}
	}

	/**
	 * Wraps the path as " [path] " when internal is true, and otherwise between %URL%< and >%URL%
	 * markers.
	 */
	public static String internalURL(boolean internal, String urlPath)
	{
		if (internal)
			return " [" + urlPath + "] ";
		return "%URL%<" + urlPath + ">%URL%";
	}

	public static boolean isEmptyString(String inStr)
	{
		if (inStr == null || inStr.trim().length() == 0)
			return true;
		else return false;
	}

	/**
	 * A path counts as relative unless it starts with '/' or '\', or contains ":/" or ":\" after
	 * index 0. Null or empty is not relative. Example: "C:/x" is absolute and "x/y" is relative.
	 */
	public static boolean isRelativePath(String fileNm)
	{
		if (fileNm == null || fileNm.length() == 0)
			return false;
		if (fileNm.charAt(0) != '/' && fileNm.charAt(0) != '\\' && fileNm.indexOf(":/") <= 0 && fileNm.indexOf(":\\") <= 0)
			return true;
		return false;
	}

	/**
	 * The empty string counts as valid. getTimestampFromString either returns a timestamp or
	 * throws, so an invalid date surfaces as that exception rather than as false.
	 */
	public static boolean isValidDate(String strdate) throws Exception
	{
		if ("".equals(strdate))
		{
			return true;
		}

		Timestamp timestamp = getTimestampFromString(strdate);

		if (timestamp == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Shows an error dialog when isValidName returns a warning, titled "Missing Name" when the
	 * warning starts with "Missing" and titled with the name otherwise. Returns whether the name
	 * passed.
	 */
	public static boolean isValidName(Component parent, String name)
	{
		String warn = isValidName(name);

		//check name
		if (warn.length() > 0)
		{
			if (warn.startsWith("Missing"))
				JOptionPane.showMessageDialog(parent, warn, "Missing Name", JOptionPane.ERROR_MESSAGE);
			else JOptionPane.showMessageDialog(parent, warn, "Invalid Name [" + name + "]", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public static String isValidName(String name)
	{
		return isValidName(name, 0);
	}

	/**
	 * Bit flags OR-ed into the allow argument of isValidName, each admitting one more punctuation
	 * character. Example: ALLOW_DOT | ALLOW_DASH = 0x03 accepts "a.b-c".
	 */
	public static byte ALLOW_DOT = 0x01;
	public static byte ALLOW_DASH = 0x02;
	public static byte ALLOW_COMMA = 0x04;
	public static byte ALLOW_DOLLAR = 0x08;

	/**
	 * Trims the name, then scans from the last character to the first and stops at the first
	 * disallowed one met, so the warning names the rightmost bad character. A leading digit is
	 * rejected even when the flags would admit other punctuation. An empty name keeps the "Missing
	 * Name" warning because the loop does not run. A valid name returns "".
	 */
	public static String isValidName(String name, int allow)
	{
		String warn = "";
		name = name.trim();
		if (name.equals(""))
		{
			warn = "Missing Name : A name must be entered !";
		}
		for (int i=name.length() - 1; i>=0; i--)
		{
			char ch = name.charAt(i);
			if (i == 0 && (ch >= '0' && ch <= '9'))
			{
				// first character must not be digit
				warn = "Invalid Name [" + name + "] : The name must " +
						"start with letter and contain letters (a-zA-Z), " +
						"digits (0-9) or '_' !";
				break;
			}
			if ((allow&ALLOW_DOT) != 0 && ch == '.') continue;
			if ((allow&ALLOW_DASH) != 0 && ch == '-') continue;
			if ((allow&ALLOW_COMMA) != 0 && ch == ',') continue;
			if ((allow&ALLOW_DOLLAR) != 0 && ch == '$') continue;
			if (ch == '_') continue;
			if (ch >= 'a' && ch <= 'z') continue;
			if (ch >= 'A' && ch <= 'Z') continue;
			if (ch >= '0' && ch <= '9') continue;
			{
				// Reached only when no test above accepted the character.
				warn = "Invalid Name [" + name + "] : The name must " +
						"start with letter and contain letters (a-zA-Z), " +
						"digits (0-9) or '_', not '" + ch +"' !";
				break;
			}
		}
		return warn;
	}

	public static boolean isWindowsPlatform()
	{
		String strOS = System.getProperty("os.name");
		boolean isWindows = false;
		if (strOS != null && strOS.startsWith("Windows"))
		{
			isWindows = true;
		}
		return isWindows;
	}

	/**
	 * Truncates to at most length characters; a negative length makes substring throw.
	 */
	public static String limitString(String inStr, int length)
	{
		if (inStr == null)
			return null;

		String shortStr = inStr;
		if (inStr.length() > length)
			shortStr = inStr.substring(0, length);
		return shortStr;
	}

	/**
	 * Finds the font through getResourcesInputStream, passing fontNm both as a path and as a
	 * resource name. The stream is closed once Font.createFont has read it.
	 */
	public static Font loadFont(String fontNm) throws IOException, FontFormatException
	{
		InputStream is = SccUtil.getResourcesInputStream(fontNm, fontNm);
		try
		{
			return Font.createFont(Font.TRUETYPE_FONT, is);
		}
		finally
		{
			is.close();
		}
	}

	/**
	 * Returns the first classpath jar, in getJarsFromClasspath order, that has an entry with
	 * exactly this name, or null. A jar that cannot be opened is reported on stdout and skipped.
	 */
	public static String lookupForJar(String fileNm)
	{
		List<String> jars = getJarsFromClasspath();
		String jarFileNm = null;
		for (String jar : jars)
		{
			try
			{
				InputStream is = getInputStreamFromJar(jar, fileNm);
				if (is != null)
				{
					jarFileNm = jar;
					break;
				}
			}
			catch (Exception ex)
			{
				System.out.println(ex.getMessage() + ": " + jar + ", " + fileNm);
				continue;
			}
		}
		return jarFileNm;
	}

	/**
	 * Manual check that prints the results of a file search, the classpath jar list, an
	 * end-of-line escaping round trip, two day differences, and a relative/concatenated path
	 * conversion. It also calls SccSoundsUtil.singPCM on two .wav paths, then exits the JVM.
	 */
	public static void main(String[] args)
	{
		String files = findFileInDirectory("XMLCfgElemDefn.xml", ".");
		System.out.println("filename = " + files);

		System.out.println("============== START =============");

		List<String> list = getJarsFromClasspath();
		System.out.println("classpath = " + list);

		String str = "multi\nline\nstring";

		System.out.println("str = " + str + ", multi.lin.str = " + convertToFakeEndOfLine(str) +
			", one.line = " + convertToNormalEndOfLine(convertToFakeEndOfLine(str)));

		int diffDays = getDiffDays(26, 4, 2002, 16, 5, 2004);
		System.out.println("Diff.1 = " + diffDays);

		String mp3 = "C:\\WINNT\\Media\\Windows Logon Sound.wav";
		SccSoundsUtil.singPCM(mp3, true);

		int diffDays2 = getDiffDays(16, 5, 2000, 26, 4, 2002);
		System.out.println("Diff.2 = " + diffDays2);

		String mp3b = "C:\\WINNT\\Media\\Utopia Windows Start.WAV";
		SccSoundsUtil.singPCM(mp3b, true);

		String fileNm = "C:/My Documents/projects/imp/demo/xmlcfg files/myFile.xml";
		String base1 = "c:/My Documents/projects/imp/demo/";

		// The relative path comes out as "xmlcfg files/myFile.xml", and concatenating it back onto
		// base1 gives fileNm again.
		String relFile = getRelativePathForFile(fileNm, base1);
		System.out.println("Relative path (" + fileNm + " ~ " + base1 + ") = " + relFile);
		String concFile = concatenateFile(base1, relFile);
		System.out.println("Concatenated path (" + base1 + " + " + relFile + ") = " + concFile);

		System.out.println("============== STOP  =============");

		System.exit(0);
	}

	/**
	 * Returns the result of mkdirs, which is false when the directory already exists, so false
	 * alone does not mean the directory is missing.
	 */
	public static boolean makeDirectory(String dirNm)
	{
		if (dirNm != null)
		{
			dirNm = dirNm.replace('\\', '/');
			File f = new File(dirNm);
			return f.mkdirs();
		}
		return false;
	}

	public static void openWebBrowser(String url)
	{
		if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("www.") || url.toLowerCase().startsWith("file:/"))
		{
			if (url.toLowerCase().startsWith("www."))
			{
				url = "http://" + url;
			}
			String cmd = null;
			Process p = null;
			try
			{
				if (isWindowsPlatform())
				{
					cmd = "rundll32 url.dll,FileProtocolHandler " + url;
					p = Runtime.getRuntime().exec(cmd);
				}
				else
				{
					// Under Unix, Netscape has to be running for the "-remote"
					// command to work.  So, we try sending the command and
					// check for an exit value.  If the exit command is 0,
					// it worked, otherwise we need to start the browser.
					cmd = "netscape -remote openURL(" + url + ")";
					p = Runtime.getRuntime().exec(cmd);
					try
					{
						// wait for exit code -- if it's 0, command worked,
						// otherwise we need to start the browser up.
						int exitCode = p.waitFor();
						if (exitCode != 0)
						{
							// Command failed, start up the browser
							cmd = "netscape " + url;
							p = Runtime.getRuntime().exec(cmd);
						}
					}
					catch (InterruptedException x)
					{
						System.err.println("Error bringing up browser, cmd='" + cmd + "'");
						System.err.println("Caught: " + x);
					}
				}
				// The calling thread waits here until the launched process exits.
				try
				{
					if (p != null)
					{
						int exitCode = p.waitFor();
					}
				}
				catch (InterruptedException x)
				{
					System.err.println("Error bringing up browser, cmd='" + cmd + "'");
					System.err.println("Caught: " + x);
				}
			}
			catch (IOException x)
			{
				// Couldn't exec browser
				System.err.println("Error bringing up browser, cmd='" + cmd + "'");
				System.err.println("Caught: " + x);
			}
		}
	}

	/**
	 * Replaces the items with fixed zoom choices and selects "100 %". Callers that compare
	 * selections must use these exact strings, including the space before '%'.
	 */
	public static void populateScaleCombo(JComboBox jcb)
	{
		String items[] = {
			"200 %", "150 %", "125 %", "100 %", "75 %", "50 %", "25 %", "Page Width", "Whole Page"
		};
		jcb.removeAllItems();
		for (String item : items)
		{
			jcb.addItem(item);
		}
		jcb.setSelectedItem("100 %");
	}

	/**
	 * Integer.toHexString sign-extends a negative byte to eight hex digits, so only the last two
	 * are kept; -1 prints "ff". Non-negative bytes are not padded, so 5 prints "5".
	 */
	public static void printBytes(byte ba[])
	{
		if (ba == null)
			return;
		for (byte b : ba)
		{
			String s = Integer.toHexString(b);
			if (b < 0)
				s = s.substring(s.length()-2);
			System.out.print(s + " ");
		}
		System.out.println("");
	}

	/**
	 * getStackTrace already drops its own frame, and starting at 1 here drops this method's frame
	 * too, so printing begins at the caller.
	 */
	public static void printStackTrace()
	{
		StackTraceElement[] ste = SccUtil.getStackTrace();
		for (int i=1; i<ste.length; i++)
			System.out.println("\t" + ste[i]);
	}

	/**
	 * Writes every system property to stdout, one "name = value" per line, between banner lines.
	 */
	public static void printSystemProperties()
	{
		Enumeration en = System.getProperties().propertyNames();
		System.out.println("***System Environment As Seen By Java********************");
		System.out.println("***Format: PROPERTY = VALUE******************************");
		while (en.hasMoreElements())
		{
			String propKey = (String)en.nextElement();
			System.out.println(propKey + " = " + System.getProperty(propKey));
		}
		System.out.println("*********************************************************");
	}

	/**
	 * Accepts a "jar:file:/path!/entry" string, strips the prefix and splits at "!/" into the jar
	 * path and the entry name; any other string gives null. Example: "jar:file:/C:/x.jar!/a/b.txt"
	 * reads a/b.txt from C:/x.jar.
	 */
	public static byte[] readFileFromJar(String filePath) throws IOException
	{
		if (filePath.startsWith("jar:file:/"))
		{
			filePath = filePath.substring("jar:file:/".length());
			String[] ss = filePath.split("!/");
			return readFileFromJar(ss[0], ss[1]);
		}
		else return null;
	}

	public static byte[] readFileFromJar(String jarFile, String fileNm) throws IOException
	{
		JarFile jf = new JarFile(jarFile);
		byte[] ba = null;
		try
		{
			JarEntry je = jf.getJarEntry(fileNm);
			if (je == null)
				throw new IOException("The file [" + fileNm + "] not found in jar: " + jarFile);

			InputStream is = jf.getInputStream(je);
			try
			{
				// The array is sized from the entry's recorded size, and chunks are copied in at
				// offset len. An entry with no recorded size (-1) makes this allocation throw
				// NegativeArraySizeException.
				ba = new byte[(int)je.getSize()];
				int read = -1;
				byte[] bufer = new byte[4096];
				int len = 0;
				while ((read = is.read(bufer)) != -1)
				{
					System.arraycopy(bufer, 0, ba, len, read);
					len += read;
				}
			}
			finally
			{
				is.close();
			}
		}
		finally
		{
			jf.close();
		}
		return ba;
	}

	/**
	 * Keeps every character except the ASCII digits 0 to 9.
	 */
	public static String removeDigits(String inStr)
	{
		StringBuffer sb = new StringBuffer();
		int len = inStr.length();
		for (int i=0; inStr!=null&&i<len; i++)
		{
			char ch = inStr.charAt(i);
			if (ch >= '0' && ch <= '9')
				continue;
			sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * Replaces every literal occurrence of oldStr; null input gives "". Only oldStr is escaped:
	 * newStr reaches replaceAll as a replacement string, where '$' and '\' keep their special
	 * meanings.
	 */
	public static String replaceChars(String inStr, String oldStr, String newStr)
	{
		if (inStr == null)
			return "";
		return inStr.replaceAll(escapeRegEx(oldStr), newStr);
	}

	/**
	 * Scales by painting through an AffineTransform whose factors are target size over icon size;
	 * for example, 32/16 = 2.0 doubles a 16-pixel icon. Unequal factors stretch the image. A null
	 * component is replaced by a new JApplet, as in collateIcons.
	 */
	public static ImageIcon resizeIcon(Component component, ImageIcon icon, int width, int height)
	{
		if (component == null)
			component = new JApplet();

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g2 = (Graphics2D)image.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		g2.setTransform(AffineTransform.getScaleInstance((double)width/icon.getIconWidth(), (double)height/icon.getIconHeight()));

		icon.paintIcon(component, g2, 0, 0);
		return new ImageIcon(image);
	}

	public static ImageIcon resizeIcon(ImageIcon icon, int width, int height)
	{
		return resizeIcon(null, icon, width, height);
	}

	/**
	 * Turns auto-resize off and widens each column to fit its header or its longest cell text; the
	 * longest text is picked by character count and then measured in the table font.
	 */
	public static void resizeTable(JTable table)
	{
		if (table == null)
			return;

		boolean displayScroll = false;
		int prevAutoResizeMode = table.getAutoResizeMode();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		int columns = table.getColumnCount();
		int rows = table.getRowCount();
		FontMetrics fm = table.getFontMetrics(table.getFont());
		for (int col=0; col<columns; col++)
		{
			TableColumn column = table.getColumnModel().getColumn(col);
			String colName = column.getHeaderValue() + "";
			String maxValueStr = colName;
			for (int row=0; row<rows; row++)
			{
				String valueStr = (table.getValueAt(row, col) != null ? table.getValueAt(row, col).toString() : "");
				// check if column size is bigger than value string size
				if (valueStr != null && valueStr.length() > maxValueStr.length())
				{
					maxValueStr = valueStr;
				}
			}
			// Any column that grew sets displayScroll.
			boolean res = setTableColumnWidth(table, column, fm, maxValueStr, colName);
			if (res)
				displayScroll = true;
		}
		// The previous resize mode is restored only when no column grew. Otherwise auto-resize
		// stays off, so the widened columns can exceed the viewport and scroll.
		if (! displayScroll)
			table.setAutoResizeMode(prevAutoResizeMode);
	}

	/**
	 * Returns false only when timeStampTo's date (year, month, day) is earlier than
	 * timeStampFrom's; the time of day is not compared.
	 */
	public static boolean sameTimestamp(Timestamp timeStampTo, Timestamp timeStampFrom)
	{
		// compare Y, m and d dates from timeStampTo
		String tsToStr   = timeStampTo.toString();
		String tsFromStr = timeStampFrom.toString();

		int toYear 		= Integer.parseInt(tsToStr.substring(0,4));			// year
		int toMonth 		= Integer.parseInt(tsToStr.substring(5,7)) - 1;	// month (-1)
		int toDayOfMonth 	= Integer.parseInt(tsToStr.substring(8,10));		// day_of_month

		int fromYear		= Integer.parseInt(tsFromStr.substring(0,4));			// year
		int fromMonth 		= Integer.parseInt(tsFromStr.substring(5,7)) - 1;	// month (-1)
		int fromDayOfMonth 	= Integer.parseInt(tsFromStr.substring(8,10));		// day_of_month

		if ((toYear < fromYear) || ((toYear == fromYear) && ((toMonth < fromMonth)
				|| ((toMonth == fromMonth) && (toDayOfMonth < fromDayOfMonth)))))
		{
			return false;
		}
		return true;
	}

	/**
	 * Writes with the platform default charset, replacing any existing file content.
	 */
	public static void saveStringToFile(String text, String fileNm) throws IOException
	{
		FileOutputStream fos = null;

		fos = new FileOutputStream(fileNm);
		fos.write(text.getBytes());
		fos.close();
	}

	/**
	 * Uses the larger of the header width plus 35 and the value width plus 30 pixels. The column
	 * only ever grows; true means its preferred width was raised. Example: a 40 px header and a
	 * 100 px value give max(75, 130) = 130.
	 */
	public static boolean setTableColumnWidth(JTable table, TableColumn column, FontMetrics fm, String maxValueStr, String colName)
	{
		if (table == null)
			return false;

		int minimum = fm.stringWidth(colName)+35;	 // col padding +7 & title bar +28
		int maximum = fm.stringWidth(maxValueStr)+30;
		if (maximum < minimum)
			maximum = minimum; // use minimum string length

		if (maximum > column.getPreferredWidth())
		{
			column.setPreferredWidth(maximum);
			return true;
		}
		return false;
	}

	/**
	 * Every cursor helper sets the cursor and then calls yieldCPU, which only hints to the
	 * scheduler through Thread.yield.
	 */
	public static void showCursor(Component component, Cursor cursor)
	{
		component.setCursor(cursor);
		SccUtil.yieldCPU();
	}

	public static void showCursor(JComponent component, Cursor cursor)
	{
		component.setCursor(cursor);
		SccUtil.yieldCPU();
	}

	public static void showDefaultCursor(Component component)
	{
		component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		SccUtil.yieldCPU();
	}

	public static void showDefaultCursor(JComponent component)
	{
		component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		SccUtil.yieldCPU();
	}

	/**
	 * Tries the system custom cursor named "MoveDrop.32x32" and falls back to the standard move
	 * cursor when that lookup throws.
	 */
	public static void showDropCursor(Component component)
	{
		try
		{
			component.setCursor(Cursor.getSystemCustomCursor("MoveDrop.32x32"));
		}
		catch (Exception ex)
		{
			component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}
		SccUtil.yieldCPU();
	}

	public static void showDropCursor(JComponent component)
	{
		try
		{
			component.setCursor(Cursor.getSystemCustomCursor("MoveDrop.32x32"));
		}
		catch (Exception ex)
		{
			component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}
		SccUtil.yieldCPU();
	}

	public static void showHandCursor(Component component)
	{
		component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		SccUtil.yieldCPU();
	}

	public static void showHandCursor(JComponent component)
	{
		component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		SccUtil.yieldCPU();
	}

	public static void showHourGlassCursor(Component component)
	{
		component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		SccUtil.yieldCPU();
	}

	public static void showHourGlassCursor(JComponent component)
	{
		component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		SccUtil.yieldCPU();
	}

	public static void showMoveCursor(Component component)
	{
		component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		SccUtil.yieldCPU();
	}

	public static void showMoveCursor(JComponent component)
	{
		component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		SccUtil.yieldCPU();
	}

	/**
	 * A Thread is started on its own. Any other Runnable is queued on the Swing event dispatch
	 * thread, so it runs there later rather than in parallel.
	 */
	public static void startThread(Runnable runnable)
	{
		if (runnable instanceof Thread)
		{
			Thread thread = (Thread)runnable;
			thread.start();
		}
		else javax.swing.SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Parses the "name,style,size" form of fontToString. A missing part or a non-integer style or
	 * size becomes an IllegalArgumentException quoting the input.
	 */
	public static Font stringToFont(String fontStr)
	{
		try
		{
			String strs[] = fontStr.split(",");
			Font font = new Font(strs[0].trim(), Integer.parseInt(strs[1].trim()), Integer.parseInt(strs[2].trim()));
			return font;
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException("Wrong font string representation: " + fontStr + " ~ " + ex);
		}
	}

	/**
	 * Zero-pads to three digits, so 7 gives "007" and 42 gives "042"; values of 100 and up are
	 * returned unchanged.
	 */
	public static String threeDigitFormat(int num)
	{
		if (num < 10)
			return "00" + String.valueOf(num);
		else if (num < 100)
			return "0" + String.valueOf(num);
		else return String.valueOf(num);
	}

	/**
	 * Only an ImageIcon is greyed, through GrayFilter's disabled-image filter; any other Icon is
	 * returned as given.
	 */
	public static Icon toGray(Icon icon)
	{
		if (icon instanceof ImageIcon)
		{
			Image image = GrayFilter.createDisabledImage(((ImageIcon)icon).getImage());
			return new ImageIcon(image);
		}
		else return icon;
	}

	/**
	 * Interpolates each channel linearly from srcColor at step 0 to destColor at step totSteps,
	 * with integer division truncating toward zero; totSteps must not be 0, and alpha is not
	 * carried over. Example: red going from 0 to 255 over 4 steps gives 255*1/4 = 63 at step 1.
	 */
	public static Color transitionColor(Color srcColor, Color destColor, int totSteps, int currStep)
	{
		int red = srcColor.getRed();
		int green = srcColor.getGreen();
		int blue = srcColor.getBlue();

		int redTrans = red + (destColor.getRed() - red) * currStep / totSteps;
		int greenTrans = green + (destColor.getGreen() - green) * currStep / totSteps;
		int blueTrans = blue + (destColor.getBlue() - blue) * currStep / totSteps;

		if (redTrans > 255)
			redTrans = 255;
		if (greenTrans > 255)
			greenTrans = 255;
		if (blueTrans > 255)
			blueTrans = 255;

		if (redTrans < 0)
			redTrans = 0;
		if (greenTrans < 0)
			greenTrans = 0;
		if (blueTrans < 0)
			blueTrans = 0;
		Color c = new Color(redTrans, greenTrans, blueTrans);
		return c;
	}

	/**
	 * Trims the ends, then turns each run of tabs and Unicode space characters into one space.
	 * Example: "a \t  b" becomes "a b". Newlines are not space characters here and pass through.
	 */
	public static String trimAll(String txt)
	{
		if (txt == null)
			return null;
		StringBuilder sb = new StringBuilder();
		char[] chars = txt.trim().toCharArray();
		boolean appended = true;
		for (char ch : chars)
		{
			if (ch == '\t' || Character.isSpaceChar(ch))
			{
				if (appended)
				{
					sb.append(' ');
					appended = false;
				}
			}
			else
			{
				appended = true;
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces each character that is not a letter or digit, by Character's Unicode rules, with
	 * '_', keeping the length. Example: "a-b c" becomes "a_b_c".
	 */
	public static String trimFunnyChars(String name)
	{
		StringBuilder sb = new StringBuilder();
		char[] chars = name.toCharArray();
		for (char ch : chars)
		{
			if (Character.isLetterOrDigit(ch))
				sb.append(ch);
			else sb.append('_');
		}
		return sb.toString();
	}

	/**
	 * Pads values below 10 with one leading zero, so 5 gives "05".
	 */
	public static String twoDigitFormat(int num)
	{
		if (num < 10)
			return "0" + String.valueOf(num);
		else return String.valueOf(num);
	}

	/**
	 * Wraps the component in a zero-inset MyPanel with a FlowLayout of the given alignment, so the
	 * component keeps its preferred size instead of stretching.
	 */
	public static JPanel wrapAround(Component component, int align)
	{
		JPanel panel = new MyPanel();
		panel.setLayout(new FlowLayout(align));
		panel.add(component);
		return panel;
	}

	/**
	 * Adds square MyPanel spacers at the BorderLayout edges. WEST and EAST use only the spacer's
	 * width and NORTH and SOUTH only its height, so each value is that edge's margin in pixels. A
	 * value of 0 or less adds no spacer.
	 */
	public static JPanel wrapAround(Component component, int top, int bottom, int left, int right)
	{
		JPanel panel = new MyPanel();
		panel.setLayout(new BorderLayout());

		// add margins
		if (top > 0)
		{
			MyPanel mp = new MyPanel();
			mp.setPreferredSize(new Dimension(top, top));
			panel.add(mp, BorderLayout.NORTH);
		}
		if (left > 0)
		{
			MyPanel mp = new MyPanel();
			mp.setPreferredSize(new Dimension(left, left));
			panel.add(mp, BorderLayout.WEST);
		}
		panel.add(component, BorderLayout.CENTER);
		if (right > 0)
		{
			MyPanel mp = new MyPanel();
			mp.setPreferredSize(new Dimension(right, right));
			panel.add(mp, BorderLayout.EAST);
		}
		if (bottom > 0)
		{
			MyPanel mp = new MyPanel();
			mp.setPreferredSize(new Dimension(bottom, bottom));
			panel.add(mp, BorderLayout.SOUTH);
		}
		return panel;
	}

	/**
	 * Rebuilds the jar into jarFile + ".tmp": the new entry goes first, then every old entry
	 * except one with the same name is copied. The original is replaced only after a complete
	 * copy, and the return value tells whether that happened.
	 */
	public static boolean writeFileToJar(String jarFile, String fileNm, byte[] ba) throws IOException
	{
		File fj = new File(jarFile);
		File ft = new File(jarFile + ".tmp");
		JarFile jf = new JarFile(fj);
		JarOutputStream jos = null;
		InputStream is = null;
		boolean shouldWrite = false;
		try
		{
			jos = new JarOutputStream(new FileOutputStream(ft));
			try
			{
				jos.putNextEntry(new JarEntry(fileNm));
				jos.write(ba, 0, ba.length);
				Enumeration enu = jf.entries();
				while (enu.hasMoreElements())
				{
					JarEntry je = (JarEntry)enu.nextElement();
					if (je.getName().equals(fileNm))
						continue;
					// Directory entries get a header but no data.
					jos.putNextEntry(je);
					if (je.isDirectory())
						continue;
					is = jf.getInputStream(je);
					int len = -1;
					byte buf[] = new byte[4096];
					while ((len=is.read(buf)) != -1)
					{
						jos.write(buf, 0, len);
					}
				}
				shouldWrite = true;
			}
			catch (Exception ex)
			{
				// Adding an entry keeps close from failing on an archive with no entries; the
				// temporary file is deleted in the outer finally anyway.
				jos.putNextEntry(new JarEntry("stub"));
			}
			finally
			{
				jos.close();
			}
		}
		finally
		{
			jf.close();
			if (! shouldWrite)
				ft.delete();
		}
		if (shouldWrite)
		{
			// The original is deleted first because renameTo onto an existing file can fail on
			// some platforms.
			fj.delete();
			ft.renameTo(fj);
		}
		return shouldWrite;
	}

	/**
	 * Hints to the scheduler through Thread.yield; any exception is ignored.
	 */
	public static void yieldCPU()
	{
		try
		{
			Thread.currentThread();
			Thread.yield();
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Recurses to the root loader first, so ancestors' jars come first in the list. It then adds
	 * this loader's .jar URLs from last to first, as paths made by getFileNmFromURL. Finally it
	 * adds each .jar on java.class.path as an absolute forward-slash path.
	 */
	private static List<String> _getJarsFromClasspath(ClassLoader cl)
	{
		List<String> fooJars = new ArrayList<String>();
		ClassLoader parentCL = cl.getParent();
		if (parentCL != null)
		{
			List<String> parJars = _getJarsFromClasspath(parentCL);
			if (parJars != null)
				fooJars.addAll(parJars);
		}

		if (cl instanceof URLClassLoader)
		{
			URL[] urls = ((URLClassLoader)cl).getURLs();
			for (int i=urls.length; --i>=0; )
			{
				if (urls[i].toString().toLowerCase().endsWith(".jar"))
				{
					String jar = urls[i].toString();
					jar = getFileNmFromURL(jar);
					fooJars.add(jar);
				}
			}
		}

		String clsPath = null;
		try
		{
			clsPath = System.getProperty("java.class.path");
		}
		catch (Exception ex)
		{
			System.out.println("can't get classpath ... if this is an applet then it's ok!");
		}
		if (clsPath != null)
		{
			String[] jars = clsPath.split(File.pathSeparator);
			for (String jar : jars)
			{
				if (jar.toLowerCase().endsWith(".jar"))
				{
					String jar2 = new File(jar).getAbsolutePath();
					fooJars.add(replaceChars(jar2, "\\", "/"));
				}
			}
		}
		return fooJars;
	}

	/**
	 * Searches the parent chain first, so an ancestor's match wins. It then checks this loader's
	 * URLs from last to first, by suffix of the slash-normalized URL text. Returns null when none
	 * ends with nm.
	 */
	private static URL _getJarURL(ClassLoader cl, String nm)
	{
		ClassLoader par = cl.getParent();
		if (par != null)
		{
			URL url = _getJarURL(par, nm);
			if (url != null)
				return url;
		}

		if (cl instanceof URLClassLoader)
		{
			URL[] urls = ((URLClassLoader)cl).getURLs();
			for (int i=urls.length; --i>=0; )
			{
				String url = replaceChars(urls[i].toString(), "\\", "/");
				if (url.endsWith(nm))
				{
					return urls[i];
				}
			}
		}
		return null;
	}

	/**
	 * Returns the index of whichever separator, '/' or '\', comes last, or -1 when neither is
	 * present.
	 */
	protected static int getLastFileDelimeter(String fileName)
	{
		return Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
	}

	/**
	 * Returns the jar's manifest, or null when the jar has none or the file cannot be read; read
	 * errors are printed to stdout.
	 */
	protected static Manifest getManifest(String file)
	{
		JarInputStream jis = null;
		try
		{
			jis = new JarInputStream(new FileInputStream(file));		
			Manifest manifest = jis.getManifest();
			jis.close();
			return manifest;
		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());
			return null;
		}
	}

	/**
	 * A named string value whose value starts as "". As a non-static inner class, it can only be
	 * created through an SccUtil instance.
	 */
	public class MyAttribute
	{
		public String name;
		public String value;
		public MyAttribute(String name)
		{
			value = "";
			this.name = name;
		}

		public String toString()
		{
			return name + " = " + value;
		}
	}
	
	/**
	 * An attribute node that also holds a list of child attributes. Its constructor seeds one
	 * blank attribute per jarInfo key, and child packages go into the same list.
	 */
	public class MyPackage extends MyAttribute
	{
		public List<MyAttribute> attributes;

		/**
		 * Adds the child and re-sorts the whole list with SccListSort.sortQuick, so the list's
		 * order after each addition is whatever that sort gives.
		 */
		public void addPackage(MyPackage pack)
		{
			if (pack != null)
			{
				attributes.add(pack);
				SccListSort.sortQuick(attributes, -1);
			}
		}
		/**
		 * Returns the value of the first entry with that name; "" is returned both when the name
		 * is absent and when the value is blank.
		 */
		public String getAttribute(String name)
		{
			for (MyAttribute mno : attributes)
			{
				if (mno.name.equals(name))
					return mno.value;
			}
			return "";
		}

		/**
		 * Seeding from jarInfo means a new package starts with six blank attributes, which
		 * setAttribute can later fill.
		 */
		public MyPackage(String name)
		{
			super(name);
			this.attributes = new ArrayList<MyAttribute>();
			this.name = name;
			for (String jInfo : jarInfo)
			{
				MyAttribute mo = new MyAttribute(jInfo);
				this.attributes.add(mo);
			}
		}

		/**
		 * Prints plain attributes under level, then recurses into child packages with the fixed
		 * level "\t", whatever the current level is.
		 */
		public void printAttributes(String level)
		{
			System.out.println(level + "= " + name);
			for (Object obj : attributes)
			{
				if ((obj instanceof MyAttribute) && !(obj instanceof MyPackage))
				{
					MyAttribute attr = (MyAttribute)obj;
					System.out.println(level + "\t- " + attr.name + " = " + attr.value);
				}
				else if (obj instanceof MyPackage)
				{
					MyPackage childPack = (MyPackage)obj;
					childPack.printAttributes("\t");
				}
			}
		}

		/**
		 * Updates only an existing key and stores null as "". Unknown names are ignored, so
		 * getAttributes keeps only manifest keys that match the six jarInfo names.
		 */
		public void setAttribute(String name, String value)
		{
			for (MyAttribute mno : attributes)
			{
				if (mno.name.equals(name))
				{
					mno.value = value != null ? value : "";
					break;
				}
			}
		}

		public String toString()
		{
			return name;
		}
	}

	/**
	 * Delegates, with fixed literal values for the other five attributes.
	 */
	public MyPackage loadLocalVersions(String implTitle)
	{
		return loadLocalVersions("PRODUCT", "COMPANY", "3.x", implTitle, "WEBSITE", "VERSION");
	}

	/**
	 * Builds a root package from the six given values. It then adds one child package for each
	 * existing .jar file on java.class.path, holding that jar's manifest attributes. The root is
	 * returned even when the class path is empty.
	 */
	public MyPackage loadLocalVersions(String specTitle, String specVendor, String specVersion, String implTitle, String implVendor, String implVersion)
	{
		MyPackage mPack = new MyPackage(implTitle);
		mPack.setAttribute(jarInfo[0], specTitle);
		mPack.setAttribute(jarInfo[1], specVendor);
		mPack.setAttribute(jarInfo[2], specVersion);
		mPack.setAttribute(jarInfo[3], implTitle);
		mPack.setAttribute(jarInfo[4], implVendor);
		mPack.setAttribute(jarInfo[5], implVersion);

		String clsPath = System.getProperty("java.class.path");
		StringTokenizer tokenizer = new StringTokenizer(clsPath, File.pathSeparator);
		int cnt = tokenizer.countTokens();
		if (cnt > 0)
		{
			String token = null;
			List<File> files = new ArrayList<File>();
			while (tokenizer.hasMoreTokens())
			{
				token = tokenizer.nextToken();
				try
				{
					if (new File(token).exists())
						files.add(new File(token));
				}
				catch (Exception ex)
				{
					continue;
				}
			}
			for (File file : files)
			{
				String pathFile = file.getAbsolutePath();
				if (! pathFile.toLowerCase().endsWith(".jar"))
					continue;
				Manifest manifest = getManifest(pathFile);
				MyPackage jarPack = getAttributes(manifest, pathFile);
				mPack.addPackage(jarPack);
			}

			return mPack;
		}
		else return mPack;
	}

	/**
	 * Copies the manifest's main attributes into a package named packName. It then adds a child
	 * package for each named section whose name ends in ".jar", "/" or "\". A null manifest gives
	 * a package with only blank attributes.
	 */
	protected MyPackage getAttributes(Manifest manifest, String packName)
	{
		MyPackage myPackage = new MyPackage(packName);
		if (manifest == null)
			return myPackage;
		Attributes attributes = manifest.getMainAttributes();

		// get attributes
		Map<String, Attributes> map 	= manifest.getEntries();
		Set<String> 			setMap 	= map.keySet();

		for (Object key : attributes.keySet())
		{
			Attributes.Name name = (Attributes.Name)key;
			myPackage.setAttribute(name.toString(), attributes.getValue(name));
		}

		// search for sub-packages
		for (String packageName : setMap)
		{
			Attributes att = null;
			// Named sections whose names do not end that way, such as per-class sections, are
			// skipped.
			if (packageName.endsWith(".jar") || packageName.endsWith("/") || packageName.endsWith("\\"))
			{
				MyPackage myPack = new MyPackage(packageName);
				att = map.get(packageName);
				for (Object key : att.keySet())
				{
					Attributes.Name bo = (Attributes.Name)key;
					myPack.setAttribute(bo.toString(), att.getValue(bo));
				}

				myPackage.addPackage(myPack);
			}
		}
		return myPackage;
	}

	/**
	 * Prints nothing for a null manifest; otherwise it prints the attribute tree that
	 * getAttributes builds.
	 */
	protected void printManifest(Manifest manifest, String packName)
	{
		if (manifest == null)
			return;
		MyPackage myPack = getAttributes(manifest, packName);
		myPack.printAttributes("");
	}

	/**
	 * A JPanel whose insets are always zero, so layouts give its children the full panel area even
	 * when a border is set.
	 */
	public static class MyPanel extends JPanel
	{
		private static final long serialVersionUID = 3385266717184283099L;

		public Insets getInsets()
		{
			return new Insets(0, 0, 0, 0);
		}
	}
}

/*
 * Static helpers for a Swing application: they format and parse dates, numbers and currency
 * amounts for a locale, tidy strings, center windows, show error dialogs, and create, read and
 * write DOM XML documents. User-facing error texts are built from keys passed through
 * ActionsHelper.getString. The date helpers read fields through the deprecated Date getters, so
 * they work in the default time zone. The two strict date parsers build their result through a
 * non-lenient Calendar. parse2Double chains getDoubleFrom with further fallback parsers.
 */
package com.callenor.mt.cmn;

import static com.callenor.mt.cmn.ActionsHelper.getString;
import static java.lang.String.format;
import static java.text.DateFormat.getDateInstance;
import static java.text.NumberFormat.getCurrencyInstance;
import static java.text.NumberFormat.getNumberInstance;
import static java.util.Calendar.getInstance;

import com.callenor.widgets.SccUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MTSccUtil {
	/**
	 * Resolved once, when the class loads; it is not final, so it can be reassigned.
	 */
	public static String APP_NAME = getString( "app.name.txt" );
	public static final Font NICE_FONT = new Font( "Dialog", Font.PLAIN, 11 );
	
    /**
     * A null or blank string is returned as is, without trimming; otherwise the string is trimmed
     * and its first character upper-cased, so "  abc " becomes "Abc".
     */
    public static String capitalFirstLetter( String s ) {
        if( s != null && s.trim().length() != 0 ) {
            s = s.trim();
            return s.substring(0,1).toUpperCase() + s.substring(1);
        }
        return s;
    }

	/**
	 * Uses the window's current size, so it must be sized or packed first; for example, an 800x600
	 * window on a 1920x1080 screen goes to (560,240).
	 */
	public static void centerWindow( Window w ) {
		Toolkit toolKit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolKit.getScreenSize(); 
		w.setLocation( ( screenSize.width-w.getSize().width )/2 ,( screenSize.height-w.getSize().height)/2 );
	}
	
    /**
     * Only the calendar day counts: both dates are rebuilt at 07:00:00 on the same Calendar, so
     * leftover fields such as milliseconds are equal for both. A null date fails inside the try
     * and surfaces as IllegalArgumentException.
     */
    public static int compare( Date d1, Date d2 ) {
    	Calendar cal = getInstance();
    	cal.setLenient( false );
    	try {
    		cal.set( d1.getYear() + 1900, d1.getMonth(), d1.getDate(), 7,0,0 );
    		Date dd1 = (Date)cal.getTime().clone();
    		cal.set( d2.getYear() + 1900, d2.getMonth(), d2.getDate(), 7,0,0 );
    		Date dd2 = (Date)cal.getTime().clone();
    		return dd1.compareTo( dd2 );
    	} catch( Exception exc ) {
    		throw new IllegalArgumentException( getString("Wrong_dates:_")+exc );
    	}
    }
    
	/**
	 * Returns null, after printing the stack trace, if no builder can be made, so callers must
	 * check the result.
	 */
	public static Document createDocument() {
		Document document = null;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch( Throwable t ) {
			t.printStackTrace();
			return null;
		}
		Element e = document.getDocumentElement(); 
		if( e != null ) {
			e.normalize();
		}
		
		return document;
	}
	
	/**
	 * FULL style for the given locale; longFormatDate below uses the shorter LONG style.
	 */
	public static String formatDate( Date date, Locale locale ) {
		return getDateInstance( DateFormat.FULL , locale ).format( date );
	}
	
	public static String longFormatDate( Date date, Locale locale ) {
		return getDateInstance( DateFormat.LONG, locale ).format( date );
	}
	
	public static String get2Digits( int i ) {
		return  (i<10 ?"0":"") + i;
	}
	
	/**
	 * A null locale falls back to the default locale; the output always has exactly two fraction
	 * digits.
	 */
	public static String getCurrencyString( double d , Locale locale ) {
		NumberFormat nf = locale == null ? getCurrencyInstance() : getCurrencyInstance( locale );
		nf.setMaximumFractionDigits( 2 );
		nf.setMinimumFractionDigits( 2 );
		return nf.format(d);
	}

	/**
	 * Same as getCurrencyString but without a currency symbol; grouping separators are still
	 * applied.
	 */
	public static String getDoubleString( double d , Locale locale ) {
		NumberFormat nf = locale == null ? getNumberInstance() : getNumberInstance( locale );
		nf.setMaximumFractionDigits( 2 );
		nf.setMinimumFractionDigits( 2 );
		return nf.format(d);
	}
	
	/**
	 * Here the locale is passed straight to getCurrencyInstance, with no null fallback.
	 */
	public static String getCurrencySymbol( Locale locale ) {
		NumberFormat anNf = getCurrencyInstance(locale);
		return anNf.getCurrency().getSymbol();
	}
	
	/**
	 * Expects the locale's SHORT date style; any parse failure is rethrown with the offending
	 * text.
	 */
	public static java.util.Date getDate( String date, Locale locale ) throws Exception {
		try {
			return getDateInstance( DateFormat.SHORT, locale ).parse( date );
		} catch( Exception e ) {
			throw new Exception( getString("Wrong_date")+"["+date+"]: " + e );
		}
	}
	
	/**
	 * Only fixed positions are read, so the text needs at least 19 characters. The separator
	 * characters are never checked, and anything after position 19 is ignored.
	 */
	public static java.util.Date getDateFromString( String text ) throws Exception {
		int year = -1;
		int month = -1;
		int day = -1;
		int hours = -1;
		int min = -1;
		int sec = -1;
		try {
			year = Integer.parseInt( text.substring( 0, 4 ) );
			// Converted to Calendar's zero-based month; the error message adds 1 back.
			month = Integer.parseInt( text.substring( 5, 7 ) ) -1;
			day = Integer.parseInt( text.substring( 8, 10 ) );
			hours = Integer.parseInt( text.substring( 11, 13 ) );
			min = Integer.parseInt( text.substring( 14, 16 ) );
			sec = Integer.parseInt( text.substring( 17, 19 ) );
		} catch( Exception e ) {
			throw new Exception( getString("Date_must_be_in_format_'yyyy-MM-dd_HH:mm:ss',_not:_")+ text + " !" );
		}
		if( year < 1900 || year > 2100 ) {
			throw new Exception( getString("Year_value_must_be_in_[1900-2100]_interval,_not:_") + year + " !"  );
		}
		if( month < 0 || month > 11 ) {
			throw new Exception( getString("Month_value_must_be_in_[1-12]_interval,_not:_") + (month+1) + " !"  );
		}
		switch( month ) {
			case 0: // 31 days
			case 2:
			case 4:
			case 6:
			case 7:
			case 9:
			case 11:
				if( day < 1 || day > 31 ) {
					throw new Exception( getString("Day_value_must_be_in_[1-31]_interval,_not:_") + day + " !"  );
				}
				break;
			case 1: // 28 or 29 days
				// Only year % 4 is tested, so 1900 and 2100 pass here with day 29; the non-lenient
				// Calendar below then rejects that day when getTime runs.
				if( year % 4 == 0 ) { //leap year
					if( day < 1 || day > 29 ) {
						throw new Exception( getString("Day_value_must_be_in_[1-29]_interval,_not:_") + day + " !"  );
					}
				} else {
					if( day < 1 || day > 28 ) {
						throw new Exception( getString("Day_value_must_be_in_[1-28]_interval,_not:_") + day + " !"  );
					}
				}
				break;
			case 3:
			case 5:
			case 8:
			case 10:
				if( day < 1 || day > 30 ) {
					throw new Exception( getString("Day_value_must_be_in_[1-30]_interval,_not:_") + day + " !"  );
				}
				break;
		}
		if( hours < 0 || hours > 23 ) {
			throw new Exception( getString("Hour_value_must_be_in_[0-23]_interval,_not:_") + hours + " !"  );
		}
		if( min < 0 || min > 59 ) {
			throw new Exception( getString("Minute_value_must_be_in_[0-59]_interval,_not:_") + min + " !"  );
		}
		if( sec < 0 || sec > 59 ) {
			throw new Exception( getString("Second_value_must_be_in_[0-59]_interval,_not:_") + sec + " !"  );
		}

		// Non-lenient, so getTime throws on any impossible field combination instead of rolling it
		// over.
		Calendar cal = getInstance();
		cal.setLenient( false );
		try {
			cal.set( year, month, day, hours, min, sec );
			return cal.getTime();
		} catch( Exception e ) {
			throw new Exception( getString("Non_existent_date_[")+text+"]: " + e.getMessage() );
		}
	}

	/**
	 * Eight characters means a compact yyyyMMdd; otherwise separators are assumed at positions 4
	 * and 7, and the day is everything from index 8, so a one-digit day also parses.
	 */
	public static java.util.Date getDateYYYYMMDD( String text ) throws Exception {
		int year;
		int month;
		int day;
		try {
			if( text.length() == 8 ) {
				year = Integer.parseInt( text.substring( 0, 4 ) );
				month = Integer.parseInt( text.substring( 4, 6 ) ) -1;
				day = Integer.parseInt( text.substring( 6 ) );
			} else {
				year = Integer.parseInt( text.substring( 0, 4 ) );
				month = Integer.parseInt( text.substring( 5, 7 ) ) -1;
				day = Integer.parseInt( text.substring( 8 ) );
			}
			Calendar cal = getInstance();
			cal.setLenient( false );
			// set(year, month, day) leaves the hour, minute and second of the current time in
			// place, so the result carries the time of day of the call.
			cal.set( year, month, day );
			return cal.getTime();
		} catch( Exception e ) {
			throw new Exception( getString("Wrong_date")+"["+text+"]: " + e );
		}
	}
	
	/**
	 * In Locale.US, "$1,234.50" parses as a currency amount to 1234.5. A bare "1234.5" fails that
	 * parse and falls back to Double.valueOf. "1,234.5" fails both and throws.
	 */
	public static double getDoubleFrom( String s, Locale locale ) {
		double result = 0;
		try {
			NumberFormat nf = locale == null ? getCurrencyInstance() : getCurrencyInstance( locale );
			result = nf.parse(s).doubleValue();
		} catch( Exception e ) {
			result = Double.valueOf(s).doubleValue();
		}
		return result; 
	}
	
	/**
	 * Four attempts, in order: the locale's currency format, the default currency format, the
	 * locale's number format, then the default number format. For example, "1,234.5" in Locale.US
	 * reaches the third step and yields 1234.5. The final exception carries the first failure as
	 * its cause.
	 */
	public static double parse2Double( String s, Locale locale ) {
		try {
			return getDoubleFrom( s, locale );
		} catch( Exception e ) {
			try{
				return getDoubleFrom( s, null );
			} catch( Exception e2 ) {
				try{
					return getNumberInstance( locale ).parse( s ).doubleValue();
				} catch( Exception e3 ) {
					try{
						return getNumberInstance().parse(s).doubleValue();
					} catch ( Exception eThis ) {
						throw new IllegalArgumentException( getString("Wrong_sum")+": " + s, e );
					}
				}
			}
		}
	}

    /**
     * Any failure, such as a null date, yields an empty string.
     */
    public static String getShortStringFrom( Date date ) {
        String res = "";
        try {
            res = (date.getYear()+1900)+
                    "-" + get2Digits( date.getMonth()+1 ) +
                    "-" + get2Digits( date.getDate() );
        } catch( Exception e ) {

        }
        return res;
    }


	/**
	 * Gives the same layout that getDateFromString reads; a null date throws NullPointerException.
	 */
	public static String getStringFromDate( Date date ) {
		return 	(date.getYear()+1900)+
				"-" + get2Digits( date.getMonth()+1 ) +
				"-" + get2Digits( date.getDate() ) +
				" " + get2Digits( date.getHours() ) +
				":" + get2Digits( date.getMinutes() ) +
				":" + get2Digits( date.getSeconds() );
	}
	
	/**
	 * String.format uses the default locale, so the decimal separator can be a comma.
	 */
	public static String getStringOf( double d ) {
		return format( "%.2f" , d) ;
	}
	
	public static boolean isEmptyString( String value ) {
		return value == null || value.trim().length() == 0;
	}
	
	/**
	 * Any failure, including a parser that rejects one of these feature names, is rethrown as
	 * IOException.
	 */
	public static Document readXml( InputStream in, boolean validating ) throws IOException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// external entities are never resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false );
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false );
			// Validation turns on DTD checking as well as the Apache schema and full
			// schema-checking features.
			if( validating ) {
				dbf.setValidating( validating );
	            dbf.setFeature("http://xml.org/sax/features/validation", true );
	            dbf.setFeature("http://apache.org/xml/features/validation/schema", true );
	            dbf.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true );
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse( in );
		} catch ( Exception e ) {
            throw new IOException( getString("Can't_read_XML_file:_")+e );
		}
	}
	
	/**
	 * Logs to standard output first, then shows a modal dialog that blocks until the user
	 * dismisses it.
	 */
	public static void showError( Component component, String title, String message) {
		System.out.println( getString("*_ERROR_*_") + title + " : " + message );
		JOptionPane.showMessageDialog( component, message, title, JOptionPane.ERROR_MESSAGE );
	}

	public static String trimSpaces( String value ) {
		return SccUtil.trimAll( value );
	}
		
	/**
	 * The file is created or truncated before transforming, so a failed transform can leave a
	 * partial file. The stream is closed by try-with-resources, and the output is UTF-8, indented
	 * and marked standalone.
	 */
	public static void writeXml(	Document document, File fileToWrite 
									) throws IOException {
		try (FileOutputStream fio = new FileOutputStream( fileToWrite )) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
			transformer.setOutputProperty(OutputKeys.STANDALONE,"yes");
			transformer.setOutputProperty(OutputKeys.INDENT,"yes");
			transformer.transform(new DOMSource(document),new StreamResult(fio));
		} catch( Exception e ) {
			throw new IOException(getString("Can't_write_XML_file:_")+e);
		}
	}
	
	/**
	 * Private, so the class is used only through its static members.
	 */
	private MTSccUtil() {
		super();
	}
}

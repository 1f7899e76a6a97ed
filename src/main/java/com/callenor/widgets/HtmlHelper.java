package com.callenor.widgets;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads web pages.
 */
public class HtmlHelper {
	/**
	 * GETs the page at the URL; the JVM's proxy settings apply.
	 * 
	 * @return the body of the page
	 */
	public static String loadHtmlPage(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return SccUtil.getStringFrom(in);
		} finally {
			in.close();
		}
	}

	private HtmlHelper() {
	}
}

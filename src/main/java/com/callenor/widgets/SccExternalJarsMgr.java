package com.callenor.widgets;

import java.net.URL;
import java.security.AccessControlException;
import java.util.ArrayList;

public class SccExternalJarsMgr {
	/**
	 * Gets a new class loader for the plugin jars
	 * 
	 * @see SccJarClassLoader
	 */
	public static SccJarClassLoader getClassLoader() {
		final SccJarClassLoader classLoader = new SccJarClassLoader(getExtJarURLs());
		return classLoader;
	}

	/**
	 * Returns URLs to all the JARs in the ./plugins directory
	 */
	public static URL[] getExtJarURLs() {
		// create a list of URLs to add to default
		final ArrayList list = new ArrayList();
		String views[] = null;
		try {
			// The path is relative to the working directory. A security manager denial leaves the
			// list empty.
			views = SccUtil.getAllFiles("./plugins", ".jar");
		} catch (final AccessControlException e) {
			System.out.println("Could not add jars to classpath ... if this is an applet then it's ok!");
		}
		if (views != null) {
			// Bad entries are reported and skipped. The reverse walk means the URLs end up in the
			// opposite order from getAllFiles.
			for (int i = views.length; --i >= 0;) {
				try {
					list.add(new URL(SccUtil.getURLFromFileNm(views[i])));
				} catch (final Exception e) {
					System.out.println("External plugin JAR: " + views[i] + " " + e);
				}
			}
		}
		// copy the list into an array
		final URL[] extURLs = new URL[list.size()];
		for (int i = list.size(); --i >= 0;) {
			extURLs[i] = (URL) list.get(i);
		}
		return extURLs;
	}

	/**
	 * Constructs a new SccExternalJarsMgr.
	 */
	private SccExternalJarsMgr() {
	}
}

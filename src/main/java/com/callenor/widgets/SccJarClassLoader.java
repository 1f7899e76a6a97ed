package com.callenor.widgets;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;

/**
 * Custom class loader for jar files
 * 
 */
public class SccJarClassLoader extends URLClassLoader {
	private URL url;

	/**
	 * Constructs a new JarClassLoader for the given JAR file.
	 */
	public SccJarClassLoader(final URL url) {
		this(new URL[] { url });
		this.url = url;
	}

	/**
	 * Constructor, using the class loader of this class as the parent class loader
	 */
	public SccJarClassLoader(final URL[] urls) {
		// The parent is this class's own loader, which gets asked first under standard delegation.
		super(urls, SccJarClassLoader.class.getClassLoader());
	}

	/**
	 * Adds the given URLs to the search path; null is ignored
	 */
	public void addURL(final URL[] urls) {
		if (urls == null)
			return;
		// URLs are appended last to first, so among the added ones the last URL given is searched
		// first.
		for (int i = urls.length; --i >= 0;) {
			super.addURL(urls[i]);
		}
	}

	/**
	 * Returns the name of the jar file main class, or null if no "Main-Class" manifest attributes was defined.
	 */
	public String getMainClassName() throws IOException {
		// Needs the single-URL constructor, because it is the only one that sets url.
		final URL u = new URL("jar", "", this.url + "!/");
		final JarURLConnection uc = (JarURLConnection) u.openConnection();
		final Attributes attr = uc.getMainAttributes();
		return attr == null ? null : attr.getValue(Attributes.Name.MAIN_CLASS);
	}

	/**
	 * Invokes the application in this jar file with standard static main methods.
	 * 
	 * @param name
	 *            the class name there the 'main' is located
	 * @param args
	 *            the argument array for the application
	 */
	public void invokeClass(final String name, final String[] args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException {
		final Class c = loadClass(name);
		// args must not be null. getMethod only finds public methods, and the check below also
		// requires main to be static and return void.
		final Method m = c.getMethod("main", new Class[] { args.getClass() });
		m.setAccessible(true);
		final int mod = m.getModifiers();
		if (m.getReturnType() != void.class || !Modifier.isStatic(mod) || !Modifier.isPublic(mod)) {
			throw new NoSuchMethodException("main");
		}
		try {
			m.invoke(null, new Object[] { args });
		} catch (final IllegalAccessException e) {
		} // We can safely ignore this
	}
}

package com.callenor.mt.cmn;

import com.callenor.resources.SccAppResources;
import com.callenor.widgets.Config;
import com.callenor.widgets.SccButton;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * This class loads the data from a properties file, in order to customize
 * some actions of the application in order to be international.
 */
public class ActionsHelper extends AbstractAction {
	private static final long serialVersionUID = -758828160882037797L;

	/** Default bundle containing basic information (in ENGLISH). */
	private static final String BUNDLE_FILE = "com/callenor/mt/cmn/actions_en.properties";
	/**
	 * init() assigns BUNDLE itself through changeLanguageBundle, then returns it for this
	 * assignment.
	 */
	private static Properties BUNDLE = init();

	private final ActionListener actionLsnr;

    /**
     * Changes the default bundle.
     * 
     * @param language
     *                 the language code of the bundle to load.
     */
    public static void changeLanguageBundle(String language) {
        String bundleFn = null;
        try {
            // English is the default bundle; any other language loads
            // actions_<language>.properties. On failure the previous bundle stays.
            if (!Locale.ENGLISH.getLanguage().equals(language)) {
                bundleFn = "com/callenor/mt/cmn/actions_" + language + ".properties";
            } else {
                bundleFn = BUNDLE_FILE;
            }
            BUNDLE = loadBundle(bundleFn);
        } catch (IOException e) {
            String msg = String.format(getString("ERROR_CHANGE_LANGUAGE"), bundleFn);
            MTSccUtil.showError(null, getString("APP_ERROR"), msg);
        }
    }
	
	/**
	 * Creates a new action from the actionsMap cache.
	 *  
	 * @param actionId
	 *                 the action's ID.
	 * @param lsnr
	 *             the listener associated with the action.
	 * @param actionsMap
	 *                   the cache'ed actions.
	 * @return the {@code Action} instance.
	 */
	private static Action createAction(String actionId, ActionListener lsnr, Map<String, Action> actionsMap) {
		// With a cache, the first action built for an id is reused and a later listener is
		// ignored; without one, a new action is built on every call.
		Action action = null;
		if (actionsMap != null) {
			action = getAction(actionId, actionsMap);
		}
		if (action == null) {
			action = new ActionsHelper(actionId, lsnr);
			if (actionsMap != null) {
				actionsMap.put(actionId, action);
			}
		}
		return action;
	}
	
	/**
	 * Create a new button, based on detailed information .
	 * The button displays only its icon.
	 * 
	 * @param key
	 *            the button's key.
	 * @param lsnr
	 *            the action listener of the button.
	 * @param actionsMap
	 *        	   cache of {@code Action}s.
	 * @return a new {@code JButton}.
	 */
    public static JButton createButton(String key, ActionListener lsnr, Map<String, Action> actionsMap) {
        return createButton(key, lsnr, actionsMap, false);
    }

    /**
     * Create a new button, based on detailed information .
     * 
     * @param key
     *            the button's key.
     * @param lsnr
     *            the action listener of the button.
     * @param actionsMap
     *        	   cache of {@code Action}s.
     * @param showText
     *            true if you want to display the text of the button; otherwise
     *            the button will contain only an icon.
     * @return a new {@code JButton}.
     */
    public static JButton createButton(String key, ActionListener lsnr, Map<String, Action> actionsMap, boolean showText) {
        Action action = createAction(key, lsnr, actionsMap);
        SccButton button = new SccButton(action);
        if (!showText) {
            // Only the icon stays visible; the action itself keeps its NAME.
            button.setText("");
        }
            
        return button;
    }

    /**
     * Creates a new menu in a menu bar.
     * 
     * @param key
     *            the menu's key.
     * @return a new {@code JMenu} instance.
     */
    public static JMenu createMenu(String key) {
        // With a null listener, firing the menu's action does nothing. Menus are never cached.
        ActionsHelper helper = new ActionsHelper(key, null);
        return new JMenu(helper);
    }
	
	/**
	 * Creates a new menu item.
	 * 
	 * @param key
	 *             button's key.
	 * @param lsnr
	 *             action listener associated to the button.
	 * @param actionsMap
	 *        	   cache of {@code Action}s.
	 * @return a newly created menu item.
	 */
	public static JMenuItem createMenuItem(String key, ActionListener lsnr, Map<String, Action> actionsMap) {
		Action action = createAction(key, lsnr, actionsMap);
		return new JMenuItem(action);
	}
	
	/**
	 * Retrieve the action associated with the action id.
	 * 
	 * @param actionId
	 *                 the action's id.
	 * @param actionsMap
	 *        	   cache of {@code Action}s.
	 * @return the {@code Action} associated with the function's id.
	 */
	public static Action getAction(String actionId, Map<String, Action> actionsMap) {
		return actionsMap.get(actionId);
	}
	
	/**
	 * Use it for Language menu where we need to display
	 * all languages supported by the application,
	 * that is all "LANG_" keys found in the current bundle.
	 * 
	 * @return a sorted list with all language names and theirs locales.
	 */
	public static ArrayList<String> getAllLanguages() {
		ArrayList<String> languages = new ArrayList<>();
		
		for (Object key : BUNDLE.keySet()) {
			if (((String)key).startsWith("LANG_")) {
				// The locale key is "LOCALE_" plus the whole key, e.g. LANG_FR=Français with
				// LOCALE_LANG_FR=fr gives "Français (fr)"; a missing one shows "(null)".
				languages.add(BUNDLE.getProperty((String)key) + " ("
							+ BUNDLE.getProperty("LOCALE_" + key) + ")");
			}
		}
		// Sorting uses the display text, so the list is ordered by language name.
		Collections.sort(languages);
		
		return languages;
	}
	
	/**
	 * Retrieve the icon associated with the action id.
	 * 
	 * @param iconId
	 *                 the icon's id.
	 * @return the icon associated with the key in actions properties.
	 */
	public static Icon getIcon(String iconId) {
		Icon icon = null;
		try {
			// A missing key makes getString return the key itself, which is then tried as a
			// resource path; any failure gives null.
			icon = loadIcon(getString(iconId));
		} catch (Exception e) {
		}
		
		return icon;
	}
	
	/**
	 * Retrieve the icon from a certain path on hard disk,
	 * or else from the application's resources.
	 * 
	 * @param path
	 *             the icon's path.
	 * @return the looked for icon.
	 */
	public static Icon getIconFrom(String path) {
	    Icon icon = null;

	    File file = new File(path);
	    // Lookup order: file on disk, then SccAppResources, then the class path.
	    if (file.exists()) {
	        try {
	            icon = new ImageIcon(file.toURI().toURL());
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        }
	    } else if (SccAppResources.getImageUrl(path) == null) {
        	icon = loadIcon(path);
        } else {
        	icon = SccAppResources.getIcon(path);
        }

	    return icon;
	}

	/**
	 * Get current menu item displayed for the current locale.
	 * Basically, it just removes the mnemonic marker in the menu's text.
	 * The mnemonic marker is &; && stands for a literal &.
	 * 
	 * @param item
	 *             original menu informational TEXT.
	 * @return menu item to be displayed.
	 */
	public static String getMenuLabel(String item) {
		if ((item == null) || (item.length() == 0)) {
			return item;
		}
		
		final char[] chars = item.toCharArray();
		StringBuffer buff = new StringBuffer();
		int i = 0;
		int stop = 0;
		
		// "&File" becomes "File" and "Save && Exit" becomes "Save & Exit"; a trailing single & is
		// kept.
		while (i < chars.length) {
			if (chars[i] == '&') {
				if ((i + 1) >= chars.length) {
					break;
				}
				// "&&" keeps one & and skips the second, so it is not read as a marker.
				if (chars[i + 1] == '&') {
					buff.append(item.substring(stop, i + 1));
					stop = i + 2;
					i++;
				} else {
					buff.append(item.substring(stop, i));
					stop = i + 1;
				}
			}
			i++;
		}
		buff.append(item.substring(stop));
		return buff.toString();
	}
	
	/**
	 * Return the mnemonic corresponding to the TEXT,
	 * if the mnemonic is set in the string associated
	 * with the key; else returns -1.
	 * 
	 * @param tStr
	 *             the informational TEXT associated with the action.
	 * @return the mnemonic or -1 if not defined in the source string.
	 */
	public static int getMnemonic(String tStr) {
		if ((tStr == null) || (tStr.length() == 0)) {
			return (-1);
		}
		
		// The text is uppercased, so "E&xit" yields 'X' (88); "&&" pairs are skipped and a
		// trailing & gives -1.
		final char[] chars = tStr.toUpperCase().toCharArray();
		
		int i = 0;
		while (i < chars.length) {
			if (chars[i] == '&') {
				if ((i + 1) >= chars.length) {
					break;
				}
				if (chars[i + 1] != '&') {
					return chars[i + 1];
				} else {
					i++;
				}
			}
			i++;
		}
		return -1;
	}
	
	/**
	 * Get the matching key in resource bundle for
	 * the given string.
	 * 
	 * @param key
	 *             key to look for.
	 * @return
	 *        the corresponding message in the associated
	 *        BUNDLE resource file.
	 */
	public static String getString(String key) {
		String ret = BUNDLE.getProperty(key);
		
		// Missing keys return the key itself; callers detect absence by comparing the result with
		// the key.
		return (ret != null ? ret : key);
	}
	
	/**
	 * Loads the default language found in the configuration file associated
	 * with the user. If that fails, it loads the english bundle.
	 * 
	 * @return Properties instance
	 */
	private static Properties init() {
	    try {
	        // A missing default.language or an unreadable bundle throws in here and is swallowed,
	        // leaving BUNDLE null.
	        changeLanguageBundle(Config.getConfigProp().getProperty("default.language"));
	    } catch (Exception e) {
	        
	    }
	    
		if (BUNDLE == null) {
			try {
				BUNDLE = loadBundle(BUNDLE_FILE);
			} catch (IOException e) {
				e.printStackTrace();
				// Without the English bundle the application exits with status -1.
				System.exit(-1);
			}
		}
		return BUNDLE;
	}

	/**
	 * Loads the bundle for language internationalization.
	 * 
	 * @param bundleFile
	 *                   the bundle's resource path.
	 * @return the properties of the given bundle.
	 * @throws IOException
	 */
	private static Properties loadBundle(final String bundleFile) throws IOException {
	    
		Properties properties = new Properties();
		
		InputStream is = null;
		try {
			is = ClassLoader.getSystemClassLoader().getResourceAsStream(bundleFile);
			properties.load(is);
		} catch (Exception ioe) {
			throw new IOException(ioe.getMessage());
		} finally {
			try {
				// Close failures are ignored, including those from a null stream.
				is.close();
			} catch (Exception ignore) {
			}
		}
		return properties;
	}

	/**
	 * You load an icon from the class path.
	 * 
	 * @param iconName
	 *                 icon's resource name.
	 * @return The icon or null
	 */
	public static Icon loadIcon(String iconName) {
		ImageIcon result = null;

		try {
			final URL imgURL = ClassLoader.getSystemClassLoader().getResource(iconName);
			// ImageIcon throws on a null URL, so a missing resource returns null.
			result = new ImageIcon(imgURL);
		} catch (Exception ignore) {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * You load an image.
	 * 
     * @param imageName
     *                  image's name.
	 * @return The image or null
	 */
	public static Image loadImage(String imageName) {
	    Image result = null;
	    try {
            final URL imgURL = ClassLoader.getSystemClassLoader().getResource(imageName);
            result = Toolkit.getDefaultToolkit().getImage(imgURL);
	    } catch (Exception ignore) {
	    }
	    
	    return result;
	}

	/**
	 * Private constructor for ActionsHelper class.
	 */
	private ActionsHelper(String actionId, ActionListener actionLsnr) {
		super();
		this.actionLsnr = actionLsnr;

		putValue(Action.ACTION_COMMAND_KEY, actionId);
		String tooltip = null;
		try {
			tooltip = getString(actionId);
		} catch (Exception ignore) {
		}
		tooltip = tooltip != null ? tooltip : actionId;
		// NAME holds the label without & markers; MNEMONIC_KEY is -1 when the label has none.
		putValue(Action.NAME, getMenuLabel(tooltip));
		putValue(Action.MNEMONIC_KEY, getMnemonic(tooltip));

		/* Associated icon */
		Icon icon = getIcon(actionId + ".icon");
		putValue(Action.SMALL_ICON, icon);

		/* Associated descriptive information */
		String descr = null;
		try {
			// A missing .descr key leaves the key text itself as the short description.
			descr = getString(actionId + ".descr");
		} catch (Exception ignore) {
		}
		putValue(Action.SHORT_DESCRIPTION, descr);

		KeyStroke ks = null;
		try {
			String accelKey = actionId + ".accelerator";
			String accel = getString(accelKey);
			// The accelerator is only set when the bundle has the key; KeyStroke.getKeyStroke
			// yields null for text it cannot parse.
			if (!accelKey.equals(accel)) {
				ks = KeyStroke.getKeyStroke(accel);
				putValue(Action.ACCELERATOR_KEY, ks);
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Action performed for the event.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (actionLsnr != null) {
			actionLsnr.actionPerformed(evt);
		}
	}

	/**
	 * Two actions are equal if their action name is the same.
	 */
	@Override
	public boolean equals(Object o) {
		// Equality and hash both use only ACTION_COMMAND_KEY, which keeps them consistent as map
		// keys.
		if (o instanceof ActionsHelper) {
			return ((String) getValue(ACTION_COMMAND_KEY))
					.equals((String) ((ActionsHelper) o).getValue(
							ACTION_COMMAND_KEY));
		}
		return false;
	}
	
	/**
	 * Two actions having the same name have the same hash code.
	 */
	@Override
	public int hashCode() {
		String ac = (String) getValue(ACTION_COMMAND_KEY);
		if (ac == null) {
			return 0;
		}
		return ac.hashCode();
	}
}

/*
 * Builds and runs the application's main window: a tabbed pane with one tab per account, each
 * backed by a GraphManager held at the same index in accountManagers, plus a menu bar, a toolbar,
 * a status bar and an optional system-tray icon. Menu items and toolbar buttons are built through
 * ActionsHelper with this frame as their listener, and actionPerformed dispatches on the action
 * command to the do… methods. After each change, updateButtons enables or disables the Actions in
 * actionsList. It goes by whether any account exists, whether the selected one is a backup, and
 * the dirty flag. Accounts are read by fromXml and written by toXml to one XML file under the user
 * folder, with a timestamped .bak copy made before each overwrite; user reports use a second XML
 * file the same way. The dirty flag drives the save prompts in fromXml and doExit and is frozen
 * while a file is loading.
 */
package com.callenor.mt.gui;

import com.callenor.calculator.SccCalculator;
import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.graph.ActivityView;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.GraphView;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.mt.gui.graph.model.GraphObjectModel;
import com.callenor.mt.gui.graph.model.Report;
import com.callenor.mt.gui.panels.ActivityEditor;
import com.callenor.mt.gui.panels.ConfigPanel;
import com.callenor.mt.gui.panels.ThreadPanel;
import com.callenor.widgets.CloseTabIcon;
import com.callenor.widgets.Config;
import com.callenor.widgets.SccAboutDialog;
import com.callenor.widgets.SccContainerDialog;
import com.callenor.widgets.SccFileFilter;
import com.callenor.widgets.SccUtil;
import com.callenor.widgets.StatusBar;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Sole ActionListener for the menus and toolbar. The String constants below are both the action
 * commands compared in actionPerformed and the keys of actionsList, so a new command needs a
 * constant, a createJMenuItem or createJButton call and a branch in actionPerformed.
 */
public class MainFrame extends JFrame implements ActionListener {
	private static final long serialVersionUID = -8862912471539101740L;

	// menu
	public static final String MENU_FILE = "menu.file";
	public final static String MENU_FILE_OPEN = "menu.file.open";
	public final static String MENU_FILE_OPEN_BACKUP = "menu.file.open.backup";
	public final static String MENU_FILE_SAVE = "menu.file.save";
	public final static String MENU_FILE_IMPORT = "menu.file.import";
	public final static String MENU_FILE_EXPORT_CSV = "menu.file.export.csv";
	public final static String MENU_FILE_EXIT = "menu.file.exit";
	
	public static final String MENU_ACCOUNT = "menu.account";
	public final static String MENU_ACCOUNT_NEW = "menu.account.new";
	public final static String MENU_ACCOUNT_REMOVE = "menu.account.remove";
	public final static String MENU_ACCOUNT_RENAME = "menu.account.rename";
	public static final String MENU_ACCOUNT_ADD_ACTIVITY = "menu.account.add.activity";
	public static final String MENU_ACCOUNT_EDIT_ACTIVITY = "menu.account.edit.activity";
	public static final String MENU_ACCOUNT_DUPLICATE_ACTIVITY = "menu.account.duplicate.activity";
	public final static String MENU_ACCOUNT_DEL_ACTIVITY = "menu.account.del.activity";
	public final static String MENU_ACCOUNT_BALANCE = "menu.account.balance";
	public final static String MENU_ACCOUNT_CURRENCY = "menu.account.currency";
	public static final String MENU_ACCOUNT_SET_MIN_LIMIT = "menu.account.set.min.limit";
	
	public static final String MENU_TOOLS = "menu.tools";
	public final static String MENU_TOOLS_CONFIG = "menu.tools.config";
	public final static String MENU_TOOLS_CALCULATOR = "menu.tools.calculator";
	
	public static final String MENU_HELP = "menu.help";
	public static final String MENU_HELP_ABOUT = "menu.help.about";
	public static final String MENU_HELP_CONTENTS = "menu.help.contents";
	public final static String MENU_HELP_CHECK_FOR_UPDATE = "menu.help.update";
	public static final String MENU_HELP_VISIT_MY_WEBPAGE = "menu.help.visit.webpage";
	/**
	 * Unlike the action keys, this is passed to ActionsHelper.getString in initUI to get the path
	 * of the frame's icon image.
	 */
	public static final String APP_ICON = "app.icon";
	
	private StatusBar status;
	/**
	 * Maps an action-name constant to the first Action registered under it; setEnableAction
	 * toggles Actions through this map and getSysTrayMenu reads item labels from it, so it must be
	 * filled before either is used.
	 */
	private LinkedHashMap<String, Action> actionsList;
	/**
	 * Paired with the tabs of accountTabs: the manager at index i backs tab i. Every add and
	 * remove in this class changes both at the same index, and getGraphManager relies on that
	 * pairing.
	 */
	private final List<GraphManager> accountManagers;
	/**
	 * In-memory copy of the user-defined reports; loadUserReports refills it on each fromXml, and
	 * saveUserReports replaces it before writing.
	 */
	private final List<Report> userReports_;
	private final String fileName;
	private final String userReportsFileName_;
	private JTabbedPane accountTabs;
	/**
	 * Account tab index that was selected before the latest change event; the change listener
	 * reads it to carry the inner tab index over to the newly selected account. Starts at 0.
	 */
	private int selectedTab_;
	/**
	 * True when accounts changed since the last load or save; it enables Save and triggers the
	 * save prompts in fromXml and doExit.
	 */
	private boolean dirty;
	private boolean usePictures;
	/**
	 * True only for the duration of fromXml; while set, setDirty ignores its argument, so building
	 * accounts from a file does not mark the data as changed.
	 */
	private boolean loadingTime_;
	/**
	 * Null until setMotSysTray adds an icon to the tray, and reset to null if adding fails;
	 * closing and minimizing hide the frame only while it is set.
	 */
	private TrayIcon trayIcon_;
	/**
	 * Shared by open, import and export; each use resets its filters and title before showing it.
	 */
	private JFileChooser fileChooser_;
	private Locale guiLocale_;
	/**
	 * Set to the most recently constructed frame; the tray menu and tray icon listeners call
	 * makeItVisible through it.
	 */
	public static MainFrame THIS = null;

	/**
	 * Returns null when the PROGRAMFILES environment variable is not set.
	 */
	public static String getProgramFiles() {
		return System.getenv("PROGRAMFILES");
	}

	/**
	 * Reads the config on every call, so a change to minimize.on.exit takes effect at the next
	 * close; any value other than YES, in any letter case, counts as no.
	 */
	private boolean isMinimizeOnExit() {
		return "YES".equalsIgnoreCase(Config.getConfigProp().getProperty("minimize.on.exit"));
	}

	public static String getUserFolder() {
		// The folder under the user's home where the data file, user reports and backup folder live;
		// "/" joins paths on every platform.
		return System.getProperty("user.home") + "/MOT";
	}

	/**
	 * Sets THIS first, fixes the two data file paths under getUserFolder, then builds the UI.
	 * updateButtons runs last, while no account is loaded and dirty is false, so only new account
	 * and open start enabled.
	 */
	public MainFrame() {
		super(ActionsHelper.getString("app.name.txt"));
		THIS = this;

		fileName = getUserFolder() + "/MoneyOnThread.xml";
		userReportsFileName_ = getUserFolder() + "/UserReports.xml";
		accountManagers = new ArrayList<GraphManager>();
		userReports_ = new ArrayList<Report>();
		// Pictures are on unless has.calendar.pictures holds something other than the exact
		// lower-case yes; a missing property counts as yes.
		usePictures = "yes".equals(Config.getConfigProp().getProperty("has.calendar.pictures", "yes"));

		// With DO_NOTHING_ON_CLOSE set in initUI, this listener alone decides. The frame hides to
		// the tray when minimize.on.exit is "YES" and a tray icon was added; otherwise doExit runs
		// with its confirmations.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (isMinimizeOnExit() && trayIcon_ != null) {
					setVisible(false);
					setExtendedState(JFrame.ICONIFIED);
				} else {
					doExit();
				}
			}

			// With a tray icon, minimizing also hides the frame, leaving only the icon;
			// makeItVisible brings it back.
			public void windowIconified(WindowEvent e) {
				if (trayIcon_ != null) setVisible(false);
			}
		});
		// On any resize every account, not only the visible one, is asked to refresh.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				for (Iterator<GraphManager> it = accountManagers.iterator(); it.hasNext();) {
					GraphManager manager = it.next();
					manager.requestRefresh(null);
				}
			}
		});

		initUI();
		updateButtons();
	}

	/**
	 * Dispatches on the action command; an unknown command only clears the status bar. The clear
	 * runs synchronously after the action returns, while infoMsg and errorMsg queue their text
	 * with invokeLater. A message posted on the event thread during the action is therefore
	 * applied after this clear and stays visible.
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		if (MENU_FILE_EXIT.equals(action)) {
			doExit();
		} else if (MENU_FILE_OPEN.equals(action)) {
			doFileOpen(false);
		} else if (MENU_FILE_OPEN_BACKUP.equals(action)) {
			doFileOpenBackup();
		} else if (MENU_FILE_SAVE.equals(action)) {
			doFileSave();
		} else if (MENU_FILE_IMPORT.equals(action)) {
			doFileImport();
		} else if (MENU_FILE_EXPORT_CSV.equals(action)) {
			doExportCsv();
		} else if (MENU_ACCOUNT_NEW.equals(action)) {
			doCreateNewAccount();
		} else if (MENU_ACCOUNT_REMOVE.equals(action)) {
			// A selected index of -1, when no tab is selected, is ignored by tryToRemoveAccount.
			tryToRemoveAccount(accountTabs.getSelectedIndex());
		} else if (MENU_ACCOUNT_BALANCE.equals(action)) {
			doBalance();
		} else if (MENU_ACCOUNT_CURRENCY.equals(action)) {
			doSetAccountCurrency();
		} else if (MENU_ACCOUNT_SET_MIN_LIMIT.equals(action)) {
			doSetMinLimit();
		} else if (MENU_ACCOUNT_RENAME.equals(action)) {
			doRenameAccount();
		} else if (MENU_ACCOUNT_ADD_ACTIVITY.equals(action)) {
			doAddActivity();
		} else if (MENU_ACCOUNT_EDIT_ACTIVITY.equals(action)) {
			doEditActivity();
		} else if (MENU_ACCOUNT_DEL_ACTIVITY.equals(action)) {
			doDeleteActivities();
		} else if (MENU_ACCOUNT_DUPLICATE_ACTIVITY.equals(action)) {
			doDuplicateActivity();
		} else if (MENU_TOOLS_CONFIG.equals(action)) {
			doConfig();
		} else if (MENU_TOOLS_CALCULATOR.equals(action)) {
			doShowCalcultor();
		} else if (MENU_HELP_ABOUT.equals(action)) {
			doAbout();
		} else if (MENU_HELP_CONTENTS.equals(action)) {
			SccUtil.openWebBrowser("http://help.money-on-thread.example/");
		} else if (MENU_HELP_CHECK_FOR_UPDATE.equals(action)) {
			SccUtil.openWebBrowser("http://money-on-thread.example/download.html");
		} else if (MENU_HELP_VISIT_MY_WEBPAGE.equals(action)) {
			SccUtil.openWebBrowser("http://money-on-thread.example/");
		}
		status.setText(null, false);
	}

	/**
	 * A category may be deleted only if every account allows it; with no accounts loaded the
	 * answer is true.
	 */
	public boolean canDeleteCategory(Category category) {
		for (Iterator<GraphManager> it = accountManagers.iterator(); it.hasNext();) {
			GraphManager manager = it.next();
			if (!manager.canDeleteCategory(category)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Empties only the manager list; the tabs stay, so a caller must also clear accountTabs to
	 * keep the index pairing with accountManagers.
	 */
	public void clearAllAccountManagers() {
		accountManagers.clear();
	}

	/**
	 * ActionsHelper builds the item with this frame as listener and also receives actionsList. The
	 * item's Action is stored only under a new name, so an Action already registered for that name
	 * is kept.
	 */
	public JMenuItem createJMenuItem(String name) {
		JMenuItem mnu = ActionsHelper.createMenuItem(name, this, actionsList);
		mnu.setFont(MTSccUtil.NICE_FONT);
		// Shows the item's tooltip in the status bar while the pointer is over it.
		mnu.addMouseListener(new MyMouseAdapter());
		if (!actionsList.containsKey(name)) {
			actionsList.put(name, mnu.getAction());
		}
		return mnu;
	}

	/**
	 * With loadLastFile true, the default data file is loaded without a dialog. Otherwise the
	 * chooser opens on the default file. doFileSave always writes to the default data file, so
	 * opening any other file sets dirty again, leaving Save enabled to store the loaded data
	 * there.
	 */
	public void doFileOpen(boolean loadLastFile) {
		if (loadLastFile) {
			openFile(fileName);
		} else {
			File last = new File(fileName);
			// Created only if missing; initUI normally creates it already.
			if (fileChooser_ == null) {
				fileChooser_ = new JFileChooser(last.getParentFile());
			}
			fileChooser_.setSelectedFile(last);
			fileChooser_.resetChoosableFileFilters();
			fileChooser_.setFileFilter(new SccFileFilter("xml", ActionsHelper.getString("Money_on_Thread_xml_files")));
			fileChooser_.setDialogTitle(ActionsHelper.getString("Open_Money_on_Thread_file"));

			if (fileChooser_.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && fileChooser_.getSelectedFile() != null) {
				File sel = fileChooser_.getSelectedFile();
				// openFile has just cleared dirty; it is set again only when the chosen file is
				// not the default data file.
				if (openFile(sel.getAbsolutePath()) && !sel.toURI().equals(last.toURI())) {
					dirty = true;
					updateButtons();
				}
			}
		}
	}

	/**
	 * Writes all non-backup accounts and custom categories through toXml, then clears dirty. On
	 * failure dirty stays set and an error dialog names the file.
	 */
	public void doFileSave() {
		try {
			toXml(fileName);
			setDirty(false);
			infoMsg(ActionsHelper.getString("Saving_DONE"));
		} catch (Exception e) {
			MTSccUtil.showError(this, ActionsHelper.getString("File_Write_Error:_"), fileName + " : " + e.toString());
		}
	}

	/**
	 * Scrolls every account, not only the selected one, to today's position.
	 */
	public void doScrollToTodayDate() {
		for (Iterator<GraphManager> it = accountManagers.iterator(); it.hasNext();) {
			GraphManager manager = it.next();
			manager.scrollToTodayRect();
		}
	}

	/**
	 * Can be called from any thread: the status update is queued on the event thread, with the
	 * error flag set.
	 */
	public void errorMsg(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				status.setText(msg, true);
			}
		});
	}

	/**
	 * Returns true when inFile was parsed and its accounts replaced the open ones. It returns
	 * false when the user cancels the save prompt or any step throws; a throw also shows an error
	 * dialog. The save prompt comes before anything is cleared, and the root tag is checked before
	 * accounts and tabs are removed. Categories and user reports are loaded before the accounts
	 * are built.
	 */
	public boolean fromXml(String inFile) {
		InputStream in = null;
		try {
			loadingTime_ = true;
			URL file = (new File(inFile)).toURI().toURL();
			if (file == null) {
				JOptionPane.showMessageDialog(this, ActionsHelper.getString("There_is_no_Money_on_Thread_file_created"));
				return false;
			}

			// YES saves the current data first, NO discards it, and CANCEL aborts the load with
			// nothing changed.
			if (isDirty()) {
				int choice = JOptionPane.showConfirmDialog(this, ActionsHelper.getString("SAVE_MODIFICATION_MSG"), ActionsHelper
						.getString("SAVING_CONFIRMATION_TITLE"), JOptionPane.YES_NO_CANCEL_OPTION);
				if (choice == JOptionPane.CANCEL_OPTION)
					return false;
				if (choice == JOptionPane.YES_OPTION)
					toXml(fileName);
			}

			// When inFile does not exist, toXml writes the current data to the default data file
			// and the stream is opened again. For the default path on a first start this yields a
			// document with empty categories and accounts, which the code below then handles.
			try {
				in = file.openStream();
			} catch (FileNotFoundException e) {
				toXml(fileName);
				in = file.openStream();
			}
			Document doc;

			doc = MTSccUtil.readXml(in, false);

			Element root = doc.getDocumentElement();
			// Any other root element aborts through the catch below before the current accounts
			// are touched.
			if (!"money-on-thread".equals(root.getTagName())) {
				throw new IOException(ActionsHelper.getString("Incorrect_format_for_the_MoneyOnThread_file"));
			}
			// Managers and tabs are cleared together to keep their indexes paired.
			accountManagers.clear();
			accountTabs.removeAll();

			boolean autoBalance = ("yes".equals(Config.getConfigProp().getProperty("auto.balance")));
			NodeList nodes = root.getElementsByTagName("category");
			if (nodes != null) {
				for (int i = 0, n = nodes.getLength(); i < n; i++) {
					Element elem = (Element) nodes.item(i);
					// Each category from the file is added to the shared Category registry;
					// existing entries are not removed first.
					Category.addCategory(new Category(elem));
				}
			}
			// User reports are reloaded from their own file on every load.
			loadUserReports();
			nodes = root.getElementsByTagName("account");
			if (nodes != null) {
				Icon icon = ActionsHelper.loadIcon("com/callenor/mt/gui/images/close.gif");
				for (int i = 0, n = nodes.getLength(); i < n; i++) {
					Element elem = (Element) nodes.item(i);
					// Each account element becomes a manager and a tab at the same index. The
					// title is the localized prefix, the account name and the currency symbol in
					// brackets, e.g. Savings with symbol $ gives the prefix followed by Savings
					// ($).
					GraphManager manager = new GraphManager(elem);
					manager.setUsePictures(usePictures);
					accountManagers.add(manager);
					accountTabs.addTab(ActionsHelper.getString("Account:_") + manager.getAccountName() + " (" + manager.getCurrencySymbol()
							+ ")", new CloseTabIcon(icon), manager.getTabbedPanel());
				}
				if (nodes.getLength() == 0) {// if empty file do the new account action!
					// Queued so the prompt runs only after this load, and the setDirty(false) in
					// openFile, have finished; the account it creates then stays marked dirty.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							doCreateNewAccount();
						}
					});
				}
			}

			updateButtons();
		} catch (Exception e) {
			e.printStackTrace();
			MTSccUtil.showError(this, ActionsHelper.getString("File_Read_Error:_"), inFile + "\n" + e.getLocalizedMessage());
			return false;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
			// Cleared in finally, so setDirty works again even after a failed load.
			loadingTime_ = false;
		}
		return true;
	}

	public int getAccountTabCount() {
		return accountTabs.getTabCount();
	}

	/**
	 * idx must be a valid tab index; the -1 returned for no selection makes the list get throw
	 * IndexOutOfBoundsException.
	 */
	public GraphManager getGraphManager(int idx) {
		return accountManagers.get(idx);
	}

	public int getSelectedTabIndex() {
		return accountTabs.getSelectedIndex();
	}

	/**
	 * Returns the list held by this frame itself.
	 */
	public List<Report> getUserReports() {
		return userReports_;
	}

	public void infoMsg(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				status.setText(msg, false);
			}
		});
	}

	/**
	 * Builds the frame content in a fixed order. actionsList must exist before the menu bar and
	 * toolbar register their Actions into it, and the tray branch reads Actions from it.
	 * DO_NOTHING_ON_CLOSE leaves close handling to the window listener added in the constructor.
	 */
	public void initUI() {
		actionsList = new LinkedHashMap<String, Action>();
		// Only stores the locale for getGuiLocale. The property must be set, because the Locale
		// constructor throws NullPointerException on a null language.
		setDefaultLanguage(Config.getConfigProp().getProperty("default.language"));
		setIconImage(ActionsHelper.loadImage(ActionsHelper.getString(APP_ICON)));
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		createStatusBar();
		createMenuBar();
		createToolBar();
		accountTabs = new JTabbedPane(JTabbedPane.TOP);
		// Carries the selected inner tab from the previously selected account to the newly
		// selected one: with account 0 showing inner tab 2, switching to account 1 opens its inner
		// tab 2 too. If the previous index is out of range, for example after its account was
		// removed, inner tab 0 is used.
		accountTabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int idx = 0;
				// memorize the inner tab index of the previously selected account
				if (selectedTab_ >= 0 && selectedTab_ < accountManagers.size()) {
					GraphManager manager = accountManagers.get(selectedTab_);
					idx = manager.getSelectedTabIdx();
				}
				selectedTab_ = accountTabs.getSelectedIndex();
				// set back memorized index
				if (selectedTab_ >= 0) {
					GraphManager manager = accountManagers.get(selectedTab_);
					manager.setSelectedTabIdx(idx);
				}
				updateButtons();
			}
		});
		// A click counts as a close request only when it lands on the tab's close icon. Every tab
		// icon is cast to CloseTabIcon, which holds because every addTab in this class passes one.
		accountTabs.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int idx = accountTabs.indexAtLocation(e.getX(), e.getY());
				if (idx < 0)
					return;
				CloseTabIcon icon = (CloseTabIcon) accountTabs.getIconAt(idx);
				if (icon.contains(e.getX(), e.getY())) {
					tryToRemoveAccount(idx);
				}
			}
		});
		getContentPane().add(accountTabs, BorderLayout.CENTER);
		// During construction trayIcon_ is still null, so this branch acts only when initUI runs
		// after setMotSysTray, rebuilding tooltip and menu from the new Actions.
		if (trayIcon_ != null) {
			trayIcon_.setToolTip(getSysTrayTooltip());
			trayIcon_.setPopupMenu(getSysTrayMenu());
		}
		// The chooser survives repeated initUI calls and is set back to XML files each time.
		if (fileChooser_ == null) {
			fileChooser_ = new JFileChooser(".");
		}
		fileChooser_.resetChoosableFileFilters();
		fileChooser_.setFileFilter(new SccFileFilter("xml", ActionsHelper.getString("Money_on_Thread_xml_files")));
		fileChooser_.setDialogTitle(ActionsHelper.getString("Open_Money_on_Thread_file"));
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean isUsePictures() {
		return usePictures;
	}

	/**
	 * Keeps the three activity actions in step with the current selection: they are enabled only
	 * while an ActivityView is selected.
	 */
	public void onSelectedView(GraphView oldSel, GraphView newSel) {
		if (newSel instanceof ActivityView) {
			setEnableAction(MENU_ACCOUNT_EDIT_ACTIVITY, true);
			setEnableAction(MENU_ACCOUNT_DEL_ACTIVITY, true);
			setEnableAction(MENU_ACCOUNT_DUPLICATE_ACTIVITY, true);
		} else {
			setEnableAction(MENU_ACCOUNT_EDIT_ACTIVITY, false);
			setEnableAction(MENU_ACCOUNT_DEL_ACTIVITY, false);
			setEnableAction(MENU_ACCOUNT_DUPLICATE_ACTIVITY, false);
		}
	}

	/**
	 * Replaces the in-memory reports with reports, then writes them as report elements under a
	 * user-defined-reports root. An existing file is first copied to its name plus a dash, the
	 * current time and .bak; a missing one has its folder and file created. A write error shows a
	 * dialog, but the in-memory list has already been replaced.
	 */
	public void saveUserReports(List<Report> reports) {
		userReports_.clear();
		userReports_.addAll(reports);
		try {
			Document document = MTSccUtil.createDocument();
			Element element = document.createElement("user-defined-reports");
			document.appendChild(element);
			for (Iterator<Report> it = userReports_.iterator(); it.hasNext();) {
				Report rep = it.next();
				Element elem2 = document.createElement("report");
				element.appendChild(elem2);
				rep.toXml(elem2);
			}
			File file = new File(userReportsFileName_);
			if (file.exists()) {
				SccUtil.copyFile(userReportsFileName_, userReportsFileName_ + "-" + SccUtil.getCurrentTime() + ".bak");
			} else {
				SccUtil.makeDirectory(file.getParentFile().getAbsolutePath());
				file.createNewFile();
			}
			MTSccUtil.writeXml(document, file);
		} catch (Exception e) {
			MTSccUtil.showError(this, ActionsHelper.getString("File_Write_Error:_"), userReportsFileName_ + " : " + e.toString());
		}
	}

	/**
	 * Ignored while fromXml is loading; otherwise it also refreshes the enabled actions so that
	 * Save follows the flag.
	 */
	public void setDirty(boolean value) {
		if (!loadingTime_) {
			this.dirty = value;
			updateButtons();
		}
	}

	/**
	 * Names never registered in actionsList are ignored.
	 */
	public void setEnableAction(String action, boolean enable) {
		Action act = actionsList.get(action);
		if (act != null) {
			act.setEnabled(enable);
		}
	}

	/**
	 * Does nothing when the platform has no system tray, leaving trayIcon_ null so that closing
	 * the window goes through doExit. The icon's default action restores the frame and shows a
	 * balloon with the name, version and about-box texts. getSysTrayMenu needs actionsList filled,
	 * so this must run after the constructor.
	 */
	public void setMotSysTray() {
		if (SystemTray.isSupported()){
	        //get the SystemTray instance
	        SystemTray tray = SystemTray.getSystemTray();
	        //load an image
	        Image image = ActionsHelper.loadImage("com/callenor/mt/gui/images/bundle.png");
	       
	        //create a action listener to listen for default action executed on the tray icon
	        ActionListener listener = new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	            	THIS.makeItVisible();
	    			
	            	trayIcon_.displayMessage(ActionsHelper.getString("app.name.txt"), ActionsHelper.getString("app.version.txt") + "\n"
								+ SccAboutDialog.COPYRIGHT + "\n" + SccAboutDialog.WEBSITE, TrayIcon.MessageType.INFO);
	            }
	        };
	        
	        trayIcon_ = new TrayIcon(image, getSysTrayTooltip(), getSysTrayMenu());
	        //set auto size
	        trayIcon_.setImageAutoSize(true);
	        //add the action listener to the tray icon
	        trayIcon_.addActionListener(listener);
	        // If the tray refuses the icon, trayIcon_ is reset, and the window listener then
	        // treats the frame as having no tray.
	        try {
	            tray.add(trayIcon_);
	        } catch (AWTException e) {
	            System.err.println("TrayIcon could not be added.");
	            trayIcon_ = null;
	        }
	    }
	}

	public void setSelectedTabIndex(int idx) {
		accountTabs.setSelectedIndex(idx);
	}

	public void setUsePictures(boolean usePictures) {
		this.usePictures = usePictures;
	}

	/**
	 * Builds the whole document in memory before touching the disk. Standard categories and
	 * accounts opened from the backup folder are skipped, and each saved account has its own dirty
	 * flag cleared. The document goes to the default data file; an existing file is first copied
	 * to its name plus a dash, the current time and .bak.
	 */
	public void toXml(String outFile) throws IOException {
		Document document = MTSccUtil.createDocument();

		document.appendChild(document.createComment(MTSccUtil.APP_NAME + ActionsHelper.getString(",_version_1_0") + "\r\n"
				+ ActionsHelper.getString("Copyright_(c)_2006,_Jane_Sample_All_rights_reserved") + "\r\n"
				+ ActionsHelper.getString("Description_Storage_file_for_the_'money_on_thread'_activities") + "\r\n"));

		Element element = document.createElement("money-on-thread");
		document.appendChild(element);
		Element elem = document.createElement("categories");
		element.appendChild(elem);
		for (Category cat : Category.values()) {
			if (cat.isStandard())
				continue;

			Element elem2 = document.createElement("category");
			elem2.setAttribute("name", cat.getName());
			elem2.setAttribute("type", cat.getType());
			elem2.setAttribute("descr", cat.getDescription());
			elem2.setAttribute("expense", Boolean.toString(cat.isExpense()));
			// A category without an icon gets an empty icon attribute rather than none.
			elem2.setAttribute("icon", (cat.getIcon() != null) ? cat.getIconFileNm() : "");
			elem.appendChild(elem2);
		}
		elem = document.createElement("accounts");
		element.appendChild(elem);
		for (Iterator<GraphManager> it = accountManagers.iterator(); it.hasNext();) {
			GraphManager manager = it.next();
			if (manager.isBackupType())
				continue;

			Element elem2 = document.createElement("account");
			elem.appendChild(elem2);
			manager.toXml(elem2);
			manager.setDirty(false);
		}

		File file = new File(fileName);
		if (file.exists()) {
			SccUtil.copyFile(fileName, fileName + "-" + SccUtil.getCurrentTime() + ".bak");
		} else {
			SccUtil.makeDirectory(file.getParentFile().getAbsolutePath());
			file.createNewFile();
		}
		MTSccUtil.writeXml(document, file);
	}

	/**
	 * Sets the actions for one of three states: no account, a backup account selected, or a
	 * regular account selected. A backup allows only new account, removing its tab and CSV export.
	 * A regular account enables everything; edit, duplicate and delete follow canEditActivity and
	 * Save follows the dirty flag. With accounts present a tab must be selected, because
	 * getGraphManager is called with the selected index.
	 */
	public void updateButtons() {
		if (accountManagers.size() == 0) {
			// no account: only creating, opening and saving are possible
			setEnableAction(MENU_ACCOUNT_NEW, true);
			setEnableAction(MENU_ACCOUNT_RENAME, false);
			setEnableAction(MENU_ACCOUNT_REMOVE, false);
			setEnableAction(MENU_ACCOUNT_SET_MIN_LIMIT, false);
			setEnableAction(MENU_ACCOUNT_BALANCE, false);
			setEnableAction(MENU_ACCOUNT_CURRENCY, false);
			setEnableAction(MENU_ACCOUNT_ADD_ACTIVITY, false);
			setEnableAction(MENU_ACCOUNT_EDIT_ACTIVITY, false);
			setEnableAction(MENU_ACCOUNT_DUPLICATE_ACTIVITY, false);
			setEnableAction(MENU_ACCOUNT_DEL_ACTIVITY, false);
			setEnableAction(MENU_FILE_OPEN, true);
			setEnableAction(MENU_FILE_SAVE, isDirty());
			setEnableAction(MENU_FILE_IMPORT, false);
			setEnableAction(MENU_FILE_EXPORT_CSV, false);
		} else {
			GraphManager active = getGraphManager(accountTabs.getSelectedIndex());
			if (active.isBackupType()) {
				setEnableAction(MENU_ACCOUNT_NEW, true);
				setEnableAction(MENU_ACCOUNT_RENAME, false);
				setEnableAction(MENU_ACCOUNT_REMOVE, true);
				setEnableAction(MENU_ACCOUNT_SET_MIN_LIMIT, false);
				setEnableAction(MENU_ACCOUNT_BALANCE, false);
				setEnableAction(MENU_ACCOUNT_CURRENCY, false);
				setEnableAction(MENU_ACCOUNT_ADD_ACTIVITY, false);
				setEnableAction(MENU_ACCOUNT_EDIT_ACTIVITY, false);
				setEnableAction(MENU_ACCOUNT_DUPLICATE_ACTIVITY, false);
				setEnableAction(MENU_ACCOUNT_DEL_ACTIVITY, false);
				setEnableAction(MENU_FILE_OPEN, false);
				setEnableAction(MENU_FILE_SAVE, false);
				setEnableAction(MENU_FILE_IMPORT, false);
				setEnableAction(MENU_FILE_EXPORT_CSV, true);
			} else {
				// regular account
				setEnableAction(MENU_ACCOUNT_NEW, true);
				setEnableAction(MENU_ACCOUNT_RENAME, true);
				setEnableAction(MENU_ACCOUNT_REMOVE, true);
				setEnableAction(MENU_ACCOUNT_SET_MIN_LIMIT, true);
				setEnableAction(MENU_ACCOUNT_BALANCE, true);
				setEnableAction(MENU_ACCOUNT_CURRENCY, true);
				setEnableAction(MENU_ACCOUNT_ADD_ACTIVITY, true);
				boolean on = canEditActivity(active);
				setEnableAction(MENU_ACCOUNT_EDIT_ACTIVITY, on);
				setEnableAction(MENU_ACCOUNT_DUPLICATE_ACTIVITY, on);
				setEnableAction(MENU_ACCOUNT_DEL_ACTIVITY, on);
				setEnableAction(MENU_FILE_OPEN, true);
				setEnableAction(MENU_FILE_SAVE, isDirty());
				setEnableAction(MENU_FILE_IMPORT, true);
				setEnableAction(MENU_FILE_EXPORT_CSV, true);
			}
		}
	}

	/**
	 * Adds a padding panel with zero insets and a light two-pixel border. A positive width fixes
	 * its preferred, maximum and current size at width by 10; with width 0 none is set, so the
	 * panel keeps its own layout size.
	 */
	private void addToolbarSpacer(JToolBar bar, int width) {
		JPanel spacer = new JPanel() {
			private static final long serialVersionUID = 2824165323406840474L;

			public Insets getInsets() {
				return new Insets(0, 0, 0, 0);
			}
		};
		spacer.setBorder(BorderFactory.createLineBorder(new Color(0xf1, 0xf6, 0xfa), 2));
		if (width > 0) {
			spacer.setPreferredSize(new Dimension(width, 10));
			spacer.setMaximumSize(new Dimension(width, 10));
			spacer.setSize(new Dimension(width, 10));
		}
		bar.add(spacer);
	}

	/**
	 * Editing is possible only on the account's first inner tab, and only while its thread panel
	 * has an ActivityView selected.
	 */
	private boolean canEditActivity(GraphManager crtGm) {
		if (crtGm != null && crtGm.getSelectedTabIdx() == 0
				&& crtGm.getPanelThread().getSelView() instanceof ActivityView) {
			return true;
		}
		return false;
	}

	/**
	 * Registers the button's Action only if the name is new; for a name already used by a menu
	 * item, the menu item's Action stays the one in actionsList.
	 */
	private JButton createJButton(String action) {
		JButton btn = ActionsHelper.createButton(action, this, actionsList);
		btn.addMouseListener(new MyMouseAdapter());
		if (!actionsList.containsKey(action)) {
			actionsList.put(action, btn.getAction());
		}
		return btn;
	}

	private JMenu createJMenu(String name) {
		JMenu mnu = ActionsHelper.createMenu(name);
		mnu.setFont(MTSccUtil.NICE_FONT);
		mnu.addMouseListener(new MyMouseAdapter());
		return mnu;
	}

	/**
	 * Menu order here is the visible order. Each item registers its Action, which createToolBar
	 * and getSysTrayMenu later look up by name.
	 */
	private void createMenuBar() {
		JMenuBar menubar = new JMenuBar();

		JMenu mnuFile = createJMenu(MENU_FILE);
		menubar.add(mnuFile);
		mnuFile.add(createJMenuItem(MENU_FILE_OPEN));
		mnuFile.add(createJMenuItem(MENU_FILE_OPEN_BACKUP));
		mnuFile.add(createJMenuItem(MENU_FILE_SAVE));
		mnuFile.addSeparator();
		mnuFile.add(createJMenuItem(MENU_FILE_IMPORT));
		mnuFile.add(createJMenuItem(MENU_FILE_EXPORT_CSV));
		mnuFile.addSeparator();
		mnuFile.add(createJMenuItem(MENU_FILE_EXIT));

		JMenu mnuActivity = createJMenu(MENU_ACCOUNT);
		menubar.add(mnuActivity);
		mnuActivity.add(createJMenuItem(MENU_ACCOUNT_NEW));
		mnuActivity.add(createJMenuItem(MENU_ACCOUNT_CURRENCY));
		mnuActivity.add(createJMenuItem(MENU_ACCOUNT_RENAME));
		mnuActivity.add(createJMenuItem(MENU_ACCOUNT_REMOVE));
		mnuActivity.addSeparator();
		mnuActivity.add(createJMenuItem(MENU_ACCOUNT_SET_MIN_LIMIT));
		mnuActivity.add(createJMenuItem(MENU_ACCOUNT_BALANCE));
		mnuActivity.addSeparator();
		mnuActivity.add(createJMenuItem(MENU_ACCOUNT_ADD_ACTIVITY));
		mnuActivity.add(createJMenuItem(MENU_ACCOUNT_EDIT_ACTIVITY));
		mnuActivity.add(createJMenuItem(MENU_ACCOUNT_DUPLICATE_ACTIVITY));
		mnuActivity.add(createJMenuItem(MENU_ACCOUNT_DEL_ACTIVITY));

		JMenu mnuTools = createJMenu(MENU_TOOLS);
		menubar.add(mnuTools);
		mnuTools.add(createJMenuItem(MENU_TOOLS_CALCULATOR));
		mnuTools.addSeparator();
		mnuTools.add(createJMenuItem(MENU_TOOLS_CONFIG));

		JMenu mnuHelp = createJMenu(MENU_HELP);
		menubar.add(mnuHelp);
		mnuHelp.add(createJMenuItem(MENU_HELP_CONTENTS));
		mnuHelp.addSeparator();
		mnuHelp.add(createJMenuItem(MENU_HELP_CHECK_FOR_UPDATE));
		mnuHelp.add(createJMenuItem(MENU_HELP_VISIT_MY_WEBPAGE));
		mnuHelp.addSeparator();
		mnuHelp.add(createJMenuItem(MENU_HELP_ABOUT));
		setJMenuBar(menubar);
	}

	private void createStatusBar() {
		status = new StatusBar();
		getContentPane().add(status, BorderLayout.SOUTH);
	}

	/**
	 * Runs after createMenuBar, and every button name here is also a menu item, so no button adds
	 * a new key to actionsList.
	 */
	private void createToolBar() {
		JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
		toolbar.setFloatable(false);
		toolbar.setOpaque(false);
		toolbar.add(createJButton(MENU_ACCOUNT_NEW));
		toolbar.add(createJButton(MENU_FILE_OPEN));
		toolbar.add(createJButton(MENU_FILE_OPEN_BACKUP));
		toolbar.add(createJButton(MENU_FILE_IMPORT));
		toolbar.add(createJButton(MENU_FILE_EXPORT_CSV));
		toolbar.add(createJButton(MENU_FILE_SAVE));
		addToolbarSpacer(toolbar, 10);
		toolbar.addSeparator();
		addToolbarSpacer(toolbar, 10);
		toolbar.add(createJButton(MENU_ACCOUNT_CURRENCY));
		toolbar.add(createJButton(MENU_ACCOUNT_RENAME));
		toolbar.add(createJButton(MENU_ACCOUNT_REMOVE));
		toolbar.add(createJButton(MENU_ACCOUNT_SET_MIN_LIMIT));
		toolbar.add(createJButton(MENU_ACCOUNT_BALANCE));
		addToolbarSpacer(toolbar, 10);

		toolbar.addSeparator();
		addToolbarSpacer(toolbar, 10);

		toolbar.add(createJButton(MENU_TOOLS_CALCULATOR));
		toolbar.add(createJButton(MENU_TOOLS_CONFIG));

		addToolbarSpacer(toolbar, 10);

		toolbar.addSeparator();
		addToolbarSpacer(toolbar, 10);

		toolbar.add(createJButton(MENU_ACCOUNT_ADD_ACTIVITY));
		toolbar.add(createJButton(MENU_ACCOUNT_EDIT_ACTIVITY));
		toolbar.add(createJButton(MENU_ACCOUNT_DUPLICATE_ACTIVITY));
		toolbar.add(createJButton(MENU_ACCOUNT_DEL_ACTIVITY));
		// This spacer has width 0, so no fixed size, unlike the 10-pixel spacers above.
		addToolbarSpacer(toolbar, 0);
		toolbar.add(createJButton(MENU_HELP_CONTENTS));
		toolbar.add(createJButton(MENU_HELP_CHECK_FOR_UPDATE));
		toolbar.add(createJButton(MENU_HELP_VISIT_MY_WEBPAGE));
		toolbar.add(createJButton(MENU_HELP_ABOUT));
		getContentPane().add(toolbar, BorderLayout.NORTH);
	}

	/**
	 * Chooses the message by count: 0 gives the nothing-imported text, 1 the singular one, and any
	 * other count the plural; 3, for example, is formatted into msg_imported_many.
	 */
	private void displayImportMessage(int idx, String fileName) {
		String msg;
		if (idx == 0) {
			msg = ActionsHelper.getString("msg_nothing_imported");
		} else if (idx == 1) {
			msg = String.format(ActionsHelper.getString("msg_imported_one"), idx);
		} else {
			msg = String.format(ActionsHelper.getString("msg_imported_many"), idx);
		}
		JOptionPane.showMessageDialog(this, msg, ActionsHelper.getString("msg_imported_successful"), JOptionPane.INFORMATION_MESSAGE);
	}

	private void doAbout() {
		SccAboutDialog dlg = new SccAboutDialog(this, ActionsHelper.getString("app.name.txt"), ActionsHelper.getString("app.version.txt"), null,
				"http://money-on-thread.example/");
		dlg.setModal(true);
		dlg.pack();
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	/**
	 * When the editor's getObj is null nothing is added. Otherwise each model from getObjects
	 * becomes its own view, and the last one added becomes the selection. clearUp runs either way.
	 * With nothing added, focus returns to the previously selected view if there is one.
	 */
	private void doAddActivity() {
		int tidx = accountTabs.getSelectedIndex();
		if (tidx < 0)
			return;
		GraphManager manager = getGraphManager(tidx);
		ActivityEditor active = new ActivityEditor(this, manager, null);
		GraphView newview = null;
		if (active.getObj() != null) {
			List<GraphObjectModel> objects = active.getObjects();
			for (Iterator<GraphObjectModel> it = objects.iterator(); it.hasNext();) {
				GraphObjectModel obj = it.next();
				newview = new ActivityView(manager, obj);
				manager.addActivity((ActivityView) newview);
			}
			manager.requestRefresh(null);
		}
		active.clearUp();

		ThreadPanel thr = manager.getPanelThread();
		if (newview != null) {
			thr.setSelView(newview);
		} else if (thr.getSelView() != null) {
			thr.getSelView().requestFocusInWindow();
		}
	}

	/**
	 * After confirmation, manager.doBalance returns a list of views; if it is empty nothing is
	 * archived. Otherwise they go into an archive document in the backup folder under the user
	 * folder, together with the initial sum read before doBalance ran.
	 */
	private void doBalance() {
		int tidx = accountTabs.getSelectedIndex();
		if (tidx < 0)
			return;
		int choice = JOptionPane.showConfirmDialog(this, ActionsHelper.getString("Are_you_sure_you_want_to_balance_the_") + accountTabs.getTitleAt(tidx)
				+ "?" + "\n(" + ActionsHelper.getString("it_cannot_be_undo_after_the_save_action") + ")", ActionsHelper
				.getString("Balance_Confirmation"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (choice != JOptionPane.YES_OPTION)
			return;

		GraphManager manager = getGraphManager(tidx);
		double sumAtSelectedDate = manager.getInitSum();
		List<GraphView> future = manager.doBalance();
		if (future.size() == 0) {
			return;
		}

		String backupName = null;
		File out = null;
		do {
			// Builds account name, .backup. and the current time, retrying until no such file
			// exists, so two balances made at the same time stamp don't overwrite each other.
			backupName = manager.getAccountName() + ".backup." + SccUtil.getCurrentTime();
		} while ((out = new File(getUserFolder() + "/backup/" + backupName + ".xml")).exists());
		Document doc2 = manager.makeArchiveDOM(future, backupName, sumAtSelectedDate);
		out = new File(getUserFolder() + "/backup/" + backupName + ".xml");
		try {
			SccUtil.makeDirectory(out.getParentFile().getAbsolutePath());
			out.createNewFile();
			MTSccUtil.writeXml(doc2, out);
		} catch (IOException e2) {
			MTSccUtil.showError(this, ActionsHelper.getString("File_Write_Error:_"), out + " : " + e2.toString());
		}
	}

	private void doConfig() {
		new ConfigPanel(this);
	}

	/**
	 * A cancelled prompt returns null and adds nothing, but an empty name is accepted. Selecting
	 * the new tab fires the change listener and updateButtons before dirty is set.
	 */
	private void doCreateNewAccount() {
		String name = JOptionPane.showInputDialog(this, ActionsHelper.getString("Insert_the_name_of_the_account:"));
		if (name == null) {
			return;
		}
		GraphManager manager = new GraphManager(name, 0.0d, 1000d);
		manager.setUsePictures(usePictures);
		accountManagers.add(manager);
		Icon icon = ActionsHelper.loadIcon("com/callenor/mt/gui/images/close.gif");
		accountTabs.addTab(ActionsHelper.getString("Account:_") + manager.getAccountName(), new CloseTabIcon(icon), manager.getTabbedPanel());
		accountTabs.setSelectedIndex(accountTabs.getTabCount() - 1);
		setDirty(true);
	}

	/**
	 * Returns early when nothing is selected or the model has no added flag. Without an instance
	 * key the activity stands alone, and a yes/no prompt deletes just it. With a key, the user
	 * chooses between the single activity and the whole series.
	 */
	private void doDeleteActivities() {
		int tidx = accountTabs.getSelectedIndex();
		if (tidx < 0)
			return;
		GraphManager accMngr = getGraphManager(tidx);
		ThreadPanel threadPanel = accMngr.getPanelThread();
		GraphView viewx = threadPanel.getSelView();
		if (viewx == null || viewx.getModel().getAdded() == null) {
			return;
		}
		int choice;
		if (MTSccUtil.isEmptyString(viewx.getModel().getInstanceKey())) {
			choice = JOptionPane.showConfirmDialog(this, ActionsHelper.getString("Are_you_sure_you_want_to_delete_?")
					+ (viewx.getModel().getAdded().booleanValue() ? ActionsHelper.getString("Add_") : ActionsHelper.getString("Substract_"))
					+ viewx.getModel().getSum() + " ~ " + viewx.getModel().getDate() + "\n  " + viewx.getModel().getDescription(), ActionsHelper
					.getString("Delete_confirmation"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (choice == JOptionPane.YES_OPTION) {
				accMngr.removeActivity((ActivityView) viewx);
			}
		} else {
			Object[] options = { ActionsHelper.getString("Single_Activity"), ActionsHelper.getString("All_Serie") };
			Object res = JOptionPane.showInputDialog(this, ActionsHelper.getString("Select_delete_mode:_"), ActionsHelper
					.getString("Delete_confirmation"), JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if (res != null) {
				if (!res.equals(options[0])) {
					// remove the whole serie: same instance key and same sum
					Component[] arr = threadPanel.getGraphViews();
					// Matches need the same instance key and an exactly equal sum under
					// Double.compare. In a series of 50.0 entries where one was changed to 55.0,
					// only the 50.0 entries are removed.
					for (int i = arr.length; --i >= 0;) {
						GraphView vx = (GraphView) arr[i];
						if (viewx.getModel().getInstanceKey().equals(vx.getModel().getInstanceKey())
								&& Double.compare(viewx.getModel().getSum(), vx.getModel().getSum()) == 0) {
							accMngr.removeActivity((ActivityView) vx);
						}
					}
				} else {
					accMngr.removeActivity((ActivityView) viewx);
				}
			}
		}
		accMngr.requestRefresh(null);
	}

	/**
	 * Opens the editor on the selected model with the true flag. As with adding, each returned
	 * model becomes a new view and the last becomes the selection; otherwise focus returns to the
	 * original view.
	 */
	private void doDuplicateActivity() {
		int tidx = accountTabs.getSelectedIndex();
		if (tidx < 0)
			return;
		GraphManager manager = getGraphManager(tidx);
		ThreadPanel thr = manager.getPanelThread();
		if (thr.getSelView() == null || !(thr.getSelView() instanceof ActivityView)) {
			return;
		}

		GraphView newview = null;
		ActivityEditor active = new ActivityEditor(this, manager, thr.getSelView().getModel(), true);
		if (active.getObj() != null) {
			if (active.getObj() != null) {
				List<GraphObjectModel> objects = active.getObjects();
				for (Iterator<GraphObjectModel> it = objects.iterator(); it.hasNext();) {
					GraphObjectModel obj = it.next();
					newview = new ActivityView(manager, obj);
					manager.addActivity((ActivityView) newview);
				}
			}
			manager.requestRefresh(null);
		}
		active.clearUp();

		if (newview != null) {
			thr.setSelView(newview);
		} else {
			thr.getSelView().requestFocusInWindow();
		}
	}

	/**
	 * If the date is unchanged, the edited values are copied into the existing model. A new date
	 * instead removes the view and adds a fresh one built from the editor's object. The chosen
	 * type then goes to every activity with the same description and added flag: retyping one Rent
	 * expense retypes all Rent expenses.
	 */
	private void doEditActivity() {
		int tidx = accountTabs.getSelectedIndex();
		if (tidx < 0)
			return;
		GraphManager manager = getGraphManager(tidx);
		ThreadPanel thr = manager.getPanelThread();
		if (thr.getSelView() == null || !(thr.getSelView() instanceof ActivityView)) {
			return;
		}
		ActivityEditor active = new ActivityEditor(this, manager, thr.getSelView().getModel());
		if (active.getObj() != null) {
			if (MTSccUtil.compare(active.getObj().getDate(), thr.getSelView().getModel().getDate()) == 0) {
				thr.getSelView().getModel().copyFrom(active.getObj());
			} else {
				manager.removeActivity((ActivityView) thr.getSelView());
				manager.addActivity(new ActivityView(manager, active.getObj()));
			}
			// propagate the type to the activities with the same description and direction
			GraphView[] views = manager.getGraphViews();
			for (int i = 0, n = views.length; i < n; i++) {
				GraphView vx = views[i];
				if (vx instanceof ActivityView && active.getObj().getDescription().equals(vx.getModel().getDescription())
						&& active.getObj().getAdded() == vx.getModel().getAdded()) {
					vx.getModel().setType(active.getObj().getType());
				}
			}
			manager.requestRefresh(null);
			setDirty(true);
		}
		active.clearUp();
		thr.getSelView().requestFocusInWindow();
	}

	/**
	 * With unsaved changes, YES saves and exits, NO exits without saving and CANCEL returns. A
	 * failed save shows an error and keeps the application open. Without changes a plain yes/no
	 * exit prompt is shown.
	 */
	private void doExit() {

		if (isDirty()) {
			int choice = JOptionPane.showConfirmDialog(this, ActionsHelper.getString("SAVE_MODIFICATION_MSG"), ActionsHelper.getString("EXIT_CONFIRMATION_TITLE"),
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (choice == JOptionPane.CANCEL_OPTION)
				return;
			if (choice == JOptionPane.YES_OPTION) {
				try {
					toXml(fileName);
					System.exit(0);
				} catch (Exception e) {
					MTSccUtil.showError(this, ActionsHelper.getString("File_Write_Error:_"), fileName + " : " + e.toString());
				}
			} else {
				System.exit(0);
			}
		} else {
			if (JOptionPane.showConfirmDialog(this, ActionsHelper.getString("EXIT_CONFIRMATION_MSG"), ActionsHelper.getString("EXIT_CONFIRMATION_TITLE"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				System.exit(0);
			}
		}
	}

	/**
	 * Exports the selected account's activities and skips other views. The extension is added when
	 * missing, so march becomes march.csv while March.CSV is kept as is. A write error goes to the
	 * status bar, not a dialog.
	 */
	private void doExportCsv() {
		if (fileChooser_ == null) {
			fileChooser_ = new JFileChooser(".");
		}
		fileChooser_.resetChoosableFileFilters();
		fileChooser_.setFileFilter(new SccFileFilter("csv", ActionsHelper.getString("ALL_CSV_FILES") + " (*.csv)"));
		fileChooser_.setDialogTitle(ActionsHelper.getString("Export"));

		if (fileChooser_.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser_.getSelectedFile();
			if (file == null) {
				return;
			}
			String absPath = file.getAbsolutePath();
			if (!absPath.toLowerCase().endsWith(".csv")) {
				absPath += ".csv";
			}
			GraphManager manager = getGraphManager(accountTabs.getSelectedIndex());
			Component[] views = manager.getGraphViews();
			String output = "";
			for (int i = 0, n = views.length; i < n; i++) {
				if (views[i] instanceof ActivityView) {
					final GraphObjectModel obj = ((GraphView) views[i]).getModel();
					// One row per activity: date, description, signed sum, type, instance key,
					// each in double quotes, ending in CRLF. A subtracted 25.0 is written as
					// -25.0. Quotes in the description are doubled.
					output += "\"" + MTSccUtil.getShortStringFrom(obj.getDate()) + "\",";
					output += "\"" + obj.getDescription().replace("\"", "\"\"") + "\",";
					if (obj.getAdded().booleanValue()) {
						output += "\"" + MTSccUtil.getStringOf(obj.getSum()) + "\",";
					} else {
						output += "\"" + MTSccUtil.getStringOf(-obj.getSum()) + "\",";
					}
					output += "\"" + obj.getType().getType() + "\",";
					output += "\"" + obj.getInstanceKey() + "\"";
					output += "\r\n";
				}
			}
			try {
				SccUtil.saveStringToFile(output, absPath);
			} catch (IOException e) {
				errorMsg(e.toString());
			}
		}
	}

	/**
	 * Imports into the selected account and dispatches on the lower-cased extension, so Bank.QIF
	 * goes to the QIF importer. Each importer returns a count, which displayImportMessage shows.
	 * Any other extension only puts an error in the status bar.
	 */
	private void doFileImport() {
		if (fileChooser_ == null) {
			fileChooser_ = new JFileChooser(".");
		}
		fileChooser_.resetChoosableFileFilters();
		fileChooser_.setFileFilter(new SccFileFilter("qfx", "Quicken " + ActionsHelper.getString("files") + " (*.qfx)"));
		fileChooser_.setFileFilter(new SccFileFilter("qbo", "QuickBooks " + ActionsHelper.getString("files") + " (*.qbo)"));
		fileChooser_.setFileFilter(new SccFileFilter("ofx", "Microsoft Money " + ActionsHelper.getString("files") + " (*.ofx)"));
		fileChooser_.setFileFilter(new SccFileFilter("qif", "Microsoft Money " + ActionsHelper.getString("files") + " (*.qif)"));
		fileChooser_.setFileFilter(new SccFileFilter("aso", "Simply Accounting " + ActionsHelper.getString("files") + " (*.aso)"));
		fileChooser_.setFileFilter(new SccFileFilter("csv", "Money on Thread " + ActionsHelper.getString("files") + " (*.csv)"));
		fileChooser_.setDialogTitle(ActionsHelper.getString("msg_import_file"));

		if (fileChooser_.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser_.getSelectedFile();
			if (file == null) {
				return;
			}
			int idx = 0;
			GraphManager manager = getGraphManager(accountTabs.getSelectedIndex());
			String txt = file.getAbsolutePath();
			String input = txt.toLowerCase();
			if (input.endsWith(".qif")) {
				idx = FileImportHelper.importQIFFile(this, manager, file);
				displayImportMessage(idx, txt);
			} else if (input.endsWith(".qfx")) {
				idx = FileImportHelper.importQFXFile(this, manager, file);
				displayImportMessage(idx, txt);
			} else if (input.endsWith(".ofx")) {
				idx = FileImportHelper.importOFXFile(this, manager, file);
				displayImportMessage(idx, txt);
			} else if (input.endsWith(".qbo")) {
				idx = FileImportHelper.importQBOFile(this, manager, file);
				displayImportMessage(idx, txt);
			} else if (input.endsWith(".aso")) {
				idx = FileImportHelper.importASOFile(this, manager, file);
				displayImportMessage(idx, txt);
			} else if (input.endsWith(".csv")) {
				idx = FileImportHelper.importCSVFile(this, manager, file);
				displayImportMessage(idx, txt);
			} else {
				errorMsg(String.format(ActionsHelper.getString("CANNOT_IMPORT_FILES"), txt));
			}
		}
	}

	/**
	 * Lists files in the backup folder whose names have a non-empty account name before .backup.;
	 * the text between that marker and the last seven characters must parse as a timestamp, or the
	 * file is skipped. list and backups grow together, so a list index picks the matching file.
	 * Each account in the chosen file opens as an extra tab marked as backup.
	 */
	private void doFileOpenBackup() {
		File backupPath = new File(getUserFolder() + "/backup");
		File[] files = backupPath.listFiles();
		LinkedList<String> list = new LinkedList<String>();
		// the backup files, in the order of list
		LinkedList<File> backups = new LinkedList<File>();
		if (files != null) {
			for (int i = 0, n = files.length; i < n; i++) {
				String fileName = files[i].getName();
				int idx = fileName.indexOf(".backup.");
				if (idx > 0) {
					String accountName = fileName.substring(0, idx);
					String time = fileName.substring(idx + ".backup.".length(), fileName.length() - 7);
					Timestamp ts = null;
					try {
						ts = SccUtil.getTimestampFromString(time);
					} catch (Exception e) {
						continue;
					}
					String shortDate = SccUtil.getDateTimeLongText(ts);
					list.add(" " + accountName + " : " + ActionsHelper.getString("backup_on") + " " + shortDate + " ");
					backups.add(files[i]);
				}
			}
		}
		JList combo = new JList();
		combo.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		combo.setListData(list.toArray());
		SccContainerDialog dlg = new SccContainerDialog(this, new JScrollPane(combo), ActionsHelper.getString("OPEN_BACKUP_FILE"));
		dlg.setSize(500, 250);
		dlg.setModal(true);
		if (list.size() > 0) {
			combo.setSelectedIndex(0);
		} else {
			// With no backups the OK button is hidden, so the dialog can only be dismissed.
			dlg.getOkButton().setVisible(false);
		}
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
		// Only the OK action continues; the selected list index then picks the file from backups.
		if (dlg.getAction().equals("ok")) {
			File bckFile = backups.get(combo.getSelectedIndex());
			InputStream in = null;
			try {
				in = bckFile.toURI().toURL().openStream();
				Document doc = MTSccUtil.readXml(in, false);
				Element elem = doc.getDocumentElement();
				NodeList nodes = elem.getElementsByTagName("account");
				if (nodes != null) {
					for (int i = 0, n = nodes.getLength(); i < n; i++) {
						elem = (Element) nodes.item(i);
						GraphManager manager = new GraphManager(elem, true);
						manager.setBackupType(true);
						manager.setUsePictures(usePictures);
						accountManagers.add(manager);
						Icon icon = ActionsHelper.loadIcon("com/callenor/mt/gui/images/close.gif");
						// The tab title uses the chosen list entry, with account name and backup
						// time, rather than the account name alone.
						accountTabs.addTab(ActionsHelper.getString("Account:_") + combo.getSelectedValue(), new CloseTabIcon(icon), manager
								.getTabbedPanel());
						accountTabs.setSelectedIndex(accountTabs.getTabCount() - 1);
					}
				}
				updateButtons();
			} catch (Exception e) {
				e.printStackTrace();
				MTSccUtil.showError(this, ActionsHelper.getString("File_Read_Error:_"), bckFile + "\n" + e.getLocalizedMessage());
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Ignores cancel, blank input and an unchanged name; the stored name is trimmed, and the tab
	 * title is rebuilt from it.
	 */
	private void doRenameAccount() {
		int tidx = accountTabs.getSelectedIndex();
		if (tidx < 0)
			return;
		GraphManager manager = getGraphManager(tidx);
		String oldName = manager.getAccountName();
		String name = JOptionPane.showInputDialog(this, ActionsHelper.getString("New_acccount_name:"), oldName);
		if (name == null || name.trim().length() <= 0 || name.equals(oldName)) {
			return;
		}
		manager.setAccountName(name.trim());
		accountTabs.setTitleAt(tidx, ActionsHelper.getString("Account:_") + manager.getAccountName());
	}

	/**
	 * Offers every available locale that has a display country, labelled with country, language
	 * code and currency symbol and sorted alphabetically, with the account's current label
	 * preselected.
	 */
	private void doSetAccountCurrency() {
		int tidx = accountTabs.getSelectedIndex();
		if (tidx < 0)
			return;
		class LocaleKeyName {
			private String getLocaleLabel(Locale locale) {
				return locale.getDisplayCountry() + " (" + locale.getLanguage() + ") -- " + MTSccUtil.getCurrencySymbol(locale);
			}
		}
		LocaleKeyName lname = new LocaleKeyName();
		GraphManager manager = getGraphManager(tidx);
		String oldLocale = lname.getLocaleLabel(manager.getLocale());
		Locale[] arr = Locale.getAvailableLocales();
		HashMap<String, Locale> keyToLocaleMap = new HashMap<String, Locale>();
		// Iterating from the end means that when two locales give the same label, the one earlier
		// in the array is put last and wins.
		for (int i = arr.length; --i >= 0;) {
			if (SccUtil.isEmptyString(arr[i].getDisplayCountry())) {
				continue;
			}
			keyToLocaleMap.put(lname.getLocaleLabel(arr[i]), arr[i]);
		}
		ArrayList<String> keyLocales = new ArrayList<String>(keyToLocaleMap.keySet());
		Collections.sort(keyLocales);
		Object val = JOptionPane.showInputDialog(this, ActionsHelper.getString("Select_the_country"), ActionsHelper.getString("Account_Currency"),
				JOptionPane.QUESTION_MESSAGE, null, keyLocales.toArray(new String[0]), oldLocale);
		if (val == null || oldLocale.equals(val)) {
			return;
		}
		// The tab title is rebuilt so it shows the new currency symbol.
		manager.setLocale(keyToLocaleMap.get((String) val));
		accountTabs.setTitleAt(tidx, ActionsHelper.getString("Account:_") + manager.getAccountName() + " (" + manager.getCurrencySymbol() + ")");
	}

	/**
	 * Loops until a number is accepted or the prompt is cancelled, and bad input is offered again.
	 * For example, 12,5 fails Double.valueOf, shows an error and reappears, while 12.5 sets the
	 * limit to 12.5.
	 */
	private void doSetMinLimit() {
		int tidx = accountTabs.getSelectedIndex();
		if (tidx < 0)
			return;
		GraphManager manager = getGraphManager(tidx);
		String minLimit = "" + manager.getMinLimit();
		while (true) {
			minLimit = JOptionPane.showInputDialog(this, ActionsHelper.getString("Insert_the_minimum_limit:"), minLimit);
			if (minLimit == null) {
				return;
			}
			try {
				manager.setMinLimit(Double.valueOf(minLimit));
			} catch (Exception e) {
				MTSccUtil.showError(this, ActionsHelper.getString("Wrong_Input"), ActionsHelper.getString("Wrong_value_(") + minLimit
						+ ") " + ActionsHelper.getString("inserted_for_minimum_limit_Must_be_a_number"));
				continue;
			}
			break;
		}
	}

	/**
	 * Opens a new calculator in a fixed-size, non-modal dialog each time.
	 */
	private void doShowCalcultor() {
		SccCalculator cc = new SccCalculator();
		JDialog dlg = new JDialog(this);
		dlg.setTitle(ActionsHelper.getString("Simple_Calculator"));
		dlg.getContentPane().add(SccUtil.wrapAround(cc, 0, 0, 4, 4));
		dlg.setSize(340, 300);
		dlg.setResizable(false);
		dlg.setLocationRelativeTo(this);
		cc.requestFocusInWindow();
		dlg.setVisible(true);
	}

	/**
	 * Builds the tray menu from Actions already in actionsList, so it must run after
	 * createMenuBar. Each entry first restores the frame with makeItVisible and then runs the same
	 * method as the matching menu command.
	 */
	private PopupMenu getSysTrayMenu() {
		PopupMenu menu = new PopupMenu();
		MenuItem item = new MenuItem("MONEY ON THREAD");
		item.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			THIS.makeItVisible();
    		}
    	});
		menu.add(item);
		menu.addSeparator();
		final Action actNewAccount = actionsList.get(MENU_ACCOUNT_NEW);
		final String menuAccount = ActionsHelper.getString("menu.account").replaceAll("&", "");
		item = new MenuItem(actNewAccount.getValue(Action.NAME) + " " + menuAccount);
		item.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			THIS.makeItVisible();
    			doCreateNewAccount();
    		}
    	});
		menu.add(item);
		final Action actAddActivity = actionsList.get(MENU_ACCOUNT_ADD_ACTIVITY);
		item = new MenuItem((String)actAddActivity.getValue(Action.NAME));
		item.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			THIS.makeItVisible();
    			doAddActivity();
    		}
    	});
		menu.add(item);
		menu.addSeparator();
		final Action actConfig = actionsList.get(MENU_TOOLS_CONFIG);
		item = new MenuItem((String)actConfig.getValue(Action.NAME));
		item.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			THIS.makeItVisible();
    			doConfig();
    		}
    	});
		menu.add(item);
		final Action actAbout = actionsList.get(MENU_HELP_ABOUT);
		item = new MenuItem((String)actAbout.getValue(Action.NAME));
		item.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			THIS.makeItVisible();
    			doAbout();
    		}
    	});
		menu.add(item);
		final Action actExit = actionsList.get(MENU_FILE_EXIT);
		item = new MenuItem((String)actExit.getValue(Action.NAME));
		item.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			THIS.makeItVisible();
    			doExit();
    		}
    	});
		menu.addSeparator();
		menu.add(item);
		return menu;
	}
	
	private String getSysTrayTooltip() {
		return ActionsHelper.getString("app.name.txt");
	}

	/**
	 * Clears the list first, so a missing file leaves no reports. A read error shows a dialog and
	 * keeps whatever reports were parsed before it.
	 */
	private void loadUserReports() {
		userReports_.clear();
		InputStream in = null;
		try {
			File file = new File(userReportsFileName_);
			if (!file.exists()) { 
				return;
			}
			URL fl = file.toURI().toURL();
			if (fl == null) {
				return;
			}
			in = fl.openStream();
			Document doc = MTSccUtil.readXml(in, false);
			Element elem = doc.getDocumentElement();
			NodeList nodes = elem.getElementsByTagName("report");
			if (nodes != null) {
				for (int i = 0, n = nodes.getLength(); i < n; i++) {
					elem = (Element) nodes.item(i);
					Report rep = new Report(elem);
					userReports_.add(rep);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MTSccUtil.showError(this, ActionsHelper.getString("File_Read_Error:_"), userReportsFileName_ + " : " + e.toString());
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * On success it scrolls all accounts to today, clears dirty now that loading has ended, and
	 * reports in the status bar. On failure, including a cancelled save prompt, only the status
	 * message is set.
	 */
	private boolean openFile(String inFile) {
		if (fromXml(inFile)) {
			doScrollToTodayDate();
			setDirty(false);
			infoMsg(ActionsHelper.getString("Opening_DONE"));
			return true;
		} else {
			errorMsg(ActionsHelper.getString("Opening_FAILED"));
			return false;
		}
	}

	/**
	 * The tab is disabled while the confirmation is up and re-enabled on any answer but YES.
	 * Closing a backup tab leaves dirty alone, since toXml skips backups; removing a regular
	 * account sets it. The manager goes before its tab, so when removeTabAt fires the change
	 * listener, the list already has its new size.
	 */
	private void tryToRemoveAccount(int idx) {
		if (idx < 0)
			return;
		accountTabs.setEnabledAt(idx, false);
		int choice = -1;
		if (accountManagers.get(idx).isBackupType()) {
			choice = JOptionPane.showConfirmDialog(this, ActionsHelper.getString("Are_you_sure_you_want_to_close_the_") + " "
					+ accountTabs.getTitleAt(idx) + "?", ActionsHelper.getString("Close_Confirmation"), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
		} else {
			choice = JOptionPane.showConfirmDialog(this, ActionsHelper.getString("Are_you_sure_you_want_to_delete_the_") + " "
					+ accountTabs.getTitleAt(idx) + "?", ActionsHelper.getString("Remove_Confirmation"), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
		}
		if (choice == JOptionPane.YES_OPTION) {
			if (!accountManagers.get(idx).isBackupType()) {
				setDirty(true);
			}
			accountManagers.remove(idx);
			accountTabs.removeTabAt(idx);
		} else {
			accountTabs.setEnabledAt(idx, true);
		}
	}

	/**
	 * Mirrors the hovered component's tooltip in the status bar. On exit the text is cleared only
	 * if the status still shows that tooltip or there is none, so a message posted meanwhile
	 * stays.
	 */
	private class MyMouseAdapter extends MouseAdapter {
		public void mouseEntered(MouseEvent e) {
			status.setText(((JComponent) e.getSource()).getToolTipText(), false);
		}

		public void mouseExited(MouseEvent e) {
			String text = ((JComponent) e.getSource()).getToolTipText();
			if (text == null || status.getText().indexOf(text) >= 0) {
				status.setText(null, false);
			}
		}
	}

	/**
	 * Reverses the tray hiding: shows the frame, lifts the iconified state set on close and brings
	 * the window to the front.
	 */
	protected void makeItVisible() {
		setVisible(true);
		setExtendedState(JFrame.NORMAL);
		toFront();
	}

	public void setDefaultLanguage(String deft) {
		guiLocale_ = new Locale(deft);
	}

	public Locale getGuiLocale() {
		return guiLocale_;
	}
}

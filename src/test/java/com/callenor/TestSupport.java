package com.callenor;

import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.graph.ActivityView;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.mt.gui.graph.model.GraphObjectModel;
import com.callenor.resources.SccAppResources;
import com.callenor.widgets.Config;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows in tests: builds the main frame as StartApp does, runs code on the
 * event thread and answers the modal dialogs an action opens.
 */
public final class TestSupport {
	private static boolean resourcesLoaded_;

	/**
	 * A visible main frame on a new, empty home folder, with the settings and resources loaded as
	 * StartApp loads them.
	 */
	public static MainFrame newFrame() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("mot-home").toString());
		return onEdt(new Callable<MainFrame>() {
			public MainFrame call() {
				Config.initialize(MainFrame.getUserFolder() + "/" + Config.getDefaultSccCfgFileNm());
				if (!resourcesLoaded_) {
					SccAppResources.initialize();
					SccAppResources.initialize(MTSccUtil.APP_NAME, "com/callenor/mt/cmn/actions", "com/callenor/mt/gui/images/images");
					resourcesLoaded_ = true;
				}
				MainFrame frame = new MainFrame();
				frame.setSize(1100, 800);
				frame.setVisible(true);
				return frame;
			}
		});
	}

	/**
	 * A second main frame that opens the data file, as a new start does.
	 */
	public static MainFrame reopen() throws Exception {
		return onEdt(new Callable<MainFrame>() {
			public MainFrame call() {
				MainFrame frame = new MainFrame();
				frame.doFileOpen(true);
				return frame;
			}
		});
	}

	/**
	 * Creates an account through Account > New and returns its manager.
	 */
	public static GraphManager newAccount(MainFrame frame, String name) throws Exception {
		FutureTask<List<JDialog>> answers = answer(type(name, "OK"));
		action(frame, MainFrame.MENU_ACCOUNT_NEW);
		answers.get(20, TimeUnit.SECONDS);
		return frame.getGraphManager(frame.getSelectedTabIndex());
	}

	/**
	 * Adds an activity dated "yyyy-MM-dd" to the account, as the activity editor's result is
	 * added.
	 */
	public static ActivityView addActivity(final GraphManager mgr, final boolean income, final double sum, final String date,
			final String description, final Category category) throws Exception {
		return onEdt(new Callable<ActivityView>() {
			public ActivityView call() throws Exception {
				GraphObjectModel model = new GraphObjectModel(income, mgr);
				model.setSum(sum);
				model.setDate(MTSccUtil.getDateYYYYMMDD(date));
				model.setDescription(description);
				model.setType(category);
				ActivityView view = new ActivityView(mgr, model);
				mgr.addActivity(view);
				return view;
			}
		});
	}

	/**
	 * Runs a command of the main frame, as its menu, toolbar or popup does.
	 */
	public static void action(final MainFrame frame, final String command) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, command));
			}
		});
	}

	public static void onEdt(final Runnable code) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				code.run();
				return null;
			}
		});
	}

	public static <T> T onEdt(Callable<T> code) throws Exception {
		FutureTask<T> task = new FutureTask<T>(code);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/**
	 * Answers the next dialogs that show, one step each, in order; each step runs on the event
	 * thread. Get the result to wait for the answers and to see the dialogs.
	 */
	@SafeVarargs
	public static FutureTask<List<JDialog>> answer(final Consumer<JDialog>... steps) {
		final Set<Window> seen = new HashSet<Window>();
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				seen.add(window);
			}
		}
		FutureTask<List<JDialog>> task = new FutureTask<List<JDialog>>(new Callable<List<JDialog>>() {
			public List<JDialog> call() throws Exception {
				List<JDialog> dialogs = new ArrayList<JDialog>();
				try {
					for (final Consumer<JDialog> step : steps) {
						final JDialog dialog = waitForDialog(seen);
						seen.add(dialog);
						dialogs.add(dialog);
						Thread.sleep(100);
						onEdt(new Runnable() {
							public void run() {
								JOptionPane pane = find(dialog, JOptionPane.class, null);
								if (pane != null) {
									dialog.getRootPane().putClientProperty(JOptionPane.class, pane.getMessage());
								}
								step.accept(dialog);
							}
						});
					}
				} catch (Exception e) {
					// closes what is left open, so that the action under test returns
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							window.dispose();
						}
					}
					throw e;
				}
				return dialogs;
			}
		});
		new Thread(task).start();
		return task;
	}

	/**
	 * A step that types the text into the dialog, or picks it in its list, then presses the button.
	 */
	public static Consumer<JDialog> type(final String text, final String button) {
		return new Consumer<JDialog>() {
			@SuppressWarnings("rawtypes")
			public void accept(JDialog dialog) {
				JList list = find(dialog, JList.class, null);
				JComboBox combo = find(dialog, JComboBox.class, null);
				if (list != null) {
					for (int i = 0; i < list.getModel().getSize(); i++) {
						if (String.valueOf(list.getModel().getElementAt(i)).contains(text)) {
							list.setSelectedIndex(i);
						}
					}
				} else if (combo != null) {
					for (int i = 0; i < combo.getItemCount(); i++) {
						if (String.valueOf(combo.getItemAt(i)).contains(text)) {
							combo.setSelectedIndex(i);
						}
					}
				} else {
					find(dialog, JTextField.class, null).setText(text);
				}
				click(button).accept(dialog);
			}
		};
	}

	/**
	 * A step that presses the button with the text. The press is queued, so an action that opens
	 * another dialog does not block the steps.
	 */
	public static Consumer<JDialog> click(final String button) {
		return new Consumer<JDialog>() {
			public void accept(JDialog dialog) {
				final AbstractButton b = find(dialog, AbstractButton.class, new Predicate<AbstractButton>() {
					public boolean test(AbstractButton candidate) {
						return button.equals(candidate.getText()) && candidate.isShowing();
					}
				});
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
			}
		};
	}

	/**
	 * Presses the item with the text of the popup menu that shows.
	 */
	public static void clickPopupItem(final String text) {
		for (Window window : Window.getWindows()) {
			JMenuItem item = find(window, JMenuItem.class, new Predicate<JMenuItem>() {
				public boolean test(JMenuItem candidate) {
					return text.equals(candidate.getText()) && candidate.isShowing();
				}
			});
			if (item != null) {
				item.doClick();
				return;
			}
		}
		throw new IllegalStateException("no popup item " + text);
	}

	/**
	 * The message of an option pane dialog, as its answer saw it: a closed pane empties its dialog.
	 */
	public static String message(JDialog dialog) {
		return String.valueOf(dialog.getRootPane().getClientProperty(JOptionPane.class));
	}

	/**
	 * The first component of the type under the root that the condition (null: any) accepts.
	 */
	public static <T> T find(Component root, Class<T> type, Predicate<T> condition) {
		if (type.isInstance(root) && (condition == null || condition.test(type.cast(root)))) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type, condition);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits, up to 20 seconds, until the condition checked on the event thread holds.
	 */
	public static void waitUntil(final Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !onEdt(condition); i++) {
			Thread.sleep(50);
		}
	}

	public static File userFolder() {
		return new File(MainFrame.getUserFolder());
	}

	private static JDialog waitForDialog(Set<Window> seen) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && !seen.contains(window)) {
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no dialog showed");
	}

	private TestSupport() {
	}
}

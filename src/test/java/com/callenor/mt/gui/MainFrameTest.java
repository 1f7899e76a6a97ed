/*
 * Drives account, file and tool commands of the main frame on the base class's Checking account.
 * Each modal dialog is answered by steps prepared beforehand, then the account, tab and file state
 * is checked. Covered are rename, currency, a minimum limit retried after bad input, removal from
 * the menu and from the tab's close icon, and the calculator window. Also covered are the status
 * bar's memory text and day counts, balancing with a backup opened as a second tab, and a minimize
 * event.
 */
package com.callenor.mt.gui;

import static com.callenor.TestSupport.action;
import static com.callenor.TestSupport.addActivity;
import static com.callenor.TestSupport.answer;
import static com.callenor.TestSupport.click;
import static com.callenor.TestSupport.find;
import static com.callenor.TestSupport.message;
import static com.callenor.TestSupport.onEdt;
import static com.callenor.TestSupport.type;
import static com.callenor.TestSupport.userFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.callenor.AccountTestBase;
import com.callenor.calculator.SccCalculator;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.GraphView;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.widgets.CloseTabIcon;
import com.callenor.widgets.SccUtil;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.Before;
import org.junit.Test;

public class MainFrameTest extends AccountTestBase {
	private JTabbedPane tabs_;

	@Before
	public void findTabs() throws Exception {
		// The first JTabbedPane under the frame holds the account tabs, with Checking at index 0.
		tabs_ = find(frame_, JTabbedPane.class, null);
	}

	@Test
	public void renameKeepsNameWhenBlankOrUnchanged() throws Exception {
		// A blank name leaves Checking in place, while " Savings " is stored trimmed and the tab
		// title follows it.
		run(MainFrame.MENU_ACCOUNT_RENAME, answer(type("  ", "OK")));
		assertEquals("Checking", mgr_.getAccountName());
		run(MainFrame.MENU_ACCOUNT_RENAME, answer(type(" Savings ", "OK")));
		assertEquals("Savings", mgr_.getAccountName());
		assertEquals("Account: Savings", tabs_.getTitleAt(0));
	}

	@Test
	public void currencyShowsInTitle() throws Exception {
		// The list or combo entry containing "Germany (de)" is picked; the account's country
		// becomes DE and the title gains the currency symbol in parentheses.
		run(MainFrame.MENU_ACCOUNT_CURRENCY, answer(type("Germany (de)", "OK")));
		assertEquals("DE", mgr_.getLocale().getCountry());
		assertEquals("Account: Checking (\u20ac)", tabs_.getTitleAt(0));
	}

	@Test
	public void minLimitAsksAgainAfterWrongInput() throws Exception {
		// Three steps in order: type "lots", acknowledge the error message, which is dialog index
		// 1, then type 250 into the repeated prompt.
		List<JDialog> dialogs = run(MainFrame.MENU_ACCOUNT_SET_MIN_LIMIT, answer(type("lots", "OK"), click("OK"), type("250", "OK")));
		assertEquals("Wrong input", dialogs.get(1).getTitle());
		assertEquals(250.0, mgr_.getMinLimit(), 0.0);
	}

	@Test
	public void removeAsksFirst() throws Exception {
		// No keeps the tab and leaves it enabled; Yes removes it and marks the frame dirty.
		run(MainFrame.MENU_ACCOUNT_REMOVE, answer(click("No")));
		assertEquals(1, frame_.getAccountTabCount());
		assertTrue(tabs_.isEnabledAt(0));
		run(MainFrame.MENU_ACCOUNT_REMOVE, answer(click("Yes")));
		assertEquals(0, frame_.getAccountTabCount());
		assertTrue(frame_.isDirty());
	}

	@Test
	public void closeIconOfTabRemovesAccount() throws Exception {
		FutureTask<List<JDialog>> answers = answer(click("Yes"));
		onEdt(() -> {
			tabs_.paintImmediately(tabs_.getBounds());
			CloseTabIcon icon = (CloseTabIcon) tabs_.getIconAt(0);
			Rectangle tab = tabs_.getBoundsAt(0);
			// Scans right from the tab's left edge along its vertical middle until the icon
			// reports the point as its own.
			int y = tab.y + tab.height / 2, x = tab.x;
			while (!icon.contains(x, y)) {
				x++;
			}
			// A single click at that point opens the remove confirmation, which the step started
			// above answers with Yes.
			tabs_.dispatchEvent(new MouseEvent(tabs_, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
		});
		assertEquals("Remove confirmation", answers.get(20, TimeUnit.SECONDS).get(0).getTitle());
		assertEquals(0, frame_.getAccountTabCount());
	}

	@Test
	public void calculatorOpensInItsWindow() throws Exception {
		// No answer steps are prepared; the showing dialogs are searched afterwards for the window
		// titled Calculator, which is disposed once found.
		action(frame_, MainFrame.MENU_TOOLS_CALCULATOR);
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && "Calculator".equals(((JDialog) window).getTitle())) {
					assertNotNull(find(window, SccCalculator.class, null));
					window.dispose();
					return;
				}
			}
			fail("no calculator");
		});
	}

	@Test
	public void statusBarMemoryAndDayCounts() throws Exception {
		// "Used" is the heap in use, so used and free add up to the heap, below its maximum
		String memory = onEdt(() -> find(frame_, JLabel.class, l -> String.valueOf(l.getText()).contains("Used = ")).getText());
		Matcher kb = Pattern.compile("Max = (\\d+) KB, Used = (\\d+) KB, Free = (\\d+) KB").matcher(memory);
		assertTrue(memory, kb.find());
		// Used plus free must stay below max, for example Max 4000, Used 300 and Free 200 give 500
		// < 4000.
		assertTrue(memory, Long.parseLong(kb.group(2)) + Long.parseLong(kb.group(3)) < Long.parseLong(kb.group(1)));

		// Arguments are day, month and year, months counted from 1: 26 April 2002 to 26 April 2004
		// is 365 + 366 days, including 29 February 2004, plus 20 days to 16 May, giving 751. 16
		// May 2000 to 16 May 2002 is 730 days, less 20 back to 26 April, giving 710.
		assertEquals(751, SccUtil.getDiffDays(26, 4, 2002, 16, 5, 2004));
		assertEquals(710, SccUtil.getDiffDays(16, 5, 2000, 26, 4, 2002));
	}

	@Test
	public void balanceArchivesPastActivitiesAndBackupOpensReadOnly() throws Exception {
		addActivity(mgr_, true, 1500, "2020-01-05", "Salary", Category.Salary);
		addActivity(mgr_, false, 200, "2020-02-10", "Market", Category.Groceries);
		addActivity(mgr_, false, 50, "2099-03-01", "Later", Category.Others);
		// Balancing with Yes folds the two 2020 activities into the starting sum, 1500 − 200 =
		// 1300, and leaves three views.
		run(MainFrame.MENU_ACCOUNT_BALANCE, answer(click("Yes")));

		assertEquals(1300.0, mgr_.getInitSum(), 0.0);
		assertEquals(3, mgr_.getGraphViews().length);
		File backupFolder = new File(userFolder(), "backup");
		String[] backups = backupFolder.list();
		// Balancing writes exactly one file into the backup folder, named after the account.
		assertEquals(1, backups.length);
		assertTrue(backups[0].startsWith("Checking.backup."));
		// other files beside the backup must not shift which one opens
		for (int i = 0; i < 5; i++) {
			new File(backupFolder, "notes" + i + ".txt").createNewFile();
		}

		// The dialog's button caption is "Ok"; the backup opens as tab index 1 with five views, as
		// the account had before balancing.
		List<JDialog> dialogs = run(MainFrame.MENU_FILE_OPEN_BACKUP, answer(click("Ok")));
		assertEquals("Open a backup", dialogs.get(0).getTitle());
		assertEquals(2, frame_.getAccountTabCount());
		GraphManager backup = frame_.getGraphManager(1);
		assertTrue(backup.isBackupType());
		GraphView[] views = backup.getGraphViews();
		assertEquals(5, views.length);
		assertEquals("Market", views[3].getModel().getDescription());
		assertTrue(tabs_.getTitleAt(1).contains("Checking : backup on"));
		// While the backup with a Groceries activity is open, that category cannot be deleted.
		assertFalse(frame_.canDeleteCategory(Category.Groceries));
		// Closing the backup tab asks a close question rather than a remove one; message reads the
		// text the answer step stored before the pane emptied.
		assertTrue(message(run(MainFrame.MENU_ACCOUNT_REMOVE, answer(click("Yes"))).get(0)).startsWith("Are you sure you want to close"));
	}

	@Test
	public void minimizingWithoutTrayKeepsFrameShown() throws Exception {
		// The iconify event is dispatched straight to the frame, which must still be visible
		// afterwards.
		onEdt(() -> frame_.dispatchEvent(new WindowEvent(frame_, WindowEvent.WINDOW_ICONIFIED)));
		assertTrue(frame_.isVisible());
	}
}

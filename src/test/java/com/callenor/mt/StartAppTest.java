/*
 * Runs the program's real start in this JVM on a fresh home folder and answers the first-account
 * prompt. It then checks the created data and settings files, the look and feel, the tab title and
 * the menu bar. It adds activities and saves twice, then opens a second frame from the saved file
 * and answers the exit prompt. A second test builds resources from bundle names that do not exist
 * and only expects no exception.
 */
package com.callenor.mt;

import static com.callenor.TestSupport.action;
import static com.callenor.TestSupport.addActivity;
import static com.callenor.TestSupport.answer;
import static com.callenor.TestSupport.click;
import static com.callenor.TestSupport.find;
import static com.callenor.TestSupport.onEdt;
import static com.callenor.TestSupport.reopen;
import static com.callenor.TestSupport.type;
import static com.callenor.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.graph.ActivityView;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.GraphView;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.resources.BaseAppResources;
import com.callenor.widgets.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.junit.Test;

public class StartAppTest {

	@Test
	public void firstStartSaveAndReopen() throws Exception {
		File home = Files.createTempDirectory("mot-start").toFile();
		// Set before main, so the program's user folder, and with it MOT/MoneyOnThread.xml, lies
		// under the temp folder.
		System.setProperty("user.home", home.getPath());
		File data = new File(home, "MOT/MoneyOnThread.xml");

		// a first start creates the data file and asks for the first account
		FutureTask<List<JDialog>> answers = answer(type("Checking", "OK"));
		StartApp.main(new String[0]);
		answers.get(30, TimeUnit.SECONDS);
		// MainFrame.THIS is polled on the event thread until it holds one account tab; waitUntil
		// gives up after 20 seconds without failing, leaving the assertions below to catch it.
		waitUntil(() -> MainFrame.THIS != null && MainFrame.THIS.getAccountTabCount() == 1);
		final MainFrame frame = MainFrame.THIS;
		assertTrue(data.isFile());
		assertTrue(UIManager.getLookAndFeel().getName().contains("Substance"));
		assertEquals("Account: Checking", find(frame, JTabbedPane.class, null).getTitleAt(0));
		assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
		assertTrue(new File(home, "MOT/" + Config.getDefaultSccCfgFileNm()).isFile());

		// the account shows its starting balance; activities are saved, a second save keeps a copy
		GraphManager mgr = frame.getGraphManager(0);
		assertEquals(0.0, mgr.getInitSum(), 0.0);
		addActivity(mgr, true, 1500, "2026-01-05", "Salary January", Category.Salary);
		action(frame, MainFrame.MENU_FILE_SAVE);
		addActivity(mgr, false, 200.25, "2026-01-10", "Market", Category.Groceries);
		action(frame, MainFrame.MENU_FILE_SAVE);
		assertTrue(new String(Files.readAllBytes(data.toPath()), "UTF-8").contains("Market"));
		// After the two saves the MOT folder must hold exactly two .bak files.
		assertEquals(2, new File(home, "MOT").list((dir, name) -> name.endsWith(".bak")).length);

		// starting again reopens the account with its activities and their balance
		MainFrame again = reopen();
		GraphView[] views = again.getGraphManager(0).getGraphViews();
		// Of the five views, index 1 is an activity, index 3 holds Market and index 4 the sum
		// 1299.75, which is the starting 0 plus 1500 less 200.25.
		assertEquals(5, views.length);
		assertTrue(views[1] instanceof ActivityView);
		assertEquals("Market", views[3].getModel().getDescription());
		assertEquals(1299.75, views[4].getModel().getSum(), 0.001);

		// File > Exit asks first
		answers = answer(click("No"));
		action(again, MainFrame.MENU_FILE_EXIT);
		assertEquals("Exit confirmation", answers.get(20, TimeUnit.SECONDS).get(0).getTitle());
		onEdt(() -> {
			again.dispose();
			frame.dispose();
		});
	}

	@Test
	public void missingBundleIsLoggedNotThrown() {
		// Passes only if the constructor returns without throwing, although no bundle or image
		// path by these names is on the classpath.
		new BaseAppResources("missing", "no/such/actions", "no/such/images");
	}
}

/*
 * Exercises the account's thread panel: how its activity views are laid out, how the mouse and
 * arrow keys select them, and how the in-place editor changes a sum. Each test starts from a 1500
 * salary and a 200 market expense with the frame marked clean, so dirty-flag checks see only the
 * test's own edits. Events are built by hand and dispatched on the event thread. The helpers
 * editor and calculatorAfterKeyFive read state back through onEdt callables.
 */
package com.callenor.mt.gui.panels;

import static com.callenor.TestSupport.addActivity;
import static com.callenor.TestSupport.answer;
import static com.callenor.TestSupport.click;
import static com.callenor.TestSupport.find;
import static com.callenor.TestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.callenor.AccountTestBase;
import com.callenor.calculator.SccCalculator;
import com.callenor.calendar.CalendarPanel;
import com.callenor.mt.gui.graph.GraphView;
import com.callenor.mt.gui.graph.model.Category;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

public class ThreadPanelTest extends AccountTestBase {
	private ThreadPanel thread_;
	/**
	 * The views in the order getGraphViews returns them, which the layout test shows is top to
	 * bottom.
	 */
	private GraphView[] views_;

	@Before
	public void addActivities() throws Exception {
		addActivity(mgr_, true, 1500, "2020-01-05", "Salary", Category.Salary);
		addActivity(mgr_, false, 200, "2020-01-10", "Market", Category.Groceries);
		thread_ = mgr_.getPanelThread();
		views_ = mgr_.getGraphViews();
		// Cleared after adding the activities so each test can assert whether its own actions set
		// the flag.
		onEdt(() -> frame_.setDirty(false));
	}

	private static void mouse(final Component view, final int id, final int clicks) throws Exception {
		// Events land at (5, 5) inside the component, and the click count tells a single click
		// from a double one.
		onEdt(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), 0, 5, 5, clicks, false)));
	}

	private static void key(final Component target, final int code) throws Exception {
		// A KEY_PRESSED event with no character, which is enough for Enter, the arrows and Escape.
		onEdt(() -> target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** The in-place editor's field, once the edit started. */
	private JTextField editor() throws Exception {
		return onEdt(new Callable<JTextField>() {
			public JTextField call() {
				// The editor's text field sits in the same container as the views; null means no
				// edit is open.
				return find(views_[0].getParent(), JTextField.class, null);
			}
		});
	}

	/** The side calculator's display after its "5" key. */
	private String calculatorAfterKeyFive() throws Exception {
		return onEdt(new Callable<String>() {
			public String call() {
				SccCalculator calc = find(thread_, SccCalculator.class, null);
				// The "Five" action is invoked directly, as the 5 key would be. While an in-place
				// edit is open the display stays "0", and once the edit ends it shows "5".
				calc.getActionMap().get("Five").actionPerformed(null);
				return find(calc, JTextField.class, null).getText();
			}
		});
	}

	@Test
	public void viewsAreLaidOnTheThread() throws Exception {
		// Layout is forced so positions are computed without showing the frame.
		onEdt(() -> views_[0].getParent().doLayout());
		int width = mgr_.getActivityWidth();
		// The first two views sit at the left margin of 20 with the full activity width, while
		// view 3 is shifted right by half that width.
		assertEquals(20, views_[0].getX());
		assertEquals(width, views_[0].getWidth());
		assertEquals(20, views_[1].getX());
		assertEquals(width / 2 + 20, views_[3].getX());
		// Views are stacked with no gap: each starts where the one above ends.
		for (int i = 1; i < views_.length; i++) {
			assertEquals(views_[i - 1].getY() + views_[i - 1].getHeight(), views_[i].getY());
		}
	}

	@Test
	public void typedAmountBecomesStartingBalance() throws Exception {
		// A double press on view 0 opens the editor in its place and hides the view.
		mouse(views_[0], MouseEvent.MOUSE_PRESSED, 2);
		assertEquals("0", calculatorAfterKeyFive());
		final JTextField field = editor();
		assertFalse(views_[0].isVisible());
		onEdt(() -> {
			// The grouping comma is accepted, so "2,500.00" becomes 2500 and the last view's sum
			// is 2500 + 1500 - 200 = 3800.
			field.setText("2,500.00");
			field.postActionEvent();
		});
		assertEquals(2500.0, mgr_.getInitSum(), 0.0);
		assertEquals(3800.0, views_[4].getModel().getSum(), 0.0);
		assertTrue(frame_.isDirty());
		// Committing the edit closes the editor.
		assertNull(editor());
		assertEquals("5", calculatorAfterKeyFive());
	}

	@Test
	public void badAmountIsRefusedAndEscapeCancels() throws Exception {
		// A single release selects view 1, and Enter then opens its editor.
		mouse(views_[1], MouseEvent.MOUSE_RELEASED, 1);
		key(views_[1], KeyEvent.VK_ENTER);
		final JTextField field = editor();
		FutureTask<List<JDialog>> answers = answer(click("OK"));
		onEdt(() -> {
			// "plenty" is not a number, so the "Wrong sum" dialog appears and the sum stays 1500.
			field.setText("plenty");
			field.postActionEvent();
		});
		assertEquals("Wrong sum", answers.get(20, TimeUnit.SECONDS).get(0).getTitle());
		assertEquals(1500.0, views_[1].getModel().getSum(), 0.0);

		// A double press reopens the editor; Escape then discards the typed 99, shows the view
		// again and leaves the frame clean.
		mouse(views_[1], MouseEvent.MOUSE_PRESSED, 2);
		onEdt(() -> field.setText("99"));
		key(field, KeyEvent.VK_ESCAPE);
		assertNull(editor());
		assertTrue(views_[1].isVisible());
		assertEquals(1500.0, views_[1].getModel().getSum(), 0.0);
		assertFalse(frame_.isDirty());
		assertEquals("5", calculatorAfterKeyFive());
	}

	@Test
	public void selectionFollowsMouseAndArrowKeys() throws Exception {
		mouse(views_[1], MouseEvent.MOUSE_PRESSED, 1);
		mouse(views_[1], MouseEvent.MOUSE_RELEASED, 1);
		assertSame(views_[1], thread_.getSelView());
		// Down moves to the next view. Up from view 0 stays on view 0, so the third Up changes
		// nothing.
		key(views_[1], KeyEvent.VK_DOWN);
		assertSame(views_[2], thread_.getSelView());
		key(views_[2], KeyEvent.VK_UP);
		key(views_[1], KeyEvent.VK_UP);
		key(views_[0], KeyEvent.VK_UP);
		assertSame(views_[0], thread_.getSelView());
		// A press on the thread outside any view clears the selection.
		mouse(views_[0].getParent(), MouseEvent.MOUSE_PRESSED, 1);
		assertNull(thread_.getSelView());
		// Enter on the thread itself edits the selected view
		mouse(views_[1], MouseEvent.MOUSE_RELEASED, 1);
		key(views_[1].getParent(), KeyEvent.VK_ENTER);
		assertNotNull(editor());
	}

	@Test
	public void sideMonthShowsTodaysActivities() throws Exception {
		// Dated today so the activity falls in the side calendar's current month.
		addActivity(mgr_, true, 75, new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "Gift", Category.OtherIncome);
		// Date.getDate is the day of the month, which matches the day label's text.
		final String day = String.valueOf(new Date().getDate());
		String tooltip = onEdt(new Callable<String>() {
			public String call() {
				Container month = find(thread_, CalendarPanel.MonthPanel.class, null);
				// The label for today carries a tooltip listing the day's activities under their
				// kind.
				return find(month, JLabel.class, l -> day.equals(l.getText())).getToolTipText();
			}
		});
		assertTrue(tooltip, tooltip.contains("Incomes") && tooltip.contains("Gift"));
	}
}

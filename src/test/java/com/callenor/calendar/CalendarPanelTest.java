/*
 * Checks an account's calendar tab. Two activities are added on January 15 of the current year,
 * tab 4 is selected, and the year label and day labels of the month panels are found under that
 * tab. The busy day must carry both descriptions in its tooltip, today's label must be opaque, and
 * the first button must step back one year, where no day of any month has a tooltip.
 */
package com.callenor.calendar;

import static com.callenor.TestSupport.addActivity;
import static com.callenor.TestSupport.find;
import static com.callenor.TestSupport.newAccount;
import static com.callenor.TestSupport.newFrame;
import static com.callenor.TestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.model.Category;

import java.awt.Component;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.junit.Test;

public class CalendarPanelTest {

	/** The label of the day in the panel's month, the n-th of its kind (January is the first). */
	private static JLabel day(Component calendar, final int month, final int day) {
		// A one-element array lets the lambda count. find tests the predicate only on MonthPanel
		// components, in depth-first order, and the post-increment makes the comparison true on
		// visit month + 1, so month 0 picks the first panel.
		final int[] seen = { 0 };
		CalendarPanel.MonthPanel panel = find(calendar, CalendarPanel.MonthPanel.class, p -> seen[0]++ == month);
		// Takes the first label of that panel whose text equals the day number, for example "15"
		// for day 15.
		return find(panel, JLabel.class, l -> String.valueOf(day).equals(l.getText()));
	}

	@Test
	public void yearOfMonthsWithActivities() throws Exception {
		final MainFrame frame = newFrame();
		final GraphManager mgr = newAccount(frame, "Checking");
		final int year = Calendar.getInstance().get(Calendar.YEAR);
		addActivity(mgr, true, 1500, year + "-01-15", "Salary", Category.Salary);
		addActivity(mgr, false, 40, year + "-01-15", "Lunch", Category.Restaurants);
		onEdt(() -> mgr.setSelectedTabIdx(4));
		// The calendar is read from the account's tabbed panel at the same index 4 that was just
		// selected.
		final Component calendar = mgr.getTabbedPanel().getComponentAt(4);
		final JLabel yearLabel = onEdt(new Callable<JLabel>() {
			public JLabel call() {
				// The label is found once and kept, so its text can be read again after the year
				// changes.
				return find(calendar, JLabel.class, l -> l.getText().equals(String.valueOf(year)));
			}
		});

		onEdt(() -> {
			JLabel busy = day(calendar, 0, 15);
			assertTrue(busy.getToolTipText().contains("Salary") && busy.getToolTipText().contains("Lunch"));
			assertNotSame(BorderFactory.createEmptyBorder(), busy.getBorder());
			Calendar today = Calendar.getInstance();
			assertTrue(day(calendar, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).isOpaque());

			// the arrows change the year; the days of the other year keep no tooltip
			find(calendar, AbstractButton.class, null).doClick();
			assertEquals(String.valueOf(year - 1), yearLabel.getText());
			for (int month = 0; month < 12; month++) {
				// Days 1 to 28 exist in every month, so each lookup finds a label.
				for (int d = 1; d <= 28; d++) {
					assertNull(day(calendar, month, d).getToolTipText());
				}
			}
		});
		onEdt(() -> frame.dispose());
	}
}

/*
 * Drives the activity editor dialog through the account menu actions and checks the activities it
 * leaves in the account. Each test runs a menu action with an answer script whose steps handle the
 * dialogs in the order they open. The editor comes first, then any error or date picker it raises,
 * whose owner is the editor. The helper field finds the editor's controls by their localized
 * tooltips, and expense fills the fields for an expense and presses OK.
 */
package com.callenor.mt.gui.panels;

import static com.callenor.TestSupport.addActivity;
import static com.callenor.TestSupport.answer;
import static com.callenor.TestSupport.click;
import static com.callenor.TestSupport.find;
import static com.callenor.TestSupport.onEdt;
import static com.callenor.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.callenor.AccountTestBase;
import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.graph.ActivityView;
import com.callenor.mt.gui.graph.GraphView;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.mt.gui.graph.model.GraphObjectModel;

import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

public class ActivityEditorTest extends AccountTestBase {

	/** The editor's component whose tooltip is the text of the key. */
	private static <T extends JComponent> T field(JDialog editor, Class<T> type, String tooltipKey) {
		// The key is looked up on each call, so matching follows whichever language bundle is
		// loaded at that moment.
		return find(editor, type, c -> ActionsHelper.getString(tooltipKey).equals(c.getToolTipText()));
	}

	/** A step that fills the editor for an expense and presses OK. */
	private static Consumer<JDialog> expense(String sum, String description, Category category) {
		return editor -> {
			// Choosing the SUB type makes the activity an expense, so its sum counts as negative,
			// as the -1500 total below shows.
			field(editor, JRadioButton.class, "Type_of_action_SUB").doClick();
			field(editor, JTextField.class, "Sum_of_the_activity_(integer_or_float)").setText(sum);
			field(editor, JTextField.class, "Description_of_the_activity").setText(description);
			field(editor, JComboBox.class, "Category_for_this_activity").setSelectedItem(category);
			click("OK").accept(editor);
		};
	}

	private List<GraphObjectModel> activities() {
		return activities(mgr_);
	}

	private void select(final GraphView view) throws Exception {
		onEdt(() -> mgr_.getPanelThread().setSelView(view));
	}

	@Test
	public void addsRepeatedActivityMonthly() throws Exception {
		run(MainFrame.MENU_ACCOUNT_ADD_ACTIVITY, answer(editor -> {
			// With no filter, find matches by type alone; the checkbox it returns is the one that
			// makes the activity repeat.
			find(editor, JCheckBox.class, null).doClick();
			field(editor, JTextField.class, "Number_of_instances").setText("3");
			// Index 3 of the period list must be the monthly period, as the month-by-month check
			// below requires.
			field(editor, JComboBox.class, "Period_of_activity_instances").setSelectedIndex(3);
			expense("500", "Rent", Category.Home).accept(editor);
		}));
		List<GraphObjectModel> rents = activities();
		assertEquals(3, rents.size());
		for (int i = 1; i < 3; i++) {
			// Every instance of the series shares the first one's instance key, which is what lets
			// the whole series be deleted at once later.
			assertEquals(rents.get(0).getInstanceKey(), rents.get(i).getInstanceKey());
			// Date.getMonth is zero-based and the modulo wraps the year: a series starting in
			// November (10) expects January (0) for i = 2.
			assertEquals((rents.get(0).getDate().getMonth() + i) % 12, rents.get(i).getDate().getMonth());
			assertSame(Category.Home, rents.get(i).getType());
		}
		// Three rents of 500 entered as expenses give 3 × -500 = -1500 on the view at index 6.
		assertEquals(-1500.0, mgr_.getGraphViews()[6].getModel().getSum(), 0.0);

		// a repeated activity is deleted alone or with its whole series
		select(mgr_.getGraphViews()[3]);
		// Answering "This activity only" removes just the selected instance, leaving two of three;
		// "All the series" on another instance then removes the remaining two.
		run(MainFrame.MENU_ACCOUNT_DEL_ACTIVITY, answer(type("This activity only", "OK")));
		assertEquals(2, activities().size());
		select(mgr_.getGraphViews()[1]);
		run(MainFrame.MENU_ACCOUNT_DEL_ACTIVITY, answer(type("All the series", "OK")));
		assertEquals(0, activities().size());
	}

	@Test
	public void wrongSumKeepsEditorOpen() throws Exception {
		// The first step enters a sum that can't be parsed. The second step answers the error,
		// then refills the editor through the error's owner, which proves the editor stayed open.
		List<JDialog> dialogs = run(MainFrame.MENU_ACCOUNT_ADD_ACTIVITY,
				answer(expense("a lot", "Rent", Category.Home), error -> {
					click("OK").accept(error);
					expense("12.5", "Rent", Category.Home).accept((JDialog) error.getOwner());
				}));
		// The dialogs come back in the order they were answered, so index 1 is the error raised by
		// the first attempt.
		assertEquals("Wrong sum", dialogs.get(1).getTitle());
		assertEquals(12.5, activities().get(0).getSum(), 0.0);
	}

	@Test
	public void datePickerSetsTheDay() throws Exception {
		run(MainFrame.MENU_ACCOUNT_ADD_ACTIVITY, answer(editor -> {
			field(editor, JTextField.class, "Sum_of_the_activity_(integer_or_float)").setText("20");
			// The "..." button opens the date picker handled by the second step. After choosing
			// day 15, that step presses OK on the picker's owner, the editor.
			click("...").accept(editor);
		}, picker -> {
			click("15").accept(picker);
			click("OK").accept((JDialog) picker.getOwner());
		}));
		Calendar picked = Calendar.getInstance();
		picked.setTime(activities().get(0).getDate());
		assertEquals(15, picked.get(Calendar.DAY_OF_MONTH));
		// The picker starts on the current month, so choosing a day changes only the day.
		assertEquals(Calendar.getInstance().get(Calendar.MONTH), picked.get(Calendar.MONTH));
	}

	@Test
	public void rolloverKeepsChosenCategory() throws Exception {
		run(MainFrame.MENU_ACCOUNT_ADD_ACTIVITY, answer(editor -> {
			AbstractButton expense = field(editor, JRadioButton.class, "Type_of_action_SUB");
			expense.doClick();
			field(editor, JComboBox.class, "Category_for_this_activity").setSelectedItem(Category.Restaurants);
			// Turning rollover on and off over the expense button must not reset the category
			// chosen after the type.
			expense.getModel().setRollover(true);
			expense.getModel().setRollover(false);
			field(editor, JTextField.class, "Sum_of_the_activity_(integer_or_float)").setText("30");
			click("OK").accept(editor);
		}));
		assertSame(Category.Restaurants, activities().get(0).getType());
	}

	@Test
	public void editSpreadsCategoryAndDuplicateCopies() throws Exception {
		// Both expenses share the description "Coffee"; editing the first one's category to
		// Restaurants also changes the other, while the new sum 4.5 applies to the edited one
		// alone.
		ActivityView first = addActivity(mgr_, false, 4, "2026-03-02", "Coffee", Category.Others);
		addActivity(mgr_, false, 3, "2026-03-09", "Coffee", Category.Others);
		select(first);
		run(MainFrame.MENU_ACCOUNT_EDIT_ACTIVITY, answer(expense("4.5", "Coffee", Category.Restaurants)));
		for (GraphObjectModel coffee : activities()) {
			assertSame(Category.Restaurants, coffee.getType());
		}
		assertEquals(4.5, first.getModel().getSum(), 0.0);

		select(first);
		// Accepting the duplicate editor as filled adds a third activity that sits beside its
		// source in the list and is equal to it.
		run(MainFrame.MENU_ACCOUNT_DUPLICATE_ACTIVITY, answer(click("OK")));
		List<GraphObjectModel> all = activities();
		assertEquals(3, all.size());
		assertTrue(all.get(0).equals(all.get(1)));
	}

	@Test
	public void emptyCountKeepsEditorOpen() throws Exception {
		List<JDialog> dialogs = run(MainFrame.MENU_ACCOUNT_ADD_ACTIVITY, answer(editor -> {
			// An empty instance count raises a "Wrong input" error. The second step closes it,
			// enters 2 in the still-open editor and confirms, so exactly two instances are
			// created.
			find(editor, JCheckBox.class, null).doClick();
			field(editor, JTextField.class, "Number_of_instances").setText("");
			expense("500", "Rent", Category.Home).accept(editor);
		}, error -> {
			click("OK").accept(error);
			JDialog editor = (JDialog) error.getOwner();
			field(editor, JTextField.class, "Number_of_instances").setText("2");
			click("OK").accept(editor);
		}));
		assertEquals("Wrong input", dialogs.get(1).getTitle());
		assertEquals(2, activities().size());
	}
}

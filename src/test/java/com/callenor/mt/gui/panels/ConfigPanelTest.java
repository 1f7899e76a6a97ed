/*
 * Opens the configuration dialog of a fresh main frame, scripts it, then checks what it stored on
 * disk and in the configuration properties. In the category test, three answer steps handle in
 * order the configuration dialog, the error a duplicate name raises and the icon file chooser.
 * Each step records what it sees in the list seen, which is asserted only after the answers
 * complete. The table passes between steps through a one-slot array, since a lambda can capture
 * only effectively final locals.
 */
package com.callenor.mt.gui.panels;

import static com.callenor.TestSupport.action;
import static com.callenor.TestSupport.addActivity;
import static com.callenor.TestSupport.answer;
import static com.callenor.TestSupport.click;
import static com.callenor.TestSupport.clickPopupItem;
import static com.callenor.TestSupport.find;
import static com.callenor.TestSupport.newAccount;
import static com.callenor.TestSupport.newFrame;
import static com.callenor.TestSupport.onEdt;
import static com.callenor.TestSupport.reopen;
import static com.callenor.TestSupport.userFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.widgets.Config;
import com.callenor.widgets.StatusBar;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

public class ConfigPanelTest {

	/**
	 * Selects the row, opens its cell editor, types the text and commits it with stopCellEditing,
	 * so the edit takes the same commit path as a user's.
	 */
	private static void editCell(JTable table, int row, int column, String text) {
		table.setRowSelectionInterval(row, row);
		table.editCellAt(row, column);
		((JTextField) table.getEditorComponent()).setText(text);
		table.getCellEditor().stopCellEditing();
	}

	@Test
	public void userCategoryIsEditedStoredAndReopened() throws Exception {
		final MainFrame frame = newFrame();
		GraphManager mgr = newAccount(frame, "Checking");
		addActivity(mgr, false, 12, "2026-01-05", "Lunch", Category.Restaurants);
		final File icon = new File(getClass().getResource("/com/callenor/mt/gui/images/blank.png").toURI());
		final List<String> seen = new ArrayList<String>();
		final JTable[] categories = new JTable[1];

		FutureTask<List<JDialog>> answers = answer(config -> {
			JTable table = categories[0] = find(config, JTable.class, null);
			TableModel model = table.getModel();
			// The values recorded here are checked later in order: the first language in the
			// combo, whether a built-in category's name cell is editable, and the status bar text
			// after selecting row 0 (Salary).
			seen.add(String.valueOf(find(config, JComboBox.class, null).getItemAt(0)));
			seen.add(String.valueOf(model.isCellEditable(0, ConfigPanel.CategoriesTableModel.IDX_COL_NAME)));
			table.setRowSelectionInterval(0, 0);
			seen.add(find(config, StatusBar.class, null).getText());
			// a name already in use is refused
			SwingUtilities.invokeLater(() -> editCell(table, table.getRowCount() - 1, 1, "Salary"));
		}, error -> {
			// Renaming the blank row to "Salary" raised this "Wrong value" dialog; answering No
			// drops the change, so the blank last row reads "" again.
			seen.add(error.getTitle());
			click("No").accept(error);
			JTable table = categories[0];
			// Deferred with invokeLater so this step returns before the table is edited and before
			// the icon cell opens its file chooser.
			SwingUtilities.invokeLater(() -> {
				seen.add(String.valueOf(table.getModel().getValueAt(table.getRowCount() - 1, 1)));
				// a new category takes the blank last row; its icon comes from a file chooser
				editCell(table, table.getRowCount() - 1, 1, "Tea");
				// Naming the blank row "Tea" adds a new blank row, so "Food" goes into that new
				// last row; the Food row is then second from the end, and its type reads "_Food_".
				editCell(table, table.getRowCount() - 1, 1, "Food");
				seen.add(String.valueOf(table.getModel().getValueAt(table.getRowCount() - 2, ConfigPanel.CategoriesTableModel.IDX_COL_TYPE)));
				// Opening the icon cell's editor shows the file chooser that the third step
				// answers.
				table.editCellAt(table.getRowCount() - 2, ConfigPanel.CategoriesTableModel.IDX_COL_ICON);
			});
		}, chooser -> {
			JFileChooser files = find(chooser, JFileChooser.class, null);
			files.setSelectedFile(icon);
			// Approving blank.png sets Food's icon, whose file name the saved data is later
			// checked for.
			files.approveSelection();
			SwingUtilities.invokeLater(() -> {
				JTable table = categories[0];
				// right click deletes a user category that no activity uses
				int tea = table.getRowCount() - 3;
				// The last rows are now Tea, Food and the blank row, so Tea is third from the end.
				// A release at y = row × height + 5 lands inside Tea's row, and BUTTON3 with the
				// popup flag opens the menu. Tea has no activities, so Delete removes it, and Ok
				// then closes the dialog.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, tea * table.getRowHeight() + 5, 1, true,
						MouseEvent.BUTTON3));
				clickPopupItem("Delete");
				click("Ok").accept((JDialog) SwingUtilities.getWindowAncestor(table));
			});
		});
		action(frame, MainFrame.MENU_TOOLS_CONFIG);
		answers.get(20, TimeUnit.SECONDS);
		assertEquals("English (en)", seen.get(0));
		assertEquals("false", seen.get(1));
		assertTrue(seen.get(2), seen.get(2).startsWith("Category 'Salary' :: income built-in category"));
		assertEquals("Wrong value", seen.get(3));
		assertEquals("", seen.get(4));
		assertEquals("_Food_", seen.get(5));

		// The saved data keeps Food and its icon and no longer holds Tea.
		String data = new String(Files.readAllBytes(new File(userFolder(), "MoneyOnThread.xml").toPath()), "UTF-8");
		assertTrue(data, data.contains("name=\"Food\"") && data.contains(icon.getName()));
		assertFalse(data.contains("name=\"Tea\""));
		// User categories are cleared before reopening, so finding _Food_ afterwards shows it was
		// read back from the file. They are cleared again at the end so later tests start without
		// it.
		Category.cleanUserDefined();
		final MainFrame reopened = reopen();
		assertTrue(Category.getIncomes().contains(Category.valueOf("_Food_")));
		assertEquals("Checking", reopened.getGraphManager(0).getAccountName());
		onEdt(() -> {
			reopened.dispose();
			frame.dispose();
		});
		Category.cleanUserDefined();
	}

	@Test
	public void okWithoutAccountWritesSettings() throws Exception {
		final MainFrame frame = newFrame();
		// auto.balance is set only in memory before the dialog opens, so finding it in the
		// reloaded file shows that Ok writes the current settings, not just the ones changed in
		// the dialog.
		Config.getConfigProp().setProperty("auto.balance", "yes");
		FutureTask<List<JDialog>> answers = answer(config -> {
			find(config, JCheckBox.class, b -> ActionsHelper.getString("Minimize_on_exit_tooltip").equals(b.getToolTipText())).setSelected(true);
			click("Ok").accept(config);
		});
		action(frame, MainFrame.MENU_TOOLS_CONFIG);
		answers.get(20, TimeUnit.SECONDS);
		File settings = new File(userFolder(), Config.getDefaultSccCfgFileNm());
		assertTrue(settings.isFile());

		Config.getConfigProp().setProperty("minimize.on.exit", "no");
		// minimize.on.exit is reset to "no" before loading, so the "yes" read back can only come
		// from the written file; it is reset again afterwards so later tests start from "no".
		Config.initialize(settings.getPath());
		assertEquals("yes", Config.getConfigProp().getProperty("minimize.on.exit"));
		assertEquals("yes", Config.getConfigProp().getProperty("auto.balance"));
		Config.getConfigProp().setProperty("minimize.on.exit", "no");
		onEdt(() -> frame.dispose());
	}

	@Test
	public void languageOfTheSystemLoadsItsOwnBundle() throws Exception {
		Locale system = Locale.getDefault();
		Locale.setDefault(Locale.FRENCH);
		try {
			ActionsHelper.changeLanguageBundle("fr");
			// With French as the default locale, the "fr" bundle gives "Langue" for LANGUAGE. The
			// finally block restores the locale and the English bundle even when the check fails.
			assertEquals("Langue", ActionsHelper.getString("LANGUAGE"));
		} finally {
			Locale.setDefault(system);
			ActionsHelper.changeLanguageBundle("en");
		}
	}
}

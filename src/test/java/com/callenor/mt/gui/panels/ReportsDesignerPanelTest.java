/*
 * Builds a user report in the reports designer tab of a fresh account, then checks the saved
 * reports file, the backup copy and the chart tab the report adds. The designer holds two tables:
 * the report list, whose blank last row names a new report, and a chart table whose rows follow
 * Category.values() with a checkbox in column 0. Swing work runs on the event thread through
 * onEdt, while the answer to the modal question is awaited from the test thread.
 */
package com.callenor.mt.gui.panels;

import static com.callenor.TestSupport.addActivity;
import static com.callenor.TestSupport.answer;
import static com.callenor.TestSupport.click;
import static com.callenor.TestSupport.clickPopupItem;
import static com.callenor.TestSupport.find;
import static com.callenor.TestSupport.message;
import static com.callenor.TestSupport.newAccount;
import static com.callenor.TestSupport.newFrame;
import static com.callenor.TestSupport.onEdt;
import static com.callenor.TestSupport.userFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.mt.gui.graph.model.Report;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;
import org.junit.Test;

public class ReportsDesignerPanelTest {

	/** Types the name into the report table's cell, as the cell editor commits it. */
	private static void rename(JTable reports, int row, String name) {
		reports.setRowSelectionInterval(row, row);
		reports.editCellAt(row, 0);
		((JTextField) reports.getEditorComponent()).setText(name);
		// Committing through stopCellEditing is what adds the new blank row or raises the
		// duplicate-name question seen below.
		reports.getCellEditor().stopCellEditing();
	}

	@Test
	public void designedReportIsSavedAndShown() throws Exception {
		final MainFrame frame = newFrame();
		final GraphManager mgr = newAccount(frame, "Checking");
		addActivity(mgr, true, 1500, "2026-01-05", "Salary", Category.Salary);
		addActivity(mgr, false, 200, "2026-01-10", "Market", Category.Groceries);
		onEdt(() -> mgr.setSelectedTabIdx(5));
		final ReportsDesignerPanel designer = (ReportsDesignerPanel) mgr.getTabbedPanel().getComponentAt(5);
		final JTable reports = find(designer, JTable.class, null);
		// The chart table is whichever JTable in the designer is not the report list.
		final JTable charts = find(designer, JTable.class, t -> t != reports);

		onEdt(() -> {
			// naming the blank last row adds a report and a new blank row
			rename(reports, 0, "Spending");
			rename(reports, 1, "Other");
			// Two named reports plus the new blank row make three rows.
			assertEquals(3, reports.getRowCount());
			reports.setRowSelectionInterval(0, 0);
			// The description is the first enabled text field not showing the report name
			// "Spending".
			JTextField description = find(designer, JTextField.class, f -> f.isEnabled() && !"Spending".equals(f.getText()));
			description.setText("Where it goes");
			// setText fires no key events, so a key release is dispatched to let the designer pick
			// up the new description.
			description.dispatchEvent(new KeyEvent(description, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_O, 'o'));
			// Rows follow Category.values(), so checking Groceries and Salary gives the report the
			// two categories later found in its categories map.
			charts.setValueAt(Boolean.TRUE, Category.values().indexOf(Category.Groceries), 0);
			charts.setValueAt(Boolean.TRUE, Category.values().indexOf(Category.Salary), 0);

			// right click deletes a report
			reports.dispatchEvent(new MouseEvent(reports, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 25, 1, true, MouseEvent.BUTTON3));
			// The release at y = 25 falls on the second row, "Other"; after its deletion Spending
			// and the blank row remain.
			clickPopupItem("Delete");
			assertEquals(2, reports.getRowCount());
		});

		// a duplicate name is refused
		FutureTask<List<JDialog>> answers = answer(click("No"));
		// The outer onEdt returns before the deferred rename runs. The test thread is then free to
		// wait for the modal question and answer No, which drops the duplicate and leaves the cell
		// blank.
		onEdt(() -> SwingUtilities.invokeLater(() -> rename(reports, 1, "Spending")));
		assertEquals("There is already a report named 'Spending'\nDo you want to correct it? No drops the change.",
				message(answers.get(20, TimeUnit.SECONDS).get(0)));
		onEdt(() -> assertEquals("", reports.getValueAt(1, 0)));

		// Apply writes the reports, keeps the old file, and adds a tab for the report
		onEdt(() -> find(designer, JButton.class, b -> "Apply".equals(b.getText())).doClick());
		// The second Apply looks the designer up again in the frame's first account at tab 5;
		// afterwards exactly one file starting with UserReports.xml- exists.
		onEdt(() -> find(frame.getGraphManager(0).getTabbedPanel().getComponentAt(5), JButton.class, b -> "Apply".equals(b.getText())).doClick());
		assertEquals(1, new File(userFolder(), ".").list((dir, name) -> name.startsWith("UserReports.xml-")).length);
		List<Report> saved = frame.getUserReports();
		// Only Spending was kept, with its description and both checked categories.
		assertEquals(1, saved.size());
		assertEquals("Where it goes", saved.get(0).getDescription());
		assertEquals(2, saved.get(0).getCategoriesMap().size());

		// The account is fetched from the frame again, and its tab 6 now holds the new report.
		final GraphManager reopened = frame.getGraphManager(0);
		onEdt(() -> reopened.setSelectedTabIdx(6));
		assertEquals("Spending", reopened.getTabbedPanel().getTitleAt(6));
		UserReportPanel report = (UserReportPanel) reopened.getTabbedPanel().getComponentAt(6);
		XYPlot plot = (XYPlot) find(report, ChartPanel.class, null).getChart().getPlot();
		// The two checked categories give a series each and Balance comes last at index 2; the
		// plot also carries one foreground domain marker.
		assertEquals(3, plot.getDataset().getSeriesCount());
		assertEquals("Balance", plot.getDataset().getSeriesKey(2));
		assertEquals(1, plot.getDomainMarkers(Layer.FOREGROUND).size());
		// The file stores each checked category by its name, such as Groceries.
		assertTrue(new String(Files.readAllBytes(new File(userFolder(), "UserReports.xml").toPath()), "UTF-8")
				.contains("category=\"Groceries\""));
		onEdt(() -> frame.dispose());
	}
}

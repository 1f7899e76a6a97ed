/*
 * Checks the account's other views over four activities added before each test: a 1500 salary and
 * expenses of 200 (Market), 60 (Bakery) and 45 (Dinner). The tests cover the evolution graph's
 * tooltip, the transactions list's sorting, filter and limit row, and the category charts' pie and
 * bar data. They also show that each view follows activities added later. The helper tab selects
 * an account tab and returns its component.
 */
package com.callenor.mt.gui.panels;

import static com.callenor.TestSupport.addActivity;
import static com.callenor.TestSupport.find;
import static com.callenor.TestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.callenor.AccountTestBase;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.widgets.SccButton;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Date;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.junit.Before;
import org.junit.Test;

public class ViewsTest extends AccountTestBase {

	@Before
	public void addActivities() throws Exception {
		addActivity(mgr_, true, 1500, "2026-01-05", "Salary", Category.Salary);
		addActivity(mgr_, false, 200, "2026-01-10", "Market", Category.Groceries);
		addActivity(mgr_, false, 60, "2026-02-10", "Bakery", Category.Groceries);
		addActivity(mgr_, false, 45, "2026-02-14", "Dinner", Category.Restaurants);
	}

	/** Shows the account's tab and returns what it shows. */
	private Component tab(final int index) throws Exception {
		onEdt(() -> mgr_.setSelectedTabIdx(index));
		return mgr_.getTabbedPanel().getComponentAt(index);
	}

	@Test
	public void evolutionGraphShowsEachBalance() throws Exception {
		final EvolutionPanel panel = find(tab(1), EvolutionPanel.class, null);
		String tooltip = onEdt(() -> {
			// The panel is sized and painted into an off-screen image so its points get positions
			// without showing the frame.
			panel.setSize(800, 600);
			mgr_.requestRefresh(null);
			panel.paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
			// Mouse moves scan every second pixel until the panel reports a tooltip; null means no
			// point answered.
			for (int x = 0; x < 800; x += 2) {
				for (int y = 0; y < 600; y += 2) {
					panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
					if (panel.getToolTipText() != null) {
						return panel.getToolTipText();
					}
				}
			}
			return null;
		});
		assertNotNull(tooltip);
		assertTrue(tooltip, tooltip.contains("Balance: <b>"));
	}

	@Test
	public void transactionsListSortsAndFilters() throws Exception {
		final ListPanel list = (ListPanel) tab(2);
		final JTable table = find(list, JTable.class, null);
		onEdt(() -> {
			// Five rows for four activities. Row 3 holds the running balance 1500 - 200 - 60 =
			// 1240, and the last row is Dinner's expense.
			assertEquals(5, table.getRowCount());
			assertEquals(1240.0, table.getValueAt(3, 4));
			assertEquals("Expense", table.getValueAt(4, 1));
			// Sorting column 3 ascending puts the largest expense first, because expense sums are
			// negative: -200, then -60.
			table.getRowSorter().toggleSortOrder(3);
			assertEquals(-200.0, table.getValueAt(0, 3));
			assertEquals(-60.0, table.getValueAt(1, 3));
			for (int row = 0; row < table.getRowCount(); row++) {
				for (int column = 0; column < table.getColumnCount(); column++) {
					// Each cell is rendered once, so a renderer that fails on any value fails the
					// test.
					table.prepareRenderer(table.getCellRenderer(row, column), row, column);
				}
			}

			JTextField filter = find(list, JTextField.class, null);
			// The filter reacts to focus and a typed key, and "mar" matches "Market" regardless of
			// case.
			filter.dispatchEvent(new FocusEvent(filter, FocusEvent.FOCUS_GAINED));
			filter.setText("mar");
			filter.dispatchEvent(new KeyEvent(filter, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'k'));
			assertEquals(1, table.getRowCount());
			assertEquals("Market", table.getValueAt(0, 2));
		});
		// new data cancels the filter, and the next filter sees the new rows
		addActivity(mgr_, false, 12, "2026-01-11", "Marker pens", Category.Others);
		onEdt(() -> {
			// The new activity cleared the filter, so all six rows show; typing "mar" again finds
			// Market and Marker pens, and the SccButton clears the filter.
			assertEquals(6, table.getRowCount());
			JTextField filter = find(list, JTextField.class, null);
			filter.dispatchEvent(new FocusEvent(filter, FocusEvent.FOCUS_GAINED));
			filter.setText("mar");
			filter.dispatchEvent(new KeyEvent(filter, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'k'));
			assertEquals(2, table.getRowCount());
			find(list, SccButton.class, null).doClick();
			assertEquals(6, table.getRowCount());
		});

		// with a limit row and a Friday, dates still sort in date order after another sort
		onEdt(() -> mgr_.setMinLimit(100));
		addActivity(mgr_, false, 30, "2026-01-09", "Books", Category.Others);
		onEdt(() -> {
			// Sorting another column before column 0 checks that the date order doesn't depend on
			// the earlier sort. The limit row from setMinLimit(100) comes first, and the dates
			// below it rise strictly.
			table.getRowSorter().toggleSortOrder(2);
			table.getRowSorter().toggleSortOrder(0);
			assertTrue(String.valueOf(table.getValueAt(0, 0)).startsWith("Limit"));
			for (int row = 2; row < table.getRowCount(); row++) {
				assertTrue(((Date) table.getValueAt(row - 1, 0)).before((Date) table.getValueAt(row, 0)));
			}
		});
	}

	@Test
	public void categoriesReportPiesAllAndBarsEachUsed() throws Exception {
		final JTabbedPane tabs = find(tab(3), JTabbedPane.class, null);
		onEdt(() -> {
			// Four tabs, with the pie at index 0 and the Groceries bars at index 2, whose title
			// has a leading space.
			assertEquals(4, tabs.getTabCount());
			assertEquals(" Groceries", tabs.getTitleAt(2));
			PiePlot pie = (PiePlot) find(tabs.getComponentAt(0), ChartPanel.class, null).getChart().getPlot();
			// The pie's groceries slice is 200 + 60 = 260, and the Groceries bar chart has one row
			// per activity, two in all.
			assertEquals(260.0, pie.getDataset().getValue("Retail and groceries").doubleValue(), 0.0);
			CategoryPlot bars = (CategoryPlot) find(tabs.getComponentAt(2), ChartPanel.class, null).getChart().getPlot();
			assertEquals(2, bars.getDataset().getRowCount());
		});
		// each activity is its own bar, even with the same description
		addActivity(mgr_, false, 40, "2026-03-01", "Market", Category.Groceries);
		onEdt(() -> {
			PiePlot pie = (PiePlot) find(tabs.getComponentAt(0), ChartPanel.class, null).getChart().getPlot();
			// The new 40 lifts the slice to 300 and adds a third bar, although it shares Market's
			// description.
			assertEquals(300.0, pie.getDataset().getValue("Retail and groceries").doubleValue(), 0.0);
			CategoryPlot bars = (CategoryPlot) find(tabs.getComponentAt(2), ChartPanel.class, null).getChart().getPlot();
			assertEquals(3, bars.getDataset().getRowCount());
		});
	}
}

package com.callenor.widgets.table;

import java.util.Comparator;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A table sorted by clicking a column header. Values of one class are compared as such, values of
 * different classes by their class name, so such a value keeps its place whatever was sorted before.
 */
public class SccSortedTable extends SccTable {
	private static final long serialVersionUID = -1150001216390524744L;

	private static final Comparator<Object> COMPARATOR = new Comparator<Object>() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public int compare(Object o1, Object o2) {
			if (o1.getClass() != o2.getClass()) {
				return o1.getClass().getName().compareTo(o2.getClass().getName());
			}
			if (o1 instanceof Comparable) {
				return ((Comparable) o1).compareTo(o2);
			}
			return String.valueOf(o1).compareTo(String.valueOf(o2));
		}
	};

	public SccSortedTable(TableModel model, TableCellRenderer renderer) {
		super(model);
		setTableRenderer(renderer);
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(model);
		for (int column = 0; column < model.getColumnCount(); column++) {
			sorter.setComparator(column, COMPARATOR);
		}
		setRowSorter(sorter);
	}
}

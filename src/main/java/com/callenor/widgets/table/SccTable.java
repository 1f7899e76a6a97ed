package com.callenor.widgets.table;

import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table whose columns can share one renderer.
 */
public class SccTable extends JTable {
	private static final long serialVersionUID = 4626447733367447211L;

	public SccTable(TableModel model) {
		super(model);
	}

	/**
	 * Renders every column with the renderer.
	 */
	public void setTableRenderer(TableCellRenderer renderer) {
		Enumeration<TableColumn> columns = getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			columns.nextElement().setCellRenderer(renderer);
		}
	}
}

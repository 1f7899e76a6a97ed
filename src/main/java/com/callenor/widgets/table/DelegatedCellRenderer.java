package com.callenor.widgets.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell with the table's default renderer for the class of its value: a check box for a
 * Boolean, a label otherwise. Subclasses adjust the component it returns.
 */
public class DelegatedCellRenderer implements TableCellRenderer {

	public DelegatedCellRenderer() {
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		TableCellRenderer renderer = table.getDefaultRenderer(value == null ? Object.class : value.getClass());
		return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}

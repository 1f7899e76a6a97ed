package com.callenor.widgets.table;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over a list of rows. A row may hold more values than the table shows; they are
 * still reached through getValueAt and setValueAt. Cells are read-only unless a subclass says
 * otherwise.
 */
public class SccTableModel<T> extends AbstractTableModel {
	private static final long serialVersionUID = -3090573931282525932L;

	protected ArrayList<ArrayList<T>> data;
	private String[] columnNames_;

	public SccTableModel() {
		this(new ArrayList<ArrayList<T>>(), new String[0]);
	}

	/**
	 * The list itself is kept, so rows added to it later are part of the model.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SccTableModel(ArrayList data, String[] columnNames) {
		this.data = data;
		columnNames_ = columnNames;
	}

	public ArrayList<ArrayList<T>> getData() {
		return data;
	}

	/**
	 * Replaces the list of rows; the columns stay.
	 */
	public void setData(ArrayList<ArrayList<T>> data) {
		this.data = data;
		fireTableDataChanged();
	}

	public void setDataModel(ArrayList<ArrayList<T>> data, String[] columnNames) {
		this.data = data;
		columnNames_ = columnNames;
		fireTableStructureChanged();
	}

	public void removeRow(int row) {
		data.remove(row);
		fireTableRowsDeleted(row, row);
	}

	/**
	 * The class of the column's first non-null value, so that Boolean columns show check boxes.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		for (int row = 0; row < data.size(); row++) {
			Object value = getValueAt(row, column);
			if (value != null) {
				return value.getClass();
			}
		}
		return Object.class;
	}

	public int getColumnCount() {
		return columnNames_.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames_[column];
	}

	public int getRowCount() {
		return data.size();
	}

	public Object getValueAt(int row, int column) {
		ArrayList<T> values = data.get(row);
		return column < values.size() ? values.get(column) : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setValueAt(Object value, int row, int column) {
		data.get(row).set(column, (T) value);
		fireTableCellUpdated(row, column);
	}
}

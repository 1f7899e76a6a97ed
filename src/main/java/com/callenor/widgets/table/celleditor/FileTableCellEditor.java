package com.callenor.widgets.table.celleditor;

import com.callenor.widgets.SccFileFilter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Edits a file path: a double click on the cell opens a file chooser, with one filter per
 * extension; the chosen file's path becomes the value.
 */
public class FileTableCellEditor extends AbstractCellEditor implements TableCellEditor, Runnable {
	private static final long serialVersionUID = 2318437452718426347L;

	private final JFileChooser chooser_;
	private final JLabel label_ = new JLabel();
	private String value_;

	/**
	 * @param extensions rows of {extension, description}
	 */
	public FileTableCellEditor(String title, String[][] extensions) {
		chooser_ = new JFileChooser(".");
		chooser_.setDialogTitle(title);
		for (String[] extension : extensions) {
			chooser_.addChoosableFileFilter(new SccFileFilter(extension[0], extension[1]));
		}
	}

	public Object getCellEditorValue() {
		return value_;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		value_ = (String) value;
		label_.setText(value_);
		// the chooser opens once the cell shows the editor
		SwingUtilities.invokeLater(this);
		return label_;
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
	}

	public void run() {
		if (value_ != null && new File(value_).isFile()) {
			chooser_.setSelectedFile(new File(value_));
		}
		if (chooser_.showOpenDialog(label_) == JFileChooser.APPROVE_OPTION) {
			value_ = chooser_.getSelectedFile().getAbsolutePath();
			stopCellEditing();
		} else {
			cancelCellEditing();
		}
	}
}

package com.callenor.widgets.table.celleditor;

import java.awt.Frame;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A text cell editor that validates the value when editing stops. An invalid value shows the
 * validator's message and the question whether to correct it: Yes goes on editing; No commits the
 * value, unless the failure is critical, which drops it.
 */
public class ValidatorCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = -6311287993441000453L;

	private final Frame owner_;
	private final ICellValidator validator_;
	private final String title_;
	private final String question_;

	public ValidatorCellEditor(Frame owner, JTextField field, ICellValidator validator, String title, String question) {
		super(field);
		owner_ = owner;
		validator_ = validator;
		title_ = title;
		question_ = question;
	}

	@Override
	public boolean stopCellEditing() {
		validator_.validate(getCellEditorValue());
		if (validator_.isValid()) {
			return super.stopCellEditing();
		}
		int choice = JOptionPane.showConfirmDialog(owner_, validator_.getMessage() + "\n" + question_, title_,
				JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
		if (choice == JOptionPane.YES_OPTION) {
			return false;
		}
		if (validator_.isCritical()) {
			cancelCellEditing();
			return true;
		}
		return super.stopCellEditing();
	}
}

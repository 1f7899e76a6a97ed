/*
 * Formats and colors the cells of the transactions table. Sum and balance numbers become
 * right-aligned currency text, dates become a long localized date, and the displayed text of each
 * non-null cell becomes its tooltip. The row's transaction-type text decides the color of the
 * first four columns, and the balance is highlighted against zero and the manager's minimum limit.
 */
package com.callenor.mt.gui.panels;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.widgets.SccColorsMap;
import com.callenor.widgets.table.SccTableRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.util.Date;

import javax.swing.JTable;

/**
 * The Class ListTransactionsRenderer.
 */
public class ListTransactionsRenderer extends SccTableRenderer {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 3930059462583041476L;
	/** The limit. */
	private double limit;
	
	/**
	 * The columns.
	 */
	public static int 
		COLUMN_DATE = 0,
		COLUMN_TRANSACTION_TYPE = 1,
		COLUMN_DESCRIPTION = 2,
		COLUMN_SUM = 3,
		COLUMN_BALANCE = 4;
	
	private final GraphManager mgr;
	
	/**
	 * Instantiates a new transaction renderer.
	 * 
	 * @param mgr the mgr
	 */
	public ListTransactionsRenderer(GraphManager mgr) {
		this.mgr = mgr;
		limit = 0;
	}
		
	/* (non-Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(
			JTable table,
			Object value, 
			boolean isSelected, 
			boolean hasFocus, 
			int row, 
			int column) {
		// check transaction type
		Object originalValue = value;
		// Read from the row's type column so every cell in the row can be colored by it.
		String trType = (String) table.getValueAt(row, COLUMN_TRANSACTION_TYPE);
		if (column == COLUMN_BALANCE || column == COLUMN_SUM) {
			// Values that are not numbers or dates, such as the empty cells and limit text of the
			// opening row, fail the cast and are shown unchanged.
			try {
				value = MTSccUtil.getCurrencyString(((Number)value).doubleValue(), mgr.getLocale());
			} catch (Exception e) {
				// do nothing
			}
		}			
		if (column == COLUMN_DATE) {
			try {
				value = MTSccUtil.longFormatDate((Date) value, MainFrame.THIS.getGuiLocale());
			} catch (Exception e) {
				// do nothing
			}
		}	
		if (value != null) {
			this.setToolTipText(value.toString());
		}
		// A trailing space plus right-to-left orientation keeps numbers right-aligned with a small
		// gap from the cell edge.
		if (column == COLUMN_SUM || column == COLUMN_BALANCE) {
			value = value + " ";
		}
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		if (column == COLUMN_SUM || column == COLUMN_BALANCE) {
			this.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		} else {
			this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		
		// modify color
		if (!isSelected) {
			switch (column) { 
				// transaction data
				case 0: 
				case 1:
				case 2:
				case 3: {
						// Rows whose type matches neither label, such as the opening limit row,
						// use the table's default color.
						if (ActionsHelper.getString("Expense").equals(trType)) {
							this.setForeground(SccColorsMap.darker(Color.magenta, 25));
						} else if (ActionsHelper.getString("Income").equals(trType)) {
							this.setForeground(SccColorsMap.darker(Color.green, 40));
						} else {
							this.setForeground(table.getForeground());
						}
					}
					break;
				case 4: {
						// balance
						limit = mgr.getMinLimit();				
						double v = ((Double)originalValue).doubleValue();
						if (Double.compare(v, 0.0) < 0) {
							this.setForeground(Color.red);
							this.setFont(table.getFont().deriveFont(Font.BOLD));
						} else if (Double.compare(v, limit) < 0) {
							this.setForeground(Color.orange.darker());
							this.setFont(table.getFont().deriveFont(Font.BOLD));
						} else {
							this.setForeground(table.getForeground());
							this.setFont(table.getFont());
						}
					}
			}
		}		
		return this;
	}
}

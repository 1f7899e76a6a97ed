/*
 * Draws each cell of the categories table. An empty name or description is shown as a light-gray
 * localized placeholder. Built-in categories get dark-gray plain text and user-defined ones get
 * bold text, unless the cell is selected. The icon column gets a scaled image placed to the left
 * of the delegate's component. The category for each row is read from a model column the table
 * does not display.
 */
package com.callenor.mt.gui.panels;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.mt.gui.panels.ConfigPanel.CategoriesTableModel;
import com.callenor.widgets.SccPanel;
import com.callenor.widgets.SccUtil;
import com.callenor.widgets.table.DelegatedCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Class <code>CategoriesTableRenderer</code> renders the cells of
 * the individual categories table.
 *
 */
public class CategoriesTableRenderer extends DelegatedCellRenderer {

	@Override
	public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		
		boolean isEmptyTextInvolved = false;
		
	    // Name and description cells that are empty show the localized placeholder instead. The
	    // flag makes the later steps paint that cell light gray in the plain table font.
	    if ((column == CategoriesTableModel.IDX_COL_NAME || column == CategoriesTableModel.IDX_COL_DESC) && MTSccUtil.isEmptyString((String) value)) {
	    	value = ActionsHelper.getString("empty_value_text");
	    	isEmptyTextInvolved = true;
	    }
	    
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// Column 4 lies beyond the four visible columns, but the model still returns the row's
		// Category object through getValueAt.
		Category cat = (Category) ((CategoriesTableModel)table.getModel()).getValueAt(row, CategoriesTableModel.IDX_COL_CATEGORY);
		
		// The expense checkbox looks disabled whenever the model refuses the edit, for example on
		// a built-in category.
		if (column == CategoriesTableModel.IDX_COL_EXPENSE) {
			((JCheckBox)c).setEnabled(table.isCellEditable(row, column));
		}
		
		Color bgr;
		Color fgr;
		if (!isSelected) {
			bgr = table.getBackground();
			if (cat.isStandard()) {
				fgr = Color.gray.darker();
			} else {
				fgr = table.getForeground();
			}
		} else {
			bgr = table.getSelectionBackground();
			fgr = table.getSelectionForeground();
		}
		// The placeholder colour wins over both the normal and the selected foreground colour.
		if (isEmptyTextInvolved) {
			fgr = Color.lightGray;
		}
		c.setBackground(bgr);
		c.setForeground(fgr);

		if (isEmptyTextInvolved || cat.isStandard()) {
			c.setFont(table.getFont());
		} else {
			c.setFont(table.getFont().deriveFont(Font.BOLD));
		}

		if (column == CategoriesTableModel.IDX_COL_ICON) {
			Icon icon = ActionsHelper.getIconFrom((String) value);
			if (icon != null) {
				ImageIcon ii = (ImageIcon) icon;
				if (ii.getIconWidth() > 0) {
					// With the row height of 20 that ConfigPanel sets, icons are scaled to 16 by
					// 16.
					int ll = table.getRowHeight() - 4;
					ii = SccUtil.resizeIcon(ii, ll, ll);
				}
				// The icon label goes west and the delegate component, which still shows the icon
				// text, fills the centre.
				SccPanel p = new SccPanel(new BorderLayout());
				p.add(new JLabel(ii), BorderLayout.WEST);
				p.add(c, BorderLayout.CENTER);
				
				c = p;
			}
		}

		return c;
	}

}

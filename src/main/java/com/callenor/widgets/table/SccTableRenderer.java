package com.callenor.widgets.table;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The base of the application's table renderers.
 */
public class SccTableRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = -5580893620553404127L;

	public SccTableRenderer() {
		super();
	}
}

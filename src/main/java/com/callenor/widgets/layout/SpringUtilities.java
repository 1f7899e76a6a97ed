package com.callenor.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Helpers for panels laid out by a SpringLayout: rows are added cell by cell, then
 * makeCompactGrid arranges the cells in a grid.
 */
public class SpringUtilities {

	/**
	 * Adds a label and the component, the two cells of one row.
	 */
	public static void addRow(Container parent, String label, Component comp) {
		JLabel lbl = new JLabel(label, JLabel.TRAILING);
		lbl.setLabelFor(comp);
		parent.add(lbl);
		parent.add(comp);
	}

	/**
	 * Adds a label and the component kept at its preferred size.
	 * 
	 * @see #addRow(Container, Component, int, byte)
	 */
	public static void addRow(Container parent, String label, Component comp, int width, byte align) {
		JLabel lbl = new JLabel(label, JLabel.TRAILING);
		lbl.setLabelFor(comp);
		parent.add(lbl);
		addRow(parent, comp, width, align);
	}

	/**
	 * Adds one cell holding the component at its preferred size instead of stretched to the cell.
	 * 
	 * @param width the preferred width of the component; a negative value keeps its own
	 * @param align where the component sits in its cell: FlowLayout.LEFT, CENTER or RIGHT
	 */
	public static void addRow(Container parent, Component comp, int width, byte align) {
		if (width >= 0) {
			comp.setPreferredSize(new Dimension(width, comp.getPreferredSize().height));
		}
		JPanel cell = new JPanel(new FlowLayout(align, 0, 0));
		cell.setOpaque(false);
		cell.add(comp);
		parent.add(cell);
	}

	/**
	 * Arranges the first rows * cols children in a grid: each column as wide as its widest cell,
	 * each row as tall as its tallest one. The parent takes the size of the grid.
	 * 
	 * @param initialX x of the first column
	 * @param initialY y of the first row
	 * @param xPad space between columns and after the last one
	 * @param yPad space between rows and after the last one
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
		SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				width = Spring.max(width, getConstraints(parent, r, c, cols).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints constraints = getConstraints(parent, r, c, cols);
				constraints.setX(x);
				constraints.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, getConstraints(parent, r, c, cols).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints constraints = getConstraints(parent, r, c, cols);
				constraints.setY(y);
				constraints.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		parentConstraints.setConstraint(SpringLayout.SOUTH, y);
		parentConstraints.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints getConstraints(Container parent, int row, int col, int cols) {
		SpringLayout layout = (SpringLayout) parent.getLayout();
		return layout.getConstraints(parent.getComponent(row * cols + col));
	}

	private SpringUtilities() {
	}
}

/*
 * Positions children absolutely from XYConstraints kept in a map keyed by component, filled when a
 * child is added and emptied when it is removed. layoutContainer and preferredLayoutSize both read
 * that map and size each child through getSize, so placement and preferred size always agree.
 * Children without an entry are neither moved nor counted. Nothing is cached between calls.
 */
package com.callenor.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each child at the rectangle of its constraints, relative to the parent's insets. A width
 * or height of 0 or less takes the child's preferred one.
 */
public class XYLayout implements LayoutManager2 {

	/**
	 * The rectangle of one child.
	 */
	public static class XYConstraints {
		public final int x;
		public final int y;
		public final int width;
		public final int height;

		public XYConstraints(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	public static XYConstraints createContrains(int x, int y, int width, int height) {
		return new XYConstraints(x, y, width, height);
	}

	private final Map<Component, XYConstraints> constraints_ = new HashMap<Component, XYConstraints>();

	/**
	 * Adding a child again replaces its constraints.
	 */
	public void addLayoutComponent(Component comp, Object constraints) {
		// A child added with any other constraints gets no entry, or keeps one it was given
		// earlier.
		if (constraints instanceof XYConstraints) {
			constraints_.put(comp, (XYConstraints) constraints);
		}
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints_.remove(comp);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Sizes are recomputed on every call, so there is nothing to reset here.
	 */
	public void invalidateLayout(Container target) {
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		for (Component comp : parent.getComponents()) {
			XYConstraints c = constraints_.get(comp);
			if (c != null) {
				Dimension size = getSize(comp, c);
				// Constraint coordinates start inside the border: with a left inset of 2, x = 10
				// puts the child at 12.
				comp.setBounds(insets.left + c.x, insets.top + c.y, size.width, size.height);
			}
		}
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	/**
	 * Covers every child's rectangle, plus the insets.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		int width = 0, height = 0;
		for (Component comp : parent.getComponents()) {
			XYConstraints c = constraints_.get(comp);
			if (c != null) {
				Dimension size = getSize(comp, c);
				// The grid's extent is the farthest edge of any child: one at x = 10 with a
				// resolved width of 80 makes width at least 90.
				width = Math.max(width, c.x + size.width);
				height = Math.max(height, c.y + size.height);
			}
		}
		Insets insets = parent.getInsets();
		return new Dimension(insets.left + width + insets.right, insets.top + height + insets.bottom);
	}

	private Dimension getSize(Component comp, XYConstraints c) {
		Dimension pref = comp.getPreferredSize();
		// Each axis falls back on its own: constraints (5, 5, 120, 0) on a field preferring 100 by
		// 20 give 120 by 20.
		return new Dimension(c.width > 0 ? c.width : pref.width, c.height > 0 ? c.height : pref.height);
	}
}

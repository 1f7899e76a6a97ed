package com.callenor.widgets;

import com.callenor.widgets.layout.XYLayout;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a text in place: a text field is laid over a component of the host panel, which stays
 * hidden meanwhile. Enter stops editing and hands the text on, Escape cancels. The field leaves
 * the host as soon as editing ends.
 */
public class UITextEditor {
	private final JPanel host_;
	private final JTextField field_ = new JTextField();
	private Component edited_;

	public UITextEditor(JPanel host) {
		host_ = host;
		field_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopEdit();
			}
		});
		field_.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					e.consume();
					cancelEdit();
				}
			}
		});
	}

	public boolean isEditing() {
		return edited_ != null;
	}

	/**
	 * Lays the field over the given bounds of the host; a running edit is stopped first.
	 * 
	 * @param locale the locale the text is typed in
	 */
	public void startEdit(Component comp, Rectangle bounds, Locale locale) {
		if (isEditing()) {
			stopEdit();
		}
		handleBeforeStartEdit();
		edited_ = comp;
		edited_.setVisible(false);
		field_.setLocale(locale);
		field_.setText("");
		host_.add(field_, XYLayout.createContrains(bounds.x, bounds.y, bounds.width, bounds.height));
		host_.revalidate();
		host_.repaint();
		field_.requestFocusInWindow();
	}

	/**
	 * Ends the edit and hands the typed text on to handleAfterStopEditing.
	 */
	public void stopEdit() {
		Component comp = endEdit();
		if (comp != null) {
			handleAfterStopEditing(comp, field_.getText().trim());
		}
	}

	/**
	 * Ends the edit and drops the typed text.
	 */
	public void cancelEdit() {
		if (endEdit() != null) {
			handleAfterCancelEditing();
		}
	}

	/**
	 * Called after an edit was cancelled.
	 */
	protected void handleAfterCancelEditing() {
	}

	/**
	 * Called after an edit was stopped, with the edited component and the text typed.
	 */
	protected void handleAfterStopEditing(Component comp, String text) {
	}

	/**
	 * Called before an edit starts.
	 */
	protected void handleBeforeStartEdit() {
	}

	private Component endEdit() {
		Component comp = edited_;
		if (comp != null) {
			edited_ = null;
			host_.remove(field_);
			comp.setVisible(true);
			host_.revalidate();
			host_.repaint();
			comp.requestFocusInWindow();
		}
		return comp;
	}
}

/*
 * Builds a dialog that puts a caller-supplied component in the centre and, when requested, Ok and
 * Cancel buttons in a right-aligned strip below it. Button clicks, the Enter and Escape keys and
 * the window close box all lead to handleActionOK or handleActionCancel. These store the choice in
 * action and hide the dialog, and Cancel can dispose it instead. Callers read getAction after the
 * dialog is hidden. Hiding a button by giving it empty text also blocks every path that leads to
 * its handler.
 */
package com.callenor.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Dialog that shows a given component together with Ok and Cancel buttons.
 */
public class SccContainerDialog extends JDialog implements ActionListener, WindowListener {
	private static final long serialVersionUID = -3648176144477278119L;

	/**
	 * What button was clicked in this dialog
	 */
	public static final String ACTION_OK = "ok";
	/**
	 * handleActionOK and handleActionCancel store these values in action, so callers compare
	 * getAction against them; action stays null until a handler accepts.
	 */
	public static final String ACTION_CANCEL = "cancel";

	/**
	 * The internal panel
	 */
	protected Component content;
	/**
	 * What button was clicked in this dialog
	 */
	protected String action;

	/**
	 * Both handlers check these buttons' visibility, so hiding one turns off its keyboard, click
	 * and close-box paths as well.
	 */
	protected SBGButton okButton;
	protected SBGButton cancelButton;

	/**
	 * It is created even without buttons, so addNewButton and removeButton always have a target,
	 * but it is only displayed when withButtons is true.
	 */
	protected JPanel buttonsPanel;

	/**
	 * TRUE will dispose the dialog when it is cancelled
	 */
	protected boolean disposeAtClosing;

	/**
	 * disables the button action if needed
	 */
	protected boolean disableButtonKeyListener;

	public SccContainerDialog(final Dialog dlg, final Component c, final String title) {
		this(dlg, c, title, true);
	}

	public SccContainerDialog(final Dialog dlg, final Component c, final String title, final boolean withButtons) {
		super(dlg, title);
		// Since this runs inside the constructor, an overriding createUI in a subclass runs before
		// that subclass's field initializers.
		createUI(c, withButtons);
	}

	public SccContainerDialog(final Frame frame, final Component c, final String title) {
		this(frame, c, title, true);
	}

	public SccContainerDialog(final Frame frame, final Component c, final String title, final boolean withButtons) {
		super(frame, title);
		createUI(c, withButtons);
	}

	@Override
	public void actionPerformed(final ActionEvent ae) {
		final Object src = ae.getSource();
		if (src.equals(okButton)) {
			handleActionOK();
		} else if (src.equals(cancelButton)) {
			handleActionCancel();
		}
	}

	public void addNewButton(final JComponent component) {
		buttonsPanel.add(component);
	}

	/**
	 * The int goes to Container.add as an insertion index, so 0 places the component before the Ok
	 * button.
	 */
	public void addNewButton(final JComponent component, final int constraints) {
		buttonsPanel.add(component, constraints);
	}

	public String getAction() {
		return action;
	}

	public final SBGButton getCancelButton() {
		return cancelButton;
	}

	public final SBGButton getOkButton() {
		return okButton;
	}

	public void removeButton(final JComponent component) {
		buttonsPanel.remove(component);
	}

	/**
	 * The cast holds because createUI gives the panel a FlowLayout; align takes FlowLayout
	 * constants such as LEFT or CENTER.
	 */
	public void setButtonsAlignment(final int align) {
		((FlowLayout) buttonsPanel.getLayout()).setAlignment(align);
	}

	public void setCancelButtonText(final String text) {
		// Null or empty text hides Cancel, after which Escape and the close box no longer close
		// the dialog.
		if (text != null && text.length() != 0) {
			cancelButton.setText(text);
			cancelButton.setVisible(true);
		} else {
			cancelButton.setVisible(false);
		}
	}

	public void setDisableButtonKeyListener(final boolean disableButtonKeyListener) {
		this.disableButtonKeyListener = disableButtonKeyListener;
	}

	public void setDisposeAtClosing(final boolean disposeAtClosing) {
		this.disposeAtClosing = disposeAtClosing;
	}

	public void setOkButtonMnemonic(final int mnemonic) {
		okButton.setMnemonic(mnemonic);
	}

	public void setOkButtonText(final String text) {
		// Null or empty text hides Ok, after which Enter and Ok are ignored by handleActionOK.
		if (text != null && text.length() != 0) {
			okButton.setText(text);
			okButton.setVisible(true);
		} else {
			okButton.setVisible(false);
		}
	}

	/**
	 * Sets the tip text for the ok button
	 * 
	 * @param tipText
	 *            the text to display if desired; null will suppress the tip text
	 */
	public void setOkButtonTooltip(final String tipText) {
		okButton.setToolTipText(tipText);
	}

	/**
	 * Not used
	 */
	@Override
	public void windowActivated(final WindowEvent we) {
	}

	/**
	 * Not used
	 */
	@Override
	public void windowClosed(final WindowEvent we) {
	}

	/**
	 * Calls handleActionCancel
	 */
	@Override
	public void windowClosing(final WindowEvent we) {
		handleActionCancel();
	}

	/**
	 * Not used
	 */
	@Override
	public void windowDeactivated(final WindowEvent we) {
	}

	/**
	 * Not used
	 */
	@Override
	public void windowDeiconified(final WindowEvent we) {
	}

	/**
	 * Not used
	 */
	@Override
	public void windowIconified(final WindowEvent we) {
	}

	/**
	 * Not used
	 */
	@Override
	public void windowOpened(final WindowEvent we) {
	}

	protected void createUI(final Component c, final boolean withButtons) {
		// The close box does nothing on its own, so closing always goes through
		// handleActionCancel, which may refuse.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent we) {
				handleActionCancel();
			}
		});
		content = c;

		final JPanel pnlContents = (JPanel) getContentPane();
		pnlContents.setLayout(new BorderLayout());

		// buttons
		okButton = new SBGButton("Ok", 90);
		okButton.setMnemonic(KeyEvent.VK_O);
		okButton.addActionListener(this);

		cancelButton = new SBGButton("Cancel", 90);
		cancelButton.setMnemonic(KeyEvent.VK_C);
		cancelButton.addActionListener(this);

		// Dialog
		getContentPane().add(c, BorderLayout.CENTER);

		buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		if (withButtons) {
			pnlContents.add(buttonsPanel, BorderLayout.SOUTH);

			// WHEN_IN_FOCUSED_WINDOW makes Enter trigger Ok whichever child has focus, and it is
			// bound only when the buttons are shown.
			pnlContents.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "ok");
			pnlContents.getActionMap().put("ok", new AbstractAction() {
				private static final long serialVersionUID = -8418528787994855696L;

				@Override
				public void actionPerformed(final ActionEvent ae) {
					// The flag is read on each key press, so it can be changed at any time; it
					// does not affect mouse clicks.
					if (!disableButtonKeyListener)
						handleActionOK();
				}
			});
		}

		// Escape is bound even without buttons, and the unplaced Cancel button still reports
		// visible, so Escape closes a buttonless dialog too.
		pnlContents.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
		pnlContents.getActionMap().put("cancel", new AbstractAction() {
			private static final long serialVersionUID = 166199032475349157L;

			@Override
			public void actionPerformed(final ActionEvent ae) {
				if (!disableButtonKeyListener)
					handleActionCancel();
			}
		});
	}

	protected void handleActionCancel() {
		if (cancelButton.isVisible()) {
			action = ACTION_CANCEL;
			if (disposeAtClosing) {
				// Only Cancel honours disposeAtClosing.
				dispose();
			} else {
				setVisible(false);
			}
		}
	}

	protected void handleActionOK() {
		if (okButton.isVisible()) {
			action = ACTION_OK;
			// Ok always just hides, leaving the dialog able to be shown again and its state
			// readable.
			setVisible(false);
		}
	}
}

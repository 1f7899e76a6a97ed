/*
 * Implements a Swing calculator panel: a read-only display field above a grid of buttons, with the
 * same actions also bound to keys through the panel's input and action maps. Digit and dot actions
 * build the number as text in the display, and the new_operator flag decides whether the next
 * digit replaces that text or extends it. Each operator action checks that the display parses as a
 * number, then pushes it and the operator's name into the three-slot expr array; a push into a
 * full array first evaluates the stored operand, operator and operand through Operation, so chains
 * are worked strictly left to right. Memory is kept as decimal text in the name of the disabled
 * button nobut, and results reach the display through getBDString or getDoubleString. main shows
 * the panel in a modal dialog and exits the JVM once that dialog closes.
 */
package com.callenor.calculator;

import com.callenor.widgets.SccButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Simple calculator.
 */
public class SccCalculator extends JPanel {
	private static final long serialVersionUID = -7492314710366271635L;

	/**
	 * Source of the current operand: every operator, memory and function action reads this text,
	 * and results or exception messages are written back into it.
	 */
	JTextField output;
	SccButton backspace;
	/**
	 * Disabled, blank-looking button in the top-left slot that also serves as the memory register:
	 * its name holds the stored value as decimal text ("0" when empty), and while that value is
	 * nonzero its label shows "M" and its tooltip shows the value.
	 */
	SccButton nobut;
	/**
	 * True when the shown text is a finished value (at start, after a result, an operator or a
	 * memory action), so the next digit or dot starts a new number instead of appending;
	 * insertNumber and doActionDot set it back to false.
	 */
	boolean new_operator;
	/**
	 * When true, every keyboard binding in the constructor does nothing; the on-screen buttons
	 * skip this check and keep working.
	 */
	boolean disabledKeys_;
	/**
	 * Pending calculation held as operand text, operator name (the name of an Operation constant)
	 * and operand text; slots fill from index 0 upward.
	 */
	Object[] expr = new Object[3];
	
	/**
	 * @param args args
	 */
	public static void main(String[] args) {
		// If the system look-and-feel cannot be set, a message is printed and the default
		// look-and-feel stays in place.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("Error, Error, Error'");
		}
		JDialog d = new JDialog();

		d.setTitle("Simple Calculator");
		SccCalculator cc = new SccCalculator();
		d.getContentPane().add(cc);
		d.pack();
		d.setModal(true);
		d.setResizable(false);
		cc.requestFocusInWindow();
		d.setVisible(true);
		// Because the dialog is modal, setVisible blocks until the dialog is closed; the exit then
		// ends the program, Swing threads included.
		System.exit(0);
	}
	
	/**
	 * Formats a result for the 29-character display; longer plain text is rewritten as a mantissa
	 * with an E suffix when scale and precision differ. Example: 10/3 from Operation.divide is 3
	 * followed by 32 threes after the dot, 34 characters; scale 32 minus precision 33 is -1,
	 * raised to 0, so the value stays, the suffix is "E+0" and the text is cut to 26 characters,
	 * giving "3.333333333333333333333333E+0".
	 */
	private static String getBDString(BigDecimal bd) {
		bd = bd.stripTrailingZeros();
		String s = bd.toPlainString(), val;
		// The display keeps 29 characters, so a longer text takes the exponent form.
		int maxlen = 29;

		if ((maxlen > 0) && (s.length() > maxlen)) {
			// Scale minus precision equals the negated power of ten of the leading digit, less
			// one; values in [0.1, 1) give 0 and skip the rewrite, so a long 1/3 is only cut to 29
			// characters at the end.
			int exp = bd.scale() - bd.precision();

			if (exp != 0) {
				// After the increment, exp is the negated power of ten of the leading digit, so
				// moving the point by it leaves one digit before the point, and the suffix shows
				// -exp with an explicit sign: 1E+40 gives exp -40, mantissa "1" and "E+40"; 1E-40
				// gives exp 40 and "E-40".
				exp++;
				bd = bd.movePointRight(exp);
				val = "E" + (exp > 0 ? "" : "+") + (-exp);
				String moved = bd.toString();
				// The shifted text, cut to the room left beside the suffix, replaces s.
				if (moved.length() > (maxlen - val.length())) {
					moved = moved.substring(0, maxlen - val.length());
				}
				s = moved + val;
			}
		}

		// Drops trailing fractional zeros and a bare dot, so "2.50" shows as "2.5" and "3.0" as
		// "3"; an exponent form keeps its digits.
		if (s.indexOf('.') >= 0 && s.indexOf('E') < 0) {
			while (s.charAt(s.length() - 1) == '0') {
				s = s.substring(0, s.length() - 1);
			}
			if (s.charAt(s.length() - 1) == '.')  {
				s = s.substring(0, s.length() - 1);
			}
			if (s.length() == 0) {
				s = "0";
			}
		}
		// Only texts that skipped the exponent rewrite can still be longer than 29 characters
		// here, since a rewritten mantissa was already cut to leave room for its suffix.
		if (s.length() > 29) {
			s = s.substring(0, 29);
		}

		return s;
	}
	
	/**
	 * Formats the double from doActionSqrt using Java's default double text and drops fractional
	 * zeros and a bare dot, so 3.0 shows as "3"; exponent forms such as 1.0E20 are kept as they
	 * are.
	 */
	private static String getDoubleString(double v) {
		String s = "" + v;

		if (s.indexOf('.') >= 0 && s.indexOf('E') < 0) {
			while (s.charAt(s.length() - 1) == '0') {
				s = s.substring(0, s.length() - 1);
			}
			if (s.charAt(s.length() - 1) == '.')  {
				s = s.substring(0, s.length() - 1);
			}
			if (s.length() == 0) {
				s = "0";
			}
		}

		return s;
	}

	/**
	 * Constructor.
	 */
	public SccCalculator() {
		// The display fills row 0 across seven columns; the buttons fill rows 1 to 5 in columns 0
		// to 5.
		super(new GridBagLayout());
		// The initial "0" is a placeholder, so the first digit typed replaces it.
		this.new_operator = true;

		// WHEN_IN_FOCUSED_WINDOW makes these keys work whichever component in the dialog has
		// focus; each keystroke maps to an action name, and the action map ties that name to a
		// handler.
		InputMap inputmap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionmap = this.getActionMap();

		inputmap.put(KeyStroke.getKeyStroke("BACK_SPACE"), "Backspace");
		actionmap.put("Backspace", new AbstractAction() {
			private static final long serialVersionUID = -4410996010644567177L;

			public void actionPerformed(ActionEvent ae) {
				// Each key action checks disabledKeys_ and then calls the same handler as its
				// on-screen button.
				if (disabledKeys_ == false) doActionBackspace();
			}
		});

		// DELETE and ESCAPE both do a full clear, like the C button, not CE.
		inputmap.put(KeyStroke.getKeyStroke("DELETE"), "Escape");
		inputmap.put(KeyStroke.getKeyStroke("ESCAPE"), "Escape");
		actionmap.put("Escape", new AbstractAction() {
			private static final long serialVersionUID = -3647848314420728020L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) doActionClear();
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("PERIOD"), "Dot");
		inputmap.put(KeyStroke.getKeyStroke("DECIMAL"), "Dot");
		actionmap.put("Dot", new AbstractAction() {
			private static final long serialVersionUID = -2711088916527458499L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) doActionDot();
			}
		});


		// The main-row and numeric-keypad keys for a digit share one action.
		inputmap.put(KeyStroke.getKeyStroke("NUMPAD1"), "One");
		inputmap.put(KeyStroke.getKeyStroke("1"), "One");
		actionmap.put("One", new AbstractAction() {
			private static final long serialVersionUID = 5774076580597793230L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) insertNumber(1);
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("NUMPAD2"), "Two");
		inputmap.put(KeyStroke.getKeyStroke("2"), "Two");
		actionmap.put("Two", new AbstractAction() {
			private static final long serialVersionUID = 6324321932832818686L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) insertNumber(2);
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("NUMPAD3"), "Three");
		inputmap.put(KeyStroke.getKeyStroke("3"), "Three");
		actionmap.put("Three", new AbstractAction() {
			private static final long serialVersionUID = 3050559757359903970L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) insertNumber(3);
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("NUMPAD4"), "Four");
		inputmap.put(KeyStroke.getKeyStroke("4"), "Four");
		actionmap.put("Four", new AbstractAction() {
			private static final long serialVersionUID = -1063472680496543955L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) insertNumber(4);
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("NUMPAD5"), "Five");
		inputmap.put(KeyStroke.getKeyStroke("5"), "Five");
		actionmap.put("Five", new AbstractAction() {
			private static final long serialVersionUID = 3053330630771838456L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) insertNumber(5);
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("NUMPAD6"), "Six");
		inputmap.put(KeyStroke.getKeyStroke("6"), "Six");
		actionmap.put("Six", new AbstractAction() {
			private static final long serialVersionUID = 2811993891489030458L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) insertNumber(6);
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("NUMPAD7"), "Seven");
		inputmap.put(KeyStroke.getKeyStroke("7"), "Seven");
		actionmap.put("Seven", new AbstractAction() {
			private static final long serialVersionUID = -8206772939577749109L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) insertNumber(7);
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("NUMPAD8"), "Eight");
		inputmap.put(KeyStroke.getKeyStroke("8"), "Eight");
		actionmap.put("Eight", new AbstractAction() {
			private static final long serialVersionUID = 7945412558109025315L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) insertNumber(8);
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("NUMPAD9"), "Nine");
		inputmap.put(KeyStroke.getKeyStroke("9"), "Nine");
		actionmap.put("Nine", new AbstractAction() {
			private static final long serialVersionUID = -3788082472794488634L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) insertNumber(9);
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("NUMPAD0"), "Zero");
		inputmap.put(KeyStroke.getKeyStroke("0"), "Zero");
		actionmap.put("Zero", new AbstractAction() {
			private static final long serialVersionUID = -6506460351005218493L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) insertNumber(0);
			}
		});

		// Shifted EQUALS, shifted 8 and shifted 5 are bound to plus, multiply and percent below,
		// while plain EQUALS and ENTER both mean equals.
		inputmap.put(KeyStroke.getKeyStroke("shift EQUALS"), "Plus");
		inputmap.put(KeyStroke.getKeyStroke("ADD"), "Plus");
		actionmap.put("Plus", new AbstractAction() {
			private static final long serialVersionUID = -6206394550672639757L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) doActionPlus();
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("MINUS"), "Minus");
		inputmap.put(KeyStroke.getKeyStroke("SUBTRACT"), "Minus");
		actionmap.put("Minus", new AbstractAction() {
			private static final long serialVersionUID = 3924580771927383681L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) doActionMinus();
			}
		});	

		inputmap.put(KeyStroke.getKeyStroke("shift 8"), "Multiply");
		inputmap.put(KeyStroke.getKeyStroke("MULTIPLY"), "Multiply");
		actionmap.put("Multiply", new AbstractAction() {
			private static final long serialVersionUID = -6762014609924083947L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) doActionMultiply();
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("SLASH"), "Divide");
		inputmap.put(KeyStroke.getKeyStroke("DIVIDE"), "Divide");
		actionmap.put("Divide", new AbstractAction() {
			private static final long serialVersionUID = -889307827305750871L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) doActionDivide();
			}
		});

		inputmap.put(KeyStroke.getKeyStroke("ENTER"), "Equal");
		inputmap.put(KeyStroke.getKeyStroke("EQUALS"), "Equal");
		actionmap.put("Equal", new AbstractAction() {
			private static final long serialVersionUID = 7507557504889256828L;

			public void actionPerformed(ActionEvent ae) {
				if (disabledKeys_ == false) doActionEgal();
			}
		});
		
		inputmap.put(KeyStroke.getKeyStroke("shift 5"), "Procent");
		actionmap.put("Procent", new AbstractAction() {
			private static final long serialVersionUID = 5517679032254685808L;

			public void actionPerformed(ActionEvent ae) { 
				if (disabledKeys_ == false) doActionProcent();
			}
		});

		// One constraints object is reused for every add, so values set earlier (insets, ipady,
		// weightx, fill) carry over to later buttons unless they are changed before the add.
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 0;
		c.ipady = 6;
		c.gridwidth = 7;
		c.weightx = 100.0;
		c.insets = new Insets(3, 3, 3, 3);
		c.fill = GridBagConstraints.HORIZONTAL;
		output = new JTextField("0");
		Dimension d = output.getPreferredSize();
		// The height is trimmed to seven eighths of the natural height, and ipady then adds 6
		// pixels back.
		d.height = d.height * 7 / 8;
		output.setPreferredSize(d);
		// The colour is read before setEditable(false) and set again after it, so the field keeps
		// the background it had while editable.
		Color background = output.getBackground();
		output.setEditable(false);
		output.setBackground(background);
		output.setFont(new Font("Courier", Font.PLAIN, 14));
		output.setHorizontalAlignment(JTextField.RIGHT);
		add(output, c);
		
		// Row 1 uses single-column cells with fill NONE for the memory slot; the Backspace button
		// turns horizontal fill back on for every later button.
		c.gridwidth = 1;
		c.gridy = 1; 
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		nobut = new SccButton(" ");
		nobut.setEnabled(false);
		// The name starts as "0", the empty-memory value that doActionMR shows and the memory
		// arithmetic parses.
		nobut.setName("0");
		add(nobut, c);

		c.gridx = 1;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		backspace = new SccButton("Backspace");
		backspace.setForeground(Color.red);
		add(backspace, c);
		backspace.addActionListener(new ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionBackspace();
			}
		});

		c.gridx = 3;
		c.gridwidth = 1; 
		SccButton ce = new SccButton("CE");
		ce.setForeground(Color.red);
		add(ce, c);
		ce.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionCE();
			}
		});

		c.gridx = 4;
		c.gridwidth = 2; 
		SccButton but = new SccButton("C");
		but.setForeground(Color.red);
		add(but, c);
		but.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionClear();
			}
		});

		c.gridy = 2; 
		c.gridx = 0;
		c.gridwidth = 1; 
		SccButton mc = new SccButton("MC");
		mc.setToolTipText("Memory Clear");
		mc.setForeground(Color.red);
		add(mc, c);
		// The memory slot takes MC's preferred size, so it matches the memory buttons below it
		// whether its label is blank or "M".
		nobut.setPreferredSize(mc.getPreferredSize());
		mc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				doActionMC();
			}
		});

		c.gridx = 1;
		SccButton b7 = new SccButton("7");
		b7.setForeground(Color.blue);
		add(b7, c);
		b7.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				insertNumber(7);
			}
		});

		c.gridx = 2;
		SccButton b8 = new SccButton("8");
		b8.setForeground(Color.blue);
		add(b8, c);
		b8.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				insertNumber(8);
			}
		});

		c.gridx = 3;
		SccButton b9 = new SccButton("9");
		b9.setForeground(Color.blue);
		add(b9, c);
		b9.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				insertNumber(9);
			}
		});

		c.gridx = 4;
		but = new SccButton("\u2215");
		but.setForeground(Color.red);
		add(but, c);
		but.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionDivide();
			}
		});

		c.gridx = 5;
		but = new SccButton("\u221A\u00AF");
		but.setToolTipText("square root");
		but.setForeground(Color.blue);
		add(but, c);
		but.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionSqrt();
			}
		});


		c.gridy = 3;
		c.gridx = 0; 
		SccButton mr = new SccButton("MR");
		mr.setToolTipText("Memory Recall");
		mr.setForeground(Color.red);
		add(mr, c);
		mr.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionMR();
			}
		});


		c.gridx = 1;
		SccButton b4 = new SccButton("4");
		b4.setForeground(Color.blue);
		add(b4, c);
		b4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				insertNumber(4);
			}
		});

		c.gridx = 2;
		SccButton b5 = new SccButton("5");
		b5.setForeground(Color.blue);
		add(b5, c);
		b5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				insertNumber(5);
			}
		});

		c.gridx = 3;
		SccButton b6 = new SccButton("6");
		b6.setForeground(Color.blue);
		add(b6, c);
		b6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				insertNumber(6);
			}
		});

		c.gridx = 4;
		but = new SccButton("*");
		but.setForeground(Color.red);
		add(but, c);
		but.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionMultiply();
			}
		});

		c.gridx = 5;
		but = new SccButton("%");
		but.setForeground(Color.blue);
		add(but, c);
		but.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionProcent();
			}
		});



		c.gridy = 4;
		c.gridx = 0;
		SccButton mp = new SccButton("M+");
		mp.setToolTipText("Add to memory and store it");
		mp.setForeground(Color.red);
		add(mp, c);
		mp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionMPlus();
			}
		});

		c.gridx = 1;
		SccButton b1 = new SccButton("1");
		b1.setForeground(Color.blue);
		add(b1, c);
		b1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				insertNumber(1);
			}
		});

		c.gridx = 2;
		SccButton b2 = new SccButton("2");
		b2.setForeground(Color.blue);
		add(b2, c);
		b2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				insertNumber(2);
			}
		});

		c.gridx = 3;
		SccButton b3 = new SccButton("3");
		b3.setForeground(Color.blue);
		add(b3, c);
		b3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				insertNumber(3);
			}
		});


		c.gridx = 4;
		but = new SccButton("\u2212");
		but.setForeground(Color.red);
		add(but, c);
		but.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionMinus();
			}
		});

		c.gridx = 5;
		but = new SccButton("1/x");
		but.setForeground(Color.blue);
		add(but, c);
		but.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionDivideBy();
			}
		});


		c.gridy = 5;
		c.gridx = 0;
		SccButton mm = new SccButton("M-");
		mm.setToolTipText("Substract from memory and store it");
		mm.setForeground(Color.red);
		add(mm, c);
		mm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionMMinus();
			}
		});

		c.gridx = 1;
		SccButton b0 = new SccButton("0");
		b0.setForeground(Color.blue);
		add(b0, c);
		b0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				insertNumber(0);
			}
		});

		c.gridx = 2;
		but = new SccButton("\u00B1");
		but.setForeground(Color.blue);
		add(but, c);
		but.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionPlusMinus();
			}
		});
		
		c.gridx = 3;
		but = new SccButton(".");
		but.setForeground(Color.blue);
		add(but, c);
		but.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionDot();
			}
		});

		c.gridx = 4;
		but = new SccButton("+");
		but.setForeground(Color.red);
		add(but, c);
		but.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionPlus();
			}
		});

		c.gridx = 5;
		but = new SccButton("=");
		but.setForeground(Color.blue);
		add(but, c);
		but.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				doActionEgal();
			}
		});
	}

	public void setDisabledKeys(boolean flag) {
		disabledKeys_ = flag;
	}

	/**
	 * Removes the last character of whatever is shown, a result or exception message included, and
	 * puts "0" back when nothing is left. new_operator is not changed, so after a result the next
	 * digit still replaces the edited text. "-7" becomes "-", which the next operator fails to
	 * parse, so everything is cleared.
	 */
	private void doActionBackspace() {
		String t = output.getText();
		String s = t.substring(0, t.length() - 1);
		if (s.length() == 0) s += "0";
		output.setText(s);
		requestFocusInWindow();
	}


	/**
	 * Clears only the number being typed; the pending expression is kept.
	 */
	private void doActionCE() {
		output.setText("0");
		new_operator = true;
		requestFocusInWindow();
	}

	/**
	 * Full reset of display, number-start flag and pending expression; memory in nobut is kept.
	 */
	private void doActionClear() {
		output.setText("0");
		new_operator = true;
		exprClear();
		requestFocusInWindow();
	}


	/**
	 * Empties memory by restoring the "0" name and hiding the "M" label and its tooltip.
	 */
	private void doActionMC() /* memory clear */ {
		nobut.setName("0");
		nobut.setText("");
		nobut.setToolTipText("");
		new_operator = true;
		requestFocusInWindow();
	}

	/**
	 * Subtracts the displayed value from memory; memory text only ever comes from "0" or
	 * getBDString, so it parses, while a display that does not parse (an exception message, say)
	 * clears everything instead. A zero result empties memory as MC does; any other result is
	 * stored through getBDString with the "M" label shown. Example: memory 5 and display 8 store
	 * -3.
	 */
	private void doActionMMinus() /* memory minus */ {
		String op1 = nobut.getName();
		String op2 = output.getText();
		BigDecimal first = new BigDecimal(op1);
		BigDecimal last;
		
		try {
			last = new BigDecimal(op2);
		} catch (Exception e) {
			doActionClear();
			return;
		}
		BigDecimal result = first.subtract(last);
		
		if (result.signum() == 0) {
			nobut.setName("0");
			nobut.setText("");
			nobut.setToolTipText("");			
		} else {
			op1 = getBDString(result);
			nobut.setName(op1);
			nobut.setText("M");
			nobut.setToolTipText(op1);
		}
		new_operator = true;
		requestFocusInWindow();
	}

	/**
	 * Same steps as doActionMMinus but with addition: memory 5 plus display -5 gives zero, which
	 * empties memory and hides the "M".
	 */
	private void doActionMPlus() /* memory plus */ {
		String op1 = nobut.getName();
		String op2 = output.getText();
		BigDecimal first = new BigDecimal(op1);
		BigDecimal last;
		
		try {
			last = new BigDecimal(op2);
		} catch (Exception e) {
			doActionClear();
			return;
		}
		BigDecimal result = first.add(last);
		
		if (result.signum() == 0) {
			nobut.setName("0");
			nobut.setText("");
			nobut.setToolTipText("");
		} else {
			op1 = getBDString(result);
			nobut.setName(op1);
			nobut.setText("M");
			nobut.setToolTipText(op1);
		}
		new_operator = true;
		requestFocusInWindow();
	}

	/**
	 * Shows the memory text, "0" when empty; new_operator becomes true, so a digit typed next
	 * replaces the recalled value, while an operator uses it as the operand.
	 */
	private void doActionMR() /* memory recall */ {
		output.setText(nobut.getName());
		new_operator = true;
		requestFocusInWindow();
	}

	private void exprClear() {
		int last = expr.length;
		
		while (--last >= 0) expr[last] = null;
	}
	
	/**
	 * Scans from the end for the last non-null slot: [operand, operator, null] gives 2. Slots fill
	 * from index 0, so the result is also the index of the next free slot.
	 */
	private int exprSize() {
		int last = expr.length;
		
		while (--last >= 0) if (expr[last] != null) return last + 1;
		
		return 0;
	}

	/**
	 * Appends a digit, or starts a new number when new_operator is set. A zero on a lone "0"
	 * returns early, so leading zeros do not pile up, and new_operator is left as it was. Input
	 * stops growing at 32 characters (a dot counts), plus one more for a leading minus such as the
	 * one ± adds.
	 */
	private void insertNumber(int n) {
		String s = output.getText();
		if ((n == 0) && (s.equals("0"))) return;
		if (new_operator) {
			s = "";
			new_operator = false;
		}
		int minus = 0;
		if ((s.length() > 0) && (s.charAt(0) == '-')) minus = 1;
		if (s.length() < 32 + minus) {
			s = s + n;
			output.setText(s);
		}
		requestFocusInWindow();
	}
	
	/**
	 * Converts a double to a decimal with exactly 32 fraction digits, dropping further digits
	 * toward zero; the only values passed here are 1 and -1, which convert exactly.
	 */
	private BigDecimal newBD(double n) {
		return new BigDecimal(n).setScale(32, BigDecimal.ROUND_DOWN);
	}
	
	/**
	 * Parses display or expr text with 32 fraction digits, truncated toward zero. Text that is not
	 * a number throws NumberFormatException, which the handlers use to test the display before
	 * pushing it; exponent forms from getBDString such as "1E+40" parse too.
	 */
	private BigDecimal newBD(String n) {
		return new BigDecimal(n).setScale(32, BigDecimal.ROUND_DOWN);
	}
	
	/* expr holds operand, operator, operand; when full it is evaluated and the result kept as first operand */
	private void pushExpr(Object obj) {
		// There is no operator precedence: after 2 + 3, pushing multiply finds [2, add, 3] full,
		// shows 5 and leaves [5, multiply]. Pressing + twice after 2 pushes the display again as
		// the second operand and shows 4.
		int last = exprSize();
		
		if (last < expr.length) {
			expr[last] = obj;
		} else {
			BigDecimal op1 = newBD((String)expr[0]);
			BigDecimal op2 = newBD((String)expr[2]);
			Operation oper = Operation.valueOf((String)expr[1]);
				
			try {
				BigDecimal r = oper.execute(op1, op2);
				String s = getBDString(r);
				output.setText(s);
				exprClear();
				// Restarting from an empty array stores the result as the first operand and the
				// new token after it; the recursion goes only one level deep because the array
				// then has room.
				pushExpr(s);
				pushExpr(obj);
			} catch (Exception e) {
				output.setText(e.getMessage());
				exprClear();
			}
		}
	}

	/**
	 * Shared pattern of the four operator handlers: the display must parse, or everything is
	 * cleared. The parse only serves as a check; the raw text is pushed as the operand, followed
	 * by the operator's name, and that push may evaluate the pending expression first.
	 * new_operator makes the next digit start the right-hand operand.
	 */
	protected void doActionDivide() {
		String s = output.getText();
		
		try {
			newBD(s);
		} catch (Exception e) {
			doActionClear();
			return;
		}
		pushExpr(s);
		// Concatenating the constant with "" yields its name, which pushExpr turns back into the
		// constant with Operation.valueOf.
		pushExpr(Operation.divide + "");
		new_operator = true;
		requestFocusInWindow();
	}

	/**
	 * Computes 1/x on the display at once, outside expr, so any pending expression is left as it
	 * is: 4 gives "0.25", and 3 gives "0.333…" cut to 29 characters. A zero or unparsable display
	 * shows the exception message and leaves new_operator as it was.
	 */
	protected void doActionDivideBy() {
		String s = output.getText();
		
		try {
			BigDecimal op1 = newBD(s);
			BigDecimal op2 = newBD(1);
			BigDecimal r = Operation.divide.execute(op2, op1);
			s = getBDString(r);
			output.setText(s);
			new_operator = true;
		} catch (Exception e) {
			s = e.getMessage();
			output.setText(s);
		}
		requestFocusInWindow();
	}
	
	protected void doActionDot() {
		String s = output.getText();
		
		// A dot that starts a new number starts it at "0."
		if (new_operator) {
			s = "0";
			new_operator = false;
		}
		// Only the first dot of a number is added; later dots are ignored.
		if (s.indexOf('.') == -1) {
			s = s + ".";
			output.setText(s);
		}
		requestFocusInWindow();
	}

	/**
	 * Completes a pending operand and operator with the displayed value; in any other state it
	 * only clears expr. Pushing the equal name evaluates the full array and shows the result,
	 * leaving [result, equal], which the clear below discards, so Operation.equal is never
	 * evaluated. Example: 7 - 2 = shows 5, and a second = changes nothing.
	 */
	protected void doActionEgal() {
		if (exprSize() == expr.length - 1) {
			String s = output.getText();
			
			try {
				newBD(s);
			} catch (Exception e) {
				doActionClear();
				return;
			}
			pushExpr(s);
			pushExpr(Operation.equal + "");
		}
		exprClear();
		new_operator = true;
		requestFocusInWindow();
	}

	/**
	 * Same steps as doActionDivide with the sub operator; a negative operand is entered with ±
	 * rather than this key.
	 */
	protected void doActionMinus() {
		String s = output.getText();
		
		try {
			newBD(s);
		} catch (Exception e) {
			doActionClear();
			return;
		}
		pushExpr(s);
		pushExpr(Operation.sub + "");
		new_operator = true;
		requestFocusInWindow();
	}


	/**
	 * Same steps as doActionDivide with the multiply operator.
	 */
	protected void doActionMultiply() {
		String s = output.getText();
		
		try {
			newBD(s);
		} catch (Exception e) {
			doActionClear();
			return;
		}
		pushExpr(s);
		pushExpr(Operation.multiply + "");
		new_operator = true;
		requestFocusInWindow();
	}

	/**
	 * Same steps as doActionDivide with the add operator.
	 */
	protected void doActionPlus() {
		String s = output.getText();
		
		try {
			newBD(s);
		} catch (Exception e) {
			doActionClear();
			return;
		}
		pushExpr(s);
		pushExpr(Operation.add + "");
		new_operator = true;
		requestFocusInWindow();
	}

	/**
	 * Negates the display by multiplying by -1 and reformatting, so "2.50" becomes "-2.5".
	 * new_operator is not changed, so a number that is being typed can keep growing after the sign
	 * change.
	 */
	protected void doActionPlusMinus() {
		BigDecimal op1 = newBD(-1);
		BigDecimal op2;
		
		try {
			op2 = newBD(output.getText());
		} catch (Exception e) {
			doActionClear();
			return;
		}
		BigDecimal r = op1.multiply(op2);
		String s = getBDString(r);
		output.setText(s);
		requestFocusInWindow();
	}
	
	/**
	 * Acts only on a pending operand and operator: the display is taken as a percentage of the
	 * first operand, the product replaces the display, and expr is cleared, dropping the operator.
	 * Example: 200 + 10 % shows 20, and a following = does nothing. With no pending pair it only
	 * sets new_operator.
	 */
	protected void doActionProcent() {
		if (exprSize() == 2) {
			String s = output.getText();
			BigDecimal op1;
			
			try {
				op1 = newBD(s);
			} catch (Exception e) {
				doActionClear();
				return;
			}
			s = (String)expr[0];
			// scaleByPowerOfTen(-2) divides by 100 exactly by changing only the scale.
			op1 = op1.scaleByPowerOfTen(-2);
			BigDecimal op2 = newBD(s);
			BigDecimal r = Operation.multiply.execute(op2, op1);
			s = getBDString(r);
			output.setText(s);
			exprClear();
		}
		new_operator = true;
		requestFocusInWindow();
	}

	/**
	 * Works in double precision, so only about 16 significant digits of the display survive. A
	 * negative value gives the negated root of its magnitude: -9 gives -3.0, which getDoubleString
	 * shows as "-3".
	 */
	protected void doActionSqrt() {
		String s = output.getText();
		double n = 0;
		
		try {
			// A text that is not a number raises NumberFormatException, whose message is shown.
			n = Double.parseDouble(s);
			if (n < 0) n = -Math.sqrt(-n);
			else n = Math.sqrt(n);
			s = getDoubleString(n);
			output.setText(s);
			new_operator = true;
		} catch (Exception e) {
			s = e.getMessage();
			output.setText(s);
		}
		requestFocusInWindow();
	}
	
	// ================================================================================================================
	// Inner classes
	// ================================================================================================================
	
    enum Operation {
    
        /**
         * Operator names travel through expr as strings, written with + "" when pushed and read
         * back with valueOf when evaluated; execute returns null for equal, which only marks the
         * end of a calculation.
         */
        add, sub, multiply, divide, equal; 
        
        BigDecimal execute(BigDecimal opnd1, BigDecimal opnd2) {
        	switch (this) {
        	case add:
        		return opnd1.add(opnd2);
        	case sub:
        		return opnd1.subtract(opnd2);
        	case multiply:
        		return opnd1.multiply(opnd2);
        	case divide:
        		// Division keeps 32 fraction digits truncated toward zero, matching newBD, and
        		// throws ArithmeticException for a zero divisor; pushExpr and doActionDivideBy
        		// show that exception's message.
        		return opnd1.divide(opnd2, 32, BigDecimal.ROUND_DOWN);
        	default:
        		return null;
        	}
        }
    }
}

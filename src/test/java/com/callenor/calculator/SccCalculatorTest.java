/*
 * Checks the calculator widget by clicking its buttons. Each call of press builds a fresh
 * calculator on the event thread, maps each character of a key string to a button caption, clicks
 * the first button with that caption and returns the display text. The tests cover operator order,
 * clearing, decimal entry, square roots of large whole numbers, exponent display and keys pressed
 * after a division by zero.
 */
package com.callenor.calculator;

import static com.callenor.TestSupport.find;
import static com.callenor.TestSupport.onEdt;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import javax.swing.AbstractButton;

import org.junit.Test;

public class SccCalculatorTest {

	/**
	 * Presses the calculator's buttons, one character each, and returns the display.
	 */
	private static String press(final String keys) throws Exception {
		return onEdt(new Callable<String>() {
			public String call() {
				SccCalculator calc = new SccCalculator();
				for (final char key : keys.toCharArray()) {
					// Letters stand for keys whose caption is not a plain character: r the root
					// key, - minus, E the CE key, / divide, s the sign key, M memory add; any
					// other character is its own caption.
					String text = key == 'r' ? "\u221A\u00AF" : key == '-' ? "\u2212" : key == 'E' ? "CE"
							: key == '/' ? "\u2215" : key == 's' ? "\u00B1" : key == 'M' ? "M+" : String.valueOf(key);
					find(calc, AbstractButton.class, b -> text.equals(b.getText())).doClick();
				}
				return calc.output.getText();
			}
		});
	}

	@Test
	public void computesWhatIsTyped() throws Exception {
		// 30 shows that operators apply in the order typed: (12 + 3) * 2, not 12 + 6.
		assertEquals("30", press("12+3*2="));
		assertEquals("-8", press("2-10="));
		// CE clears the number being typed, C everything
		assertEquals("15", press("12+5E3="));
		assertEquals("3", press("12+5C3="));
	}

	@Test
	public void dotStartsNewNumberAtZero() throws Exception {
		assertEquals("2.5", press("2+.5="));
		assertEquals("0.5", press("7C.5"));
		assertEquals("0.5", press("8=.5"));
	}

	@Test
	public void rootOfWholeNumberBeyondIntRange() throws Exception {
		// 10000000000 is beyond int range and still gives the whole root 100000, while the root of
		// 1E20 shows as 1.0E10.
		assertEquals("100000", press("10000000000r"));
		assertEquals("3", press("9r"));
		assertEquals("1.0E10", press("100000000000000000000r"));
	}

	@Test
	public void largeResultsTakeExponentForm() throws Exception {
		assertEquals("1E+30", press("1000000000000000*1000000000000000="));
		assertEquals("1.2E+40", press("1200000000000000000000*10000000000000000000="));
	}

	@Test
	public void signAndMemoryAfterErrorClear() throws Exception {
		assertEquals("0", press("5/0=s"));
		assertEquals("0", press("5/0=M"));
	}
}

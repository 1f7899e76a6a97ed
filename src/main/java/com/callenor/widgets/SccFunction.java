package com.callenor.widgets;

/**
 * A very simple callback that is called from a main application.
 */
public interface SccFunction {
	/**
	 * Takes no arguments and returns nothing; it cannot report results or failure.
	 */
	public void execute();
}

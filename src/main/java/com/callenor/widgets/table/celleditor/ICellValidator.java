package com.callenor.widgets.table.celleditor;

/**
 * Checks an edited cell value before it is committed.
 */
public interface ICellValidator {
	/**
	 * Checks the value; isValid and getMessage then tell the result.
	 */
	void validate(Object value);

	boolean isValid();

	/**
	 * @return why the last value checked is not valid
	 */
	String getMessage();

	/**
	 * @return true when an invalid value must never be committed
	 */
	boolean isCritical();
}

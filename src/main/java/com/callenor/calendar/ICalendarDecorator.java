/*
 * Callback that lets callers style each day label using its date.
 */
package com.callenor.calendar;

import java.util.Date;

import javax.swing.JLabel;

public interface ICalendarDecorator {
	void decorate(JLabel label, Date day);
}

/*
 * Holds one chart data point: a numeric value, its label text and an optional date, which stays
 * null when the two-argument constructor is used.
 */
package com.callenor.widgets.charts;

import java.util.Date;

public class ChartValue {

	private final String text_;
	private final double value_;
	private Date date_;
	
	public ChartValue(double value, String txt)
	{
		value_= value;
		text_ = txt;
	}

	public ChartValue(double value, String txt, Date date)
	{
		value_= value;
		text_ = txt;
		date_ =	date;
	}
	
	public double getValue() {
		return value_;
	}
	
	public String getText() {
		return text_;
	}

	@Override
	public String toString() {
		return String.format("%.2f",value_) + " ~ " + text_;
	}

	public Date getDate() {
		return date_;
	}
	
}

/*
 * Text field that observes a date picker and, on each update, shows the picked date as formatted
 * by that picker.
 */
package com.callenor.widgets;

import com.callenor.calendar.datepicker.DatePicker;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JTextField;

class ObservingTextField
extends JTextField 
implements Observer
{
  /** Serial version UID */ 
  private static final long serialVersionUID = -9121215994812342536L;

  public void update(Observable obj, Object arg)
  {
    // Any other observable or argument type throws ClassCastException here.
    DatePicker dp = (DatePicker)obj;
    Calendar cal = (Calendar)arg;

    System.out.println("picked=" + dp.formatDate(cal));
    
    setText(((DatePicker)obj).formatDate(cal));
  }
}

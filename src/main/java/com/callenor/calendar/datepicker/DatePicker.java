package com.callenor.calendar.datepicker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows a month in a small dialog beside an anchor. A day picked there is handed to the
 * observers as a Calendar; the arrows go to the previous and the next month.
 */
public class DatePicker extends Observable {
	private final Window owner_;
	private final Locale locale_;
	private final Calendar month_;
	private final JLabel monthLabel_ = new JLabel("", SwingConstants.CENTER);
	private final JPanel daysPanel_ = new JPanel(new GridLayout(0, 7));
	private JDialog dialog_;

	public DatePicker(Window owner, Observer observer, Locale locale) {
		owner_ = owner;
		locale_ = locale;
		month_ = Calendar.getInstance(locale);
		addObserver(observer);
	}

	public String formatDate(Calendar cal) {
		return DateFormat.getDateInstance(DateFormat.FULL, locale_).format(cal.getTime());
	}

	/**
	 * @param date the day whose month is shown first
	 */
	public void setSelectedDate(Date date) {
		month_.setTime(date);
	}

	/**
	 * Opens the month beside the anchor; it closes when a day is picked.
	 */
	public void start(Component anchor) {
		dialog_ = new JDialog(owner_);
		dialog_.setModal(true);
		JPanel header = new JPanel(new BorderLayout());
		header.add(createMoveButton("<", -1), BorderLayout.WEST);
		header.add(monthLabel_, BorderLayout.CENTER);
		header.add(createMoveButton(">", 1), BorderLayout.EAST);
		dialog_.getContentPane().add(header, BorderLayout.NORTH);
		dialog_.getContentPane().add(daysPanel_, BorderLayout.CENTER);
		showMonth();
		dialog_.pack();
		dialog_.setLocationRelativeTo(anchor);
		dialog_.setVisible(true);
	}

	private JButton createMoveButton(String text, final int months) {
		JButton button = new JButton(text);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				month_.add(Calendar.MONTH, months);
				showMonth();
			}
		});
		return button;
	}

	/**
	 * Fills the grid: a row of week day names, then the days placed under their week day.
	 */
	private void showMonth() {
		monthLabel_.setText(new SimpleDateFormat("MMMM yyyy", locale_).format(month_.getTime()));
		daysPanel_.removeAll();
		String[] weekDays = new DateFormatSymbols(locale_).getShortWeekdays();
		int firstDay = month_.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			daysPanel_.add(new JLabel(weekDays[(firstDay - 1 + i) % 7 + 1], SwingConstants.CENTER));
		}
		Calendar day = (Calendar) month_.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		int blanks = (day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
		for (int i = 0; i < blanks; i++) {
			daysPanel_.add(new JLabel());
		}
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= days; i++) {
			daysPanel_.add(createDayButton(i));
		}
		daysPanel_.revalidate();
		daysPanel_.repaint();
	}

	private JButton createDayButton(final int dayOfMonth) {
		JButton button = new JButton(String.valueOf(dayOfMonth));
		button.setMargin(new Insets(1, 1, 1, 1));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Calendar picked = (Calendar) month_.clone();
				picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				dialog_.dispose();
				setChanged();
				notifyObservers(picked);
			}
		});
		return button;
	}
}

/*
 * Shows a whole year as twelve month grids, four rows by three, with arrow buttons that step the
 * shown year back or forward. CalendarPanel builds the header and the twelve MonthPanel instances,
 * then pushes each year change through setYear down to every month, which clears and refills its 7
 * by 7 grid of labels. Background pictures come from a static array shared by all panels, loaded
 * when the class loads and replaceable per month through setPicture; setWithPictures applies or
 * removes them. An optional ICalendarDecorator is handed each filled day label with its date for
 * extra styling.
 */
package com.callenor.calendar;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.resources.SccAppResources;
import com.callenor.widgets.SccButton;
import com.callenor.widgets.SccColorsMap;
import com.callenor.widgets.SccPanel;
import com.callenor.widgets.SccUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CalendarPanel extends JPanel {
	private static final long serialVersionUID = -7443599346249942537L;
	/**
	 * Year currently shown; setYear changes it and keeps the label and the month panels in step
	 * with it.
	 */
	private int year;
	private boolean withPictures;
	/**
	 * Demo entry: shows the panel for a fixed year, with pictures and no decorator, in a modal
	 * dialog; setVisible blocks until the dialog closes, and then the process exits.
	 */
	public static void main(String[] args)
	{
		final CalendarPanel p = new CalendarPanel(2008, null, true);
		JDialog dlg = new JDialog();
		dlg.setTitle("Calendar");
		dlg.getContentPane().add(p);
		dlg.pack();
		dlg.setModal(true);
		SccUtil.centerWindow(dlg);
		p.requestFocusInWindow();
		dlg.setVisible(true);
		System.exit(0);
	}
	private final SccPanel centerPane;
	private final JLabel yearLabel;
	private final MonthPanel[] monthPanels;
	/**
	 * Indexed by zero-based month and shared by every CalendarPanel and MonthPanel; the static
	 * block below fills it before any instance exists.
	 */
	private static ImageIcon[] bg_images = new ImageIcon[12];
	static
	{
		// load background images
		bg_images[0] = SccPanel.getImgFromFile("com/callenor/calendar_/jan.png");
		bg_images[1] = SccPanel.getImgFromFile("com/callenor/calendar_/feb.png");
		bg_images[2] = SccPanel.getImgFromFile("com/callenor/calendar_/mar.png");
		bg_images[3] = SccPanel.getImgFromFile("com/callenor/calendar_/apr.png");
		bg_images[4] = SccPanel.getImgFromFile("com/callenor/calendar_/may.png");
		bg_images[5] = SccPanel.getImgFromFile("com/callenor/calendar_/jun.png");
		bg_images[6] = SccPanel.getImgFromFile("com/callenor/calendar_/jul.png");
		bg_images[7] = SccPanel.getImgFromFile("com/callenor/calendar_/aug.png");
		bg_images[8] = SccPanel.getImgFromFile("com/callenor/calendar_/sep.png");
		bg_images[9] = SccPanel.getImgFromFile("com/callenor/calendar_/oct.png");
		bg_images[10]= SccPanel.getImgFromFile("com/callenor/calendar_/nov.png");
		bg_images[11]= SccPanel.getImgFromFile("com/callenor/calendar_/dec.png");
	}

	/**
	 * Replaces one month's shared picture; any exception from the index or the load is caught and
	 * only printed. Panels keep their old image until setWithPictures(true) runs or a new
	 * MonthPanel is built.
	 */
	public static void setPicture(int month_zero_base, String pic_url)	{
		try {
			bg_images[month_zero_base] = SccPanel.getImgFromFile(pic_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the header row, then the grid of months, then applies the picture setting; the months
	 * receive start_year directly rather than reading the year field.
	 */
	public CalendarPanel(int start_year, ICalendarDecorator decorator, boolean withPictures) {
		super(new BorderLayout());
		this.withPictures = withPictures;
		//1. Top panel
		SccPanel topPane = new SccPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(6,6,6,6);
		// Both buttons change the year by one through setYear, so the label and all twelve months
		// are redrawn together.
		SccButton leftButton = new SccButton(SccAppResources.getIcon("LEFT_ICON"));
		leftButton.addActionListener(new ActionListener()	{
			public void actionPerformed(ActionEvent e) {
				setYear(getYear()-1);
				System.gc();
			}
		});
		topPane.add(leftButton,constraints);
		// The label sits in column 1 with a large weight, so it takes the extra width while the
		// buttons keep their size.
		constraints.gridx=1;
		constraints.weightx=100;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		yearLabel = new JLabel();
		yearLabel.setText(start_year+"");
		yearLabel.setHorizontalAlignment(SwingConstants.CENTER);
		Font f = yearLabel.getFont();
		// The font grows to 1.5 times its size, e.g. 12 pt becomes 18 pt, and turns bold.
		f = f.deriveFont(f.getSize()*1.5f).deriveFont(Font.BOLD);
		yearLabel.setFont(f);
		topPane.add(yearLabel, constraints);
		constraints.gridx=2;
		constraints.weightx=1;
		constraints.fill = GridBagConstraints.NONE;
		SccButton rightButton = new SccButton(SccAppResources.getIcon("RIGHT_ICON"));
		rightButton.addActionListener(new ActionListener()	{
			public void actionPerformed(ActionEvent e) {
				setYear(getYear()+1);
				System.gc();
			}
		});
		topPane.add(rightButton,constraints);
		add(topPane, BorderLayout.NORTH);

		// Four rows of three: months are added January first, so they read left to right, top to
		// bottom.
		centerPane = new SccPanel(new GridLayout(4,3));
		centerPane.setBorder(BorderFactory.createEtchedBorder());
		add(centerPane, BorderLayout.CENTER);
		year = start_year;

		// Array order matches both the grid order and the bg_images index, which setWithPictures
		// relies on.
		monthPanels = new MonthPanel[12];
		MonthPanel temp = new MonthPanel(0, start_year, withPictures, decorator, false);
		centerPane.add(temp);
		monthPanels[0] = temp;
		temp = new MonthPanel(1, start_year, withPictures, decorator, false);
		centerPane.add(temp);
		monthPanels[1] = temp;
		temp = new MonthPanel(2, start_year, withPictures, decorator, false);
		centerPane.add(temp);
		monthPanels[2] = temp;
		temp = new MonthPanel(3, start_year, withPictures, decorator, false);
		centerPane.add(temp);
		monthPanels[3] = temp;
		temp = new MonthPanel(4, start_year, withPictures, decorator, false);
		centerPane.add(temp);
		monthPanels[4] = temp;
		temp = new MonthPanel(5, start_year, withPictures, decorator, false);
		centerPane.add(temp);
		monthPanels[5] = temp;
		temp = new MonthPanel(6, start_year, withPictures, decorator, false);
		centerPane.add(temp);
		monthPanels[6] = temp;
		temp = new MonthPanel(7, start_year, withPictures, decorator, false);
		centerPane.add(temp);
		monthPanels[7] = temp;
		temp = new MonthPanel(8, start_year, withPictures, decorator, false);
		centerPane.add(temp);
		monthPanels[8] = temp;
		temp = new MonthPanel(9, start_year, withPictures, decorator, false);
		centerPane.add(temp);
		monthPanels[9] = temp;
		temp = new MonthPanel(10, start_year, withPictures, decorator, false);
		centerPane.add(temp);
		monthPanels[10] = temp;
		temp = new MonthPanel(11, start_year, withPictures, decorator, false);
		centerPane.add(temp);
		monthPanels[11] = temp;

		// Runs after the MonthPanels may already have set their own image, so the final picture
		// state comes from this one path.
		setWithPictures(withPictures);
	}

	public int getYear() {
		return year;
	}

	/**
	 * Walks all twelve panels backwards, giving each its same-index picture or clearing it with
	 * null.
	 */
	public void setWithPictures(boolean withPictures) {
		this.withPictures = withPictures;
		if(this.withPictures)
		{
			int i = monthPanels.length;
			while(--i >= 0)	monthPanels[i].setImage(bg_images[i]);
		} else
		{
			int i = monthPanels.length;
			while(--i >= 0)	monthPanels[i].setImage(null);
		}
	}

	/**
	 * Each MonthPanel recomputes its own grid from the new year.
	 */
	public void setYear(int year) {
		this.year = year;
		yearLabel.setText(year+"");
		int i = monthPanels.length;
		while(--i >= 0)	monthPanels[i].setYear(year);
	}

	/**
	 * One month as a 7 by 7 label grid: row 0 holds day names and rows 1 to 6 hold day numbers,
	 * enough for a month spanning six weeks.
	 */
	public static class MonthPanel extends SccPanel {
		private static final long serialVersionUID = -3066186542431093577L;
		private final int month ;
		private final ICalendarDecorator decorator;
		
		/**
		 * Sunday-first day names; its length 7 also serves in setYear as the index of the first
		 * day-number cell.
		 */
		String[] en_days = {ActionsHelper.getString("short_Sunday"),ActionsHelper.getString("short_Monday"),ActionsHelper.getString("short_Tuesday"),ActionsHelper.getString("short_Wednesday"),ActionsHelper.getString("short_Thursday"),ActionsHelper.getString("short_Friday"),ActionsHelper.getString("short_Saturday")};
		/**
		 * Monday-first order, used when the calendar's first weekday is not Sunday.
		 */
		String[] fr_days = {ActionsHelper.getString("short_Monday"),ActionsHelper.getString("short_Tuesday"),ActionsHelper.getString("short_Wednesday"),ActionsHelper.getString("short_Thursday"),ActionsHelper.getString("short_Friday"),ActionsHelper.getString("short_Saturday"),ActionsHelper.getString("short_Sunday")};
		String[] months = {ActionsHelper.getString("January"), ActionsHelper.getString("February"), ActionsHelper.getString("March"), ActionsHelper.getString("April"), ActionsHelper.getString("May"), ActionsHelper.getString("June"), ActionsHelper.getString("July"), ActionsHelper.getString("August"), ActionsHelper.getString("September"), ActionsHelper.getString("October"), ActionsHelper.getString("November"), ActionsHelper.getString("December")};
		
		public MonthPanel(int month_0_based, int year, boolean with_pics, ICalendarDecorator decorator, boolean show_year_on_title)
		{
			super(new GridLayout(7,7));
			this.month = month_0_based;
			this.decorator = decorator;
			if(with_pics) {
				setImage(bg_images[month]);
				setImagePosition((short) SwingConstants.SOUTH_WEST);
			}
			Date today = new Date();
			String month_str = months[month_0_based];
			String title = month_str+ (show_year_on_title ? " "+year : "");
			// Date.getMonth is zero-based like month_0_based, so the current month, in any shown
			// year, gets the plain titled border and the others a gray line.
			if(month_0_based==today.getMonth())
				setBorder(BorderFactory.createTitledBorder(title));
			else
				setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray), title));
			// Calendar.SUNDAY is 1, so this picks the Sunday-first header from the default
			// locale's first weekday.
			if(new GregorianCalendar(year, month_0_based, 1).getFirstDayOfWeek()==1)
				for(int i=0;i<7*7;i++)
				{
					JLabel lbl_temp;
					if(i<en_days.length)
					{
						lbl_temp = new JLabel(en_days[i]);
						Font f = lbl_temp.getFont();
						lbl_temp.setFont(f.deriveFont(Font.BOLD));
						add(lbl_temp);
						// Columns 0 and 6 are Sunday and Saturday in this layout.
						if(i%7==0 || i%7==6)
							lbl_temp.setForeground(SccColorsMap.darker(Color.red, 15));
					}
					else
						lbl_temp = new JLabel();
					lbl_temp.setHorizontalAlignment(SwingConstants.CENTER);
					add(lbl_temp);
				}
			else
				for(int i=0;i<7*7;i++)
				{
					JLabel lbl_temp;
					if(i<fr_days.length)
					{
						lbl_temp = new JLabel(fr_days[i]);
						Font f = lbl_temp.getFont();
						lbl_temp.setFont(f.deriveFont(Font.BOLD));
						add(lbl_temp);
						// In Monday-first order, columns 5 and 6 are Saturday and Sunday.
						if(i%7==5 || i%7==6)
							lbl_temp.setForeground(SccColorsMap.darker(Color.red, 15));
					}
					else
					{
						lbl_temp = new JLabel();
						lbl_temp.setHorizontalAlignment(SwingConstants.CENTER);
					}
				  add(lbl_temp);
				}
			setYear(year);
		}

		/**
		 * Clears every day cell, then writes 1, 2, 3 and on from the column of the month's first
		 * weekday, marking today and weekends and passing each label to the decorator.
		 */
		public void setYear(int year) {
			int today_date = 0;
			Date today = new Date();
			// today_date stays 0 unless this panel shows the current month and year; day numbers
			// start at 1, so 0 never marks a cell. Date.getYear counts from 1900, hence the
			// addition.
			if(month==today.getMonth() && year==today.getYear()+1900) today_date = today.getDate();
			GregorianCalendar cal = new GregorianCalendar(year, month, 1);
			boolean week_starts_sunday = cal.getFirstDayOfWeek()==1;
			// 1 for Sunday through 7 for Saturday; getColumn turns it into a grid column.
			int _day = cal.get(Calendar.DAY_OF_WEEK);
			int offset = en_days.length; //7 day-name labels before the day numbers
			//first clear all days number
			int idx = offset;
			// Resets text, opacity, tooltip and border of cells 7 to 48, so marks from the
			// previous year do not remain.
			while(idx<7*7)
			{
				JLabel lbl = (JLabel)getComponent(idx);
				if(lbl.getText().length()>0)
					lbl.setText("");
				if(lbl.isOpaque())lbl.setOpaque(false);
				if(lbl.getToolTipText()!=null)lbl.setToolTipText(null);
				if(lbl.getBorder()!=BorderFactory.createEmptyBorder())
					lbl.setBorder(BorderFactory.createEmptyBorder());
				idx++;
			}
			// fill day numbers until date parsing or the grid runs out
			if(week_starts_sunday)
			{
				// Example: a month starting on a Wednesday (4) begins at index 7 + 3 = 10, row 1,
				// column 3.
				idx=offset+getColumn(_day,true);
				int date_ = 1;
				String day_part = " 07:00:00";
				try{
					// The loop has no exit of its own; it ends only when an exception reaches the
					// empty catch below.
					while(true){
						// Builds a yyyy-MM-dd text with two-digit month and day, e.g. year 2008,
						// month index 1, day 5 gives 2008-02-05 07:00:00; the parsed date goes to
						// the decorator.
						Date current = MTSccUtil.getDateFromString(year+"-"+MTSccUtil.get2Digits(month+1)+"-"+MTSccUtil.get2Digits(date_)+day_part);
						JLabel lbl = (JLabel)getComponent(idx);
						lbl.setText(""+date_);
						if(date_==today_date) {
							lbl.setBackground(SccColorsMap.brighter(Color.blue, 50));
							lbl.setOpaque(true);
							lbl.setToolTipText(ActionsHelper.getString("_Today:_")+MTSccUtil.formatDate(new Date(), Locale.getDefault()));
						}
						// Offset 7 is a multiple of 7, so idx%7 equals the column: 0 is Sunday, 6
						// is Saturday.
						if(idx%7==0 || idx%7==6) {
							lbl.setForeground(SccColorsMap.darker(Color.red, 15));
						}
						decorate(lbl, current);
						idx++;
						date_++;
					}
				}catch(Exception e){}
			}
			else
			{
				// Same fill with Monday-first columns; a Wednesday start gives 7 + 2 = 9.
				idx=offset+getColumn(_day,false);
				int date_ = 1;
				String day_part = " 07:00:00";
				try{
					while(true){
						Date current = MTSccUtil.getDateFromString(year+"-"+MTSccUtil.get2Digits(month+1)+"-"+MTSccUtil.get2Digits(date_)+day_part);
						JLabel lbl = (JLabel)getComponent(idx);
						lbl.setText(""+date_);
						if(date_==today_date) {
							lbl.setBackground(SccColorsMap.brighter(Color.blue, 50));
							lbl.setOpaque(true);
							lbl.setToolTipText(ActionsHelper.getString("_Today:_")+MTSccUtil.formatDate(new Date(), Locale.getDefault()));
						}
						if(idx%7==5 || idx%7==6) {
							lbl.setForeground(SccColorsMap.darker(Color.red, 15));
						}
						decorate(lbl, current);
						idx++;
						date_++;
					}
				}catch(Exception e){}
			}
		}

		/**
		 * Does nothing when the panel was built without a decorator.
		 */
		private void decorate(JLabel lbl, Date day)	{
			if(decorator!=null)
			{
				decorator.decorate(lbl, day);
			}
		}

		/**
		 * Maps Calendar.DAY_OF_WEEK (1 Sunday to 7 Saturday) to a column for the chosen week
		 * start; any other value gives -1.
		 */
		int getColumn(int dayOfWeek, boolean week_start_sunday)
		{
			if(week_start_sunday)
			{
				// sunday is 0 ..., saturday is 6;
				switch (dayOfWeek) {
				case 1:return 0;
				case 2:return 1;
				case 3:return 2;
				case 4:return 3;
				case 5:return 4;
				case 6:return 5;
				case 7:return 6;
				default:break;}
			}
			else //week starts with monday
			{
				// monday is 0 ..., sunday is 6;
				switch (dayOfWeek) {
				// Sunday moves to the last column when the week starts on Monday.
				case 1:return 6;
				case 2:return 0;
				case 3:return 1;
				case 4:return 2;
				case 5:return 3;
				case 6:return 4;
				case 7:return 5;
				default:break;}
			}
			return -1;
		}
	}
}

package com.callenor.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * A status bar: a message on the left and the date, time and memory use on the right. While the
 * bar is shown, a timer refreshes the right-hand labels every second; each of them can be
 * switched off.
 */
public class StatusBar extends JPanel {
	private static final long serialVersionUID = 2713624396547305431L;

	private final JLabel msgLabel_ = new JLabel(" ");
	private final JLabel dateLabel_ = new JLabel();
	private final JLabel timeLabel_ = new JLabel();
	private final JLabel memoryLabel_ = new JLabel();
	private final Color msgColor_;
	private final Timer timer_;
	private String text_ = "";

	public StatusBar() {
		super(new BorderLayout());
		msgColor_ = msgLabel_.getForeground();
		msgLabel_.setBorder(BorderFactory.createLoweredBevelBorder());
		add(msgLabel_, BorderLayout.CENTER);

		JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		for (JLabel label : new JLabel[] { dateLabel_, timeLabel_, memoryLabel_ }) {
			label.setBorder(BorderFactory.createLoweredBevelBorder());
			infoPanel.add(label);
		}
		add(infoPanel, BorderLayout.EAST);

		timer_ = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshInfo();
			}
		});
		refreshInfo();
	}

	public String getText() {
		return text_;
	}

	/**
	 * @param text the message; null clears it
	 * @param isError true shows the message in red
	 */
	public void setText(String text, boolean isError) {
		text_ = text == null ? "" : text;
		// a blank keeps the label's height when there is no message
		msgLabel_.setText(text_.length() == 0 ? " " : text_);
		msgLabel_.setForeground(isError ? Color.red : msgColor_);
	}

	public void setMsgLabelBorder(Border border) {
		msgLabel_.setBorder(border);
	}

	public void setMsgLabelIcon(Icon icon) {
		msgLabel_.setIcon(icon);
	}

	public void setDisableDateLabel(boolean disable) {
		dateLabel_.setVisible(!disable);
	}

	public void setDisableTimeLabel(boolean disable) {
		timeLabel_.setVisible(!disable);
	}

	public void setDisableMemoryLabel(boolean disable) {
		memoryLabel_.setVisible(!disable);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		timer_.start();
	}

	@Override
	public void removeNotify() {
		timer_.stop();
		super.removeNotify();
	}

	private void refreshInfo() {
		dateLabel_.setText(" " + SccUtil.getCurrentDateLongText() + " ");
		timeLabel_.setText(" " + SccUtil.getCurrentTimeLongText() + " ");
		memoryLabel_.setText(" " + SccUtil.getMemorySizes() + " ");
	}
}

/*
 * Runs a modal dialog that creates, edits or duplicates an activity and, on OK, yields one or more
 * activity models. The constructor works on a clone of the given model, or on a new one, and
 * builds the form from it. It then blocks in setVisible(true) until OK or cancel hides the dialog,
 * so callers read getObj and getObjects after the constructor returns. OK copies the form into the
 * working model and, when repeats are requested, appends dated clones to the result list, while
 * cancel nulls both results. The date field is filled either directly or by a DatePicker that
 * notifies it as an Observer.
 */
package com.callenor.mt.gui.panels;

import com.callenor.calendar.datepicker.DatePicker;
import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.mt.gui.graph.model.GraphObjectModel;
import com.callenor.widgets.SccButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This panel contains the views for managing an activity.
 */
public class ActivityEditor extends JDialog implements ActionListener {
	private static final long serialVersionUID = 923814467629207711L;
	// result
	private List<GraphObjectModel> objects_;
	/**
	 * Working model edited by the form. After OK with repeats it refers to the last generated
	 * instance, not the first. objects_ holds the edited model first and any repeats after it.
	 * Cancel sets both to null.
	 */
	private GraphObjectModel obj_;
	/**
	 * True only when no model was passed in. It adds the Start_ date label and the repeat rows to
	 * the form, so a duplicate counts as an edit here.
	 */
	private final boolean newActivity_;

	// UI
	private JTextField sumField_;
	private ObservingTextField dateField_;
	private SccButton dateBrowser_;
	private JRadioButton addIncomeRadio_;
	private JRadioButton addExpenseRadio_;
	private JTextField descrField_;
	/**
	 * The repeat controls stay disabled until multipleInstances_ is checked. The index of
	 * instancePeriod_ follows the order of Periods.
	 */
	private JCheckBox multipleInstances_;
	private JTextField instancesNumber_;
	private JComboBox instancePeriod_;
	private JComboBox category_;
	
	private final GraphManager mgr_;
	
	/**
	 * The varargs flag only changes the title: a true first element gives the Duplicate title
	 * whatever obj is. Without obj the form starts from new GraphObjectModel(Boolean.TRUE, mgr_).
	 */
	public ActivityEditor(Frame parent, GraphManager mgr, GraphObjectModel obj, boolean... duplicate) {
		super(parent, (duplicate.length > 0 && duplicate[0] ? ActionsHelper.getString("Duplicate") : obj != null ? ActionsHelper.getString("Edit") : ActionsHelper.getString("New")) + " " + ActionsHelper.getString("activity"), true);
		mgr_ = mgr;
		newActivity_ = obj == null;
		objects_ = new ArrayList<GraphObjectModel>();
		obj_ = newActivity_ ? new GraphObjectModel(Boolean.TRUE, mgr_) : (GraphObjectModel)obj.clone();
		initUI();

		pack();
		setLocationRelativeTo(parent);
		// escape listener
		registerEscapeListener(this);
		
		// For a modal dialog this call blocks until OK or cancel hides it, so the constructor
		// returns only after the user is done.
		setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// These commands must match the ones passed to ActionsHelper.createButton in initUI.
		if ("button.ok".equals(cmd)) {
			handleClickedOnOkButton();
		} else if ("button.cancel".equals(cmd)) {
			handleClickedOnCancel();
		}
	}
	
	public void clearUp() {
		// The null check is needed because cancel leaves objects_ null.
		if (objects_ != null) {
			objects_.clear();
		}
		obj_ = null;
	}

	public GraphObjectModel getObj() {return obj_;}
	public List<GraphObjectModel> getObjects() {return objects_;}

	private void handleClickedOnCancel() {
		obj_ = null;
		objects_ = null;					
		setVisible(false);
	}
	
	/**
	 * On a bad sum, date or count of instances the dialog stays open and objects_ is unchanged.
	 * Description and type already written to obj_ are kept.
	 */
	private void handleClickedOnOkButton() {
		obj_.setDescription(descrField_.getText().trim());
		obj_.setType((Category)category_.getSelectedItem());

		// sum
		String text = sumField_.getText().trim();
		try {
			// The text is parsed with the manager's locale. Any exception shows Wrong_sum and
			// keeps the dialog open.
			obj_.setSum(MTSccUtil.parse2Double(text, mgr_.getLocale()));
		} catch (Exception ex) {
			MTSccUtil.showError(ActivityEditor.this, ActionsHelper.getString("Wrong_sum"), ex.getMessage());
			return;
		}
		// add
		obj_.setAdded(addIncomeRadio_.isSelected());

		// date
		try	{
			// getValue already carries the time 07:00:00 set by ObservingTextField.setValue.
			obj_.setDate(dateField_.getValue());
		} catch (Exception ex){
			MTSccUtil.showError(ActivityEditor.this, ActionsHelper.getString("Wrong_date"), ex.getMessage());
			return;
		}
		
		// count of instances
		int count = 1;
		try	{
			// The field is read only when repeats are checked. An empty field throws
			// NumberFormatException and reports Wrong_Input. A count of zero or less passes and
			// yields just the one object, because the loop below then does not run.
			if (multipleInstances_.isSelected()) count = Integer.parseInt(instancesNumber_.getText().trim());
		} catch (Exception ex){
			MTSccUtil.showError(ActivityEditor.this, ActionsHelper.getString("Wrong_Input"), ex.getMessage());
			return;
		}
					
		// The first object is added only after every check has passed, so a failed OK leaves the
		// list unchanged.
		objects_.add(obj_);
		
		// handle multiple instances
		if (multipleInstances_.isSelected()) {
			// Every instance gets the same key, built from description, add or sub, sum, the
			// period's enum name and the raw count text plus the localized _times text, e.g.
			// Rent~sub~500.0~monthly~3 followed by that text.
			obj_.setInstanceKey(obj_.getDescription() + "~" + (obj_.getAdded() ? "add" : "sub") + "~" + obj_.getSum() + "~" + Periods.values()[instancePeriod_.getSelectedIndex()].name() + "~" + instancesNumber_.getText() + ActionsHelper.getString("_times"));
			// Each pass starts from obj_'s date, and obj_ is then replaced by its clone, so each
			// instance is offset from the previous one. A count of 3 gives two extra passes.
			// Monthly from 31 January gives 28 or 29 February, because Calendar.add keeps the day
			// within the month, and then 28 March.
			for (int i = 1; i < count; i++) {
				Calendar cin = Calendar.getInstance();
				cin.setLenient(false);
				// The calendar is rebuilt from the deprecated Date getters (getYear counts from
				// 1900) at 07:00, which matches what the date field stores.
				cin.set(1900 + obj_.getDate().getYear(), obj_.getDate().getMonth(), obj_.getDate().getDate(), 7, 0, 0);
				
				obj_ = (GraphObjectModel)obj_.clone();
				
				// Indexes 0 to 4 follow the Periods order used to fill instancePeriod_. Any other
				// index adds nothing.
				switch (instancePeriod_.getSelectedIndex()) {
				case 0:
					// daily
					cin.add(Calendar.DAY_OF_MONTH, 1);
					obj_.setDate(cin.getTime());
					objects_.add(obj_);
					break;
				case 1:
					// weekly
					cin.add(Calendar.DAY_OF_MONTH, 7);
					obj_.setDate(cin.getTime());
					objects_.add(obj_);
					break;
				case 2:
					// bi-weekly
					cin.add(Calendar.DAY_OF_MONTH, 14);
					obj_.setDate(cin.getTime());
					objects_.add(obj_);
					break;
				case 3:
					// monthly
					cin.add(Calendar.MONTH, 1);
					obj_.setDate(cin.getTime());
					objects_.add(obj_);
					break;
				case 4:
					// yearly
					cin.add(Calendar.YEAR, 1);
					obj_.setDate(cin.getTime());
					objects_.add(obj_);
					break;
				}
			}
		}
		
		// Hidden only after success, which releases the blocked constructor.
		setVisible(false);
	}
	
	private void initUI() {

		// The title-bar close does nothing. The dialog closes only through OK, Cancel or the
		// Escape listeners.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		// This income list is replaced at once by populateCategory below.
		category_ = new JComboBox(Category.getIncomes().toArray());
				
		addIncomeRadio_ = new JRadioButton(ActionsHelper.getString("Income"));
		addIncomeRadio_.setToolTipText(ActionsHelper.getString("Type_of_action_ADD"));
		// Only the radio that becomes selected repopulates. Repopulating drops the current category
		// selection.
		addIncomeRadio_.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				if (addIncomeRadio_.isSelected()) {
					// populate the category
					populateCategory(false);
				}
			}
		});

		addExpenseRadio_ = new JRadioButton(ActionsHelper.getString("Expense"));
		addExpenseRadio_.setToolTipText(ActionsHelper.getString("Type_of_action_SUB"));
		addExpenseRadio_.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				if (addExpenseRadio_.isSelected()) {
					// populate the category
					populateCategory(true);
				}
			}
		});
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(addIncomeRadio_);
		bg.add(addExpenseRadio_);
		
		// escape listeners
		registerEscapeListener(addIncomeRadio_);
		registerEscapeListener(addExpenseRadio_);
		
		sumField_ = new JTextField(25);
		sumField_.setText(MTSccUtil.getDoubleString(obj_.getSum(), mgr_.getLocale()));
		sumField_.setToolTipText(ActionsHelper.getString("Sum_of_the_activity_(integer_or_float)"));
		registerEscapeListener(sumField_);
		
		// The DatePicker's update call ends here. setValue then rewrites the text in FULL format
		// and sets the time to 07:00.
		dateField_ = new ObservingTextField(MainFrame.THIS.getGuiLocale()) {
			private static final long serialVersionUID = -445219782665825822L;

			@Override
			public void updateNotification(DatePicker datePicker, Calendar cal) {
				dateField_.setValue(cal.getTime());
			}
		};
		dateField_.setColumns(22);
		dateField_.setToolTipText(ActionsHelper.getString("transaction_date"));
		// A new model without a date starts at today.
		dateField_.setValue(obj_.getDate() == null ? new Date() : obj_.getDate());
		registerEscapeListener(dateField_);
		
		// The anonymous listener needs this alias, because inside it this is the listener and not
		// the dialog.
		final ActivityEditor THIS = this;
		dateBrowser_ = new SccButton("...");
		dateBrowser_.setToolTipText(ActionsHelper.getString("date_edit_button"));
		dateBrowser_.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DatePicker dp = new DatePicker(THIS, dateField_, MainFrame.THIS.getGuiLocale());
				dp.setSelectedDate(dateField_.getValue());
				dp.start(dateBrowser_);
			}
		});
		Dimension size = dateBrowser_.getPreferredSize();
		// Gives the browse button the field's height as both height and width, so it is square.
		size.height = dateField_.getPreferredSize().height;
		size.width = size.height;
		dateBrowser_.setPreferredSize(size);
		registerEscapeListener(dateBrowser_);
		
		descrField_ = new JTextField(25);
		descrField_.setText(obj_.getDescription());
		descrField_.setToolTipText(ActionsHelper.getString("Description_of_the_activity"));
		registerEscapeListener(descrField_);
		
		category_.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 3435442632363319842L;
			
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				setText(((Category)value).getDescription());
				setIcon(((Category)value).getIcon());
				return this;
			}
		});
		category_.setToolTipText(ActionsHelper.getString("Category_for_this_activity"));
		// Categories are loaded for the model's type first. Selecting a radio below can reload the
		// other list, so the saved type is selected again only after that, since each reload drops
		// the selection.
		populateCategory(obj_.getType().isExpense());
		// select defaults
		if (obj_.getAdded() == null || !obj_.getAdded()) {
			addExpenseRadio_.setSelected(true);
		} else {
			addIncomeRadio_.setSelected(true);
		}
		category_.setSelectedItem(obj_.getType());
		registerEscapeListener(category_);
		
		instancesNumber_ = new JTextField(25);
		instancesNumber_.setEnabled(false);
		instancesNumber_.setText("1");
		instancesNumber_.setToolTipText(ActionsHelper.getString("Number_of_instances"));
		instancesNumber_.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				// Typed characters other than 0 to 9 are consumed, so typing inserts only digits.
				// An empty field still fails parseInt on OK.
				boolean isNumeric = ('0' <= ke.getKeyChar() && ke.getKeyChar() <= '9'); 
				
				if (!((ke.getKeyCode()==KeyEvent.VK_DELETE) ||
					(ke.getKeyCode()==KeyEvent.VK_BACK_SPACE) || 
					isNumeric)) {
					ke.consume();
				}
			}
		});
		registerEscapeListener(instancesNumber_);
		
		instancePeriod_ = new JComboBox();
		instancePeriod_.setEnabled(false);
		instancePeriod_.setToolTipText(ActionsHelper.getString("Period_of_activity_instances"));
		// Labels are localized by enum name, and this order fixes the indexes that the OK handler
		// switches on.
		for (Periods period : Periods.values()) {
			instancePeriod_.addItem(ActionsHelper.getString(period.name()));
		}
		registerEscapeListener(instancePeriod_);
		
		multipleInstances_ = new JCheckBox("Ongoing");
		multipleInstances_.setText(ActionsHelper.getString("Multiple_instances"));
		multipleInstances_.setHorizontalTextPosition(SwingConstants.RIGHT);
		multipleInstances_.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				// The count field follows the period box, so both are enabled or disabled
				// together.
				instancePeriod_.setEnabled(multipleInstances_.isSelected());
				instancesNumber_.setEnabled(instancePeriod_.isEnabled());
			}
		});
		registerEscapeListener(multipleInstances_);
		
		// construct UI
		JPanel main = (JPanel)getContentPane();
		main.setLayout(new BorderLayout());

		// section: form
		JPanel formPan = new JPanel(new GridBagLayout());
		formPan.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ""));
		// One GridBagConstraints is reused for every add. GridBagLayout copies it on add, so each
		// cell gets the fields as set just before its add.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 0.0;
		gc.insets = new Insets(0, 2, 4, 2);
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		// labels
		gc.gridy = 0;
		formPan.add(new JLabel(ActionsHelper.getString("Transaction") + ':'), gc);
		gc.gridy++;
		formPan.add(new JLabel(ActionsHelper.getString("Sum:_")), gc);
		gc.gridy++;
		formPan.add(new JLabel(((newActivity_ ? (ActionsHelper.getString("Start_")) : (""))) + ActionsHelper.getString("Date:_")), gc);
		gc.gridy++;
		formPan.add(new JLabel(ActionsHelper.getString("Description:_")), gc);
		gc.gridy++;
		formPan.add(new JLabel(ActionsHelper.getString("Category:_")), gc);
		// Rows 5 to 7 exist only for new activities. The checkbox sits in the label column of row
		// 5.
		if (newActivity_) {
			gc.gridy++;
			formPan.add(multipleInstances_, gc);
			gc.gridy++;
			formPan.add(new JLabel("    " + ActionsHelper.getString("Count:_")), gc);
			gc.gridy++;
			formPan.add(new JLabel("    " + ActionsHelper.getString("Every:_")), gc);
		}
		
		// input elements
		gc.gridx = 1;
		gc.weightx = 100.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridy = 0;
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT)) {
			private static final long serialVersionUID = -390611205450917446L;

			@Override
			public Insets getInsets() {
				return new Insets(0, 0, 0, 0);
			}
		};
		p.add(addIncomeRadio_); p.add(addExpenseRadio_);
		formPan.add(p, gc);

		gc.gridy++;
		formPan.add(sumField_, gc);
		
		// The date subpanel reuses gc with its own coordinates: field in column 0, button in
		// column 2, column 1 empty. gc is then reset to row 2, column 1 for the form.
		p = new JPanel(new GridBagLayout()) {
			private static final long serialVersionUID = 1331114572676936468L;

			@Override
			public Insets getInsets() {
				return new Insets(0, -4, 0, -2);
			}
		};
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 0;
		p.add(dateField_, gc);
		gc.gridx = 2;
		p.add(dateBrowser_, gc);
		gc.gridy = 2;
		gc.gridx = 1;
		gc.weightx = 100.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		formPan.add(p, gc);
		
		gc.gridy++;
		formPan.add(descrField_, gc);
		gc.gridy++;
		formPan.add(category_, gc);
		if (newActivity_) {
			gc.gridy++;
			// The second increment skips row 5, which holds only the checkbox, so count and period
			// align with their labels in rows 6 and 7.
			gc.gridy++;
			formPan.add(instancesNumber_, gc);
			gc.gridy++;
			formPan.add(instancePeriod_, gc);
		}

		// section: buttons
		JPanel btnPan = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = ActionsHelper.createButton("button.ok", this, null, true);
		JButton cancelButton = ActionsHelper.createButton("button.cancel", this, null, true);
		Dimension d1 = okButton.getPreferredSize(), d2 = cancelButton.getPreferredSize();
		// Both buttons get the wider of the two preferred widths.
		int w = Math.max(d1.width, d2.width);
		d1.width = w; d2.width = w;
		okButton.setPreferredSize(d1); cancelButton.setPreferredSize(d2);
		btnPan.add(okButton);
		btnPan.add(cancelButton);
		
		// final layout
		main.add(formPan, BorderLayout.CENTER);
		main.add(btnPan, BorderLayout.SOUTH);
	}
	
	/**
	 * Populate the category combo box element with expense or income categories.
	 * @param isExpense decides to populate expense or income categories
	 */
	private void populateCategory(boolean isExpense) {
		// Removing all items also clears the selection, so callers must select again afterwards.
		category_.removeAllItems();
		if (isExpense) {
			for (Category cat : Category.getExpenses()) {
				category_.addItem(cat);
			}
		} else {
			for (Category cat : Category.getIncomes()) {
				category_.addItem(cat);
			}
		}
	}
	
	/**
	 * Register the ESCAPE key listener to the given component.
	 * @param c the component that cancels the dialog on ESCAPE
	 */
	private void registerEscapeListener(final Component c) {
		// A key listener fires only on the focused component, which is why each form component is
		// registered separately.
		c.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					// While a combo box popup is open, Escape only closes the popup and does not
					// cancel.
					if (c instanceof JComboBox) {
						if (!((JComboBox)c).isPopupVisible()) {
							handleClickedOnCancel();
						}
					} else {
						handleClickedOnCancel();
					}
				}
			}
		});
	}
	
	/**
	 * A read-only text field that stores a Date and shows it formatted. It also acts as the
	 * Observer a DatePicker notifies, and passes each pick to updateNotification.
	 */
	abstract static class ObservingTextField extends JTextField implements Observer {
		private static final long serialVersionUID = -4801566274761479842L;

		private Date value_ = new Date();
		private final Locale locale_;
		
		public ObservingTextField(Locale locale) {
			locale_ = locale;
			setEditable(false);
		}
		
		public Date getValue() {return value_;}
		/**
		 * Sets the time of the passed Date itself to 07:00:00 through deprecated setters, then
		 * shows it in FULL format for the stored locale.
		 */
		public void setValue(Date d) {
			value_ = d;
			value_.setHours(7);
			value_.setMinutes(0);
			value_.setSeconds(0);
			setText(DateFormat.getDateInstance(DateFormat.FULL, locale_).format(value_));
		}
		@Override
		public void update(Observable obj, Object eventData) {
			DatePicker datePicker = (DatePicker) obj;
			Calendar cal = (Calendar) eventData;
			// The picker's own format is shown first. updateNotification may replace it, as the
			// dialog's subclass does through setValue.
			setText(datePicker.formatDate(cal));
			updateNotification(datePicker, cal);
		}
		
		public abstract void updateNotification(DatePicker datePicker, Calendar cal);
	}
	
	/**
	 * The declaration order is the index order of instancePeriod_ and of the switch in
	 * handleClickedOnOkButton.
	 */
	private enum Periods {
		daily, weekly, bi_weekly, monthly, yearly
	}
}

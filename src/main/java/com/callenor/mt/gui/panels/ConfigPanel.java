/*
 * Builds a modal configuration dialog holding an options form and a categories table, then applies
 * the user's choices once the dialog closes with "ok". CategoriesTableModel stores six values per
 * row but exposes four columns. The hidden Category object and type values decide editability,
 * rendering, validation and the status bar text. A blank row always stays at the end for entering
 * a new category, and editing it appends another. On "ok" the user-defined categories are rebuilt
 * from the rows, the language bundle is switched, open files are saved, the main frame UI is
 * rebuilt and reopened, and the config properties are written.
 */
package com.callenor.mt.gui.panels;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.resources.SccAppResources;
import com.callenor.widgets.Config;
import com.callenor.widgets.SccContainerDialog;
import com.callenor.widgets.SccPanel;
import com.callenor.widgets.SccUtil;
import com.callenor.widgets.StatusBar;
import com.callenor.widgets.layout.SpringUtilities;
import com.callenor.widgets.table.SccTable;
import com.callenor.widgets.table.SccTableModel;
import com.callenor.widgets.table.celleditor.FileTableCellEditor;
import com.callenor.widgets.table.celleditor.ICellValidator;
import com.callenor.widgets.table.celleditor.ValidatorCellEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ConfigPanel extends SccPanel {

	private static final long serialVersionUID = -7586110092435659536L;

	/**
	 * The name is passed through SccUtil.trimFunnyChars and wrapped in underscores, so a name the
	 * trim leaves as Food gives the type _Food_.
	 */
	private static String getCatTypeFromName(final String catName) {
		return "_" + SccUtil.trimFunnyChars(catName) + "_";
	}
	
	/**
	 * The nested model also reads this field, through parentPanel_.parent_, to ask whether a
	 * category may be deleted.
	 */
	private final MainFrame parent_;
	
	private JCheckBox usePicturesCheckBox_;
	private JCheckBox autoBalanceCheckBox_;
	private JCheckBox minimizeOnExit_;
	private JComboBox languesCombo_;
	
	private SccTable catTable_;

	private StatusBar status_;
	
	/**
	 * The index constants give each value's position inside a row list, so row construction,
	 * appendEmptyRow and every reader must keep the same order.
	 */
	public static class CategoriesTableModel extends SccTableModel<Object> {

		private static final long serialVersionUID = 367357040213968189L;

		public static final String COL_EXPENSE = "Expense?";
		public static final int IDX_COL_EXPENSE = 0;
		public static final String COL_NAME = "Name";
		public static final int IDX_COL_NAME = 1;
		public static final String COL_DESCR = "Description";
		public static final int IDX_COL_DESC = 2;
		public static final String COL_ICON = "Icon";
		public static final int IDX_COL_ICON = 3;
		public static final String COL_CATEGORY = "Category";
		public static final int IDX_COL_CATEGORY = 4;
		public static final String COL_TYPE = "Type";
		public static final int IDX_COL_TYPE = 5;

		private final ConfigPanel parentPanel_;
		
		/**
		 * Create a <code>CategoriesTableModel</code> instance
		 */
		public CategoriesTableModel(final ConfigPanel parentPanel) {
			super();
			
			parentPanel_ = parentPanel;
			
			ArrayList<ArrayList<Object>> data = new ArrayList<ArrayList<Object>>();
			String[] columnNames = new String[6];
			
			columnNames[IDX_COL_EXPENSE] = ActionsHelper.getString(COL_EXPENSE);
			columnNames[IDX_COL_NAME] = ActionsHelper.getString(COL_NAME);
			columnNames[IDX_COL_DESC] = ActionsHelper.getString(COL_DESCR);
			columnNames[IDX_COL_ICON] = ActionsHelper.getString(COL_ICON);
			// The two hidden columns keep untranslated headers because they are never displayed.
			columnNames[IDX_COL_CATEGORY] = COL_CATEGORY;
			columnNames[IDX_COL_TYPE] = COL_TYPE;

			// Creates one row per built-in Category, with values added in the order of the index
			// constants.
			for (Category cat : Category.values()) {
				ArrayList<Object> row = new ArrayList<Object>();
				row.add(Boolean.valueOf(cat.isExpense()));
				row.add(cat.getName());
				row.add(cat.getDescription());
				row.add(cat.getIconFileNm());
				row.add(cat);
				row.add(cat.getType());
				
				data.add(row);
			}
			
			setDataModel(data, columnNames);

			// Append empty row for user defined categories
			appendEmptyRow();
		}
		
		/**
		 * Only Expense, Name, Description and Icon are shown. Index-based reads of columns 4 and 5
		 * still reach the stored row data.
		 */
		public int getColumnCount() {
			return 4;
		}

		@Override
		public boolean isCellEditable(final int row, final int column) {
			
			// A cell can be edited unless its row holds a built-in category. The expense flag is
			// also locked when the main frame says the category cannot be deleted.
			Category cat = (Category)data.get(row).get(IDX_COL_CATEGORY);
			
			boolean canEdit = cat == null || !cat.isStandard();
			if (column == IDX_COL_EXPENSE) {
				if (!parentPanel_.parent_.canDeleteCategory(cat)) {
					canEdit = false;
				}
			}
			
			return canEdit;
		}

		/**
		 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
		 * 
		 * Keeps the default user defined icon in line with the edited row and
		 * derives the category type from the name when none is set yet.
		 * 
		 */
		@Override
		public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
			
			// The new value is stored first, so the reads below already see it.
			super.setValueAt(aValue, rowIndex, columnIndex);

			switch (columnIndex) {
			// The icon follows the expense flag only while it is empty or one of the two default
			// icons, so a chosen file is kept. For example, unchecking expense on a row with
			// CATEGORY_EXPENSE_USER_DEFINED switches it to CATEGORY_INCOME_ICON.
			case IDX_COL_EXPENSE: {
				Boolean isExpense = (Boolean) aValue;
				String oldIconName = (String) data.get(rowIndex).get(IDX_COL_ICON);
				if (SccUtil.isEmptyString(oldIconName) ||
					"CATEGORY_EXPENSE_USER_DEFINED".equals(oldIconName) ||
					"CATEGORY_INCOME_ICON".equals(oldIconName)) {
					if (isExpense) {
						super.setValueAt("CATEGORY_EXPENSE_USER_DEFINED", rowIndex, IDX_COL_ICON);
					} else {
						super.setValueAt("CATEGORY_INCOME_ICON", rowIndex, IDX_COL_ICON);
					}
				}
				break;
			}

			case IDX_COL_NAME: {
				// The type is derived from the name only while the type is still empty, so
				// renaming a category later keeps its first type.
				Object objectNm = data.get(rowIndex).get(IDX_COL_TYPE);
				String type = null;
				if (objectNm != null) {
					type = objectNm.toString();
				}
				String name = (String) aValue;
				if (MTSccUtil.isEmptyString(type) && !MTSccUtil.isEmptyString(name)) {
					super.setValueAt(getCatTypeFromName(name), rowIndex, IDX_COL_TYPE);
				}
				
				String oldIconName = (String) data.get(rowIndex).get(IDX_COL_ICON);
				if (SccUtil.isEmptyString(oldIconName) ||
					"CATEGORY_EXPENSE_USER_DEFINED".equals(oldIconName) ||
				    "CATEGORY_INCOME_ICON".equals(oldIconName)) {
					// Boolean.TRUE.equals treats a missing flag as income.
					if (Boolean.TRUE.equals(data.get(rowIndex).get(IDX_COL_EXPENSE))) {
						super.setValueAt("CATEGORY_EXPENSE_USER_DEFINED", rowIndex, IDX_COL_ICON);
					} else {
						super.setValueAt("CATEGORY_INCOME_ICON", rowIndex, IDX_COL_ICON);
					}
				}
				break;
			}
			}

			// Any edit to the last row turns it into a real entry and appends a fresh blank row,
			// so the table always ends with one.
			if (rowIndex == data.size() - 1) {
				appendEmptyRow();
			}
			parentPanel_.updateStatusBar();
		}

		/**
		 * Adds six values in column order, with a non-expense Category whose strings are all
		 * empty. fireTableDataChanged also triggers the resize listener that the panel registers.
		 */
		private void appendEmptyRow() {
			ArrayList<Object> row = new ArrayList<Object>();
			row.add(Boolean.FALSE);
			row.add("");
			row.add("");
			row.add("");
			row.add(new Category(false, "", "", "", ""));
			row.add("");
			data.add(row);

			fireTableDataChanged();
		}
	}

	/**
	 * createUI shows the modal dialog, so the constructor returns only after the dialog is closed
	 * and any "ok" changes are applied.
	 */
	public ConfigPanel(final MainFrame parent) {

		super();
		
		parent_ = parent;
		
		createUI();
	}
	
	private SccPanel createCategoriesPanel() {

		final CategoriesTableModel dataModel = new CategoriesTableModel(this);
		final SccPanel p = new SccPanel(new BorderLayout());

		p.setBorder(BorderFactory.createTitledBorder(" " + ActionsHelper.getString("Transaction_Categories") + " "));

		catTable_ = new SccTable(dataModel);
		catTable_.setRowHeight(20);
		catTable_.setShowVerticalLines(false);
		catTable_.setTableRenderer(new CategoriesTableRenderer());
		
		// The table is resized after every model change, including row appends and removals.
		catTable_.getModel().addTableModelListener(new javax.swing.event.TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				SccUtil.resizeTable(catTable_);
			}
		});

		// Name edits are validated before they are committed. A name is rejected if another row
		// already has the same name, or the same type that this row would get.
		catTable_.getColumnModel().getColumn(CategoriesTableModel.IDX_COL_NAME).
			setCellEditor(new ValidatorCellEditor(parent_, new JTextField(), new ICellValidator() {

				boolean valid_ = false;
				String errMsg_ = null;
				
				@Override
				public String getMessage() {
					return errMsg_;
				}
				
				@Override
				public boolean isValid() {
					return valid_;
				}


				@Override
				public boolean isCritical() {
					return true;
				}
				
				@Override
				public void validate(final Object input) {

					valid_ = true;
					errMsg_ = null;
					
					String name = (String) input;
					// The edited row is taken from the table selection, so the validator assumes
					// the row being edited is the selected one.
					int row = catTable_.getSelectedRow();
					
					// Verify category type
					String type = (String) dataModel.getValueAt(row, CategoriesTableModel.IDX_COL_TYPE);

					// For a row without a type, the check uses the type that setValueAt would
					// derive from the new name.
					if (SccUtil.isEmptyString(type)) {
						type = getCatTypeFromName(name);
					}
					
					int rowCount = catTable_.getRowCount();
					int i = rowCount;
					// Check names
					while (--i >= 0) {
						if (i != row) {
							if (SccUtil.equalObjects(dataModel.getValueAt(i, CategoriesTableModel.IDX_COL_NAME), name)) {
								valid_ = false;
								errMsg_ = ActionsHelper.getString("Duplicate_category_name");
								errMsg_ = String.format(errMsg_, name);
								break;
							}
						}
					}
						
					// Types are checked only when the name is unique, so at most one error is
					// reported.
					if (valid_) {
						i = rowCount;
						// Check types
						while (--i >= 0) {
							if (i != row) {
								if (SccUtil.equalObjects(dataModel.getValueAt(i, CategoriesTableModel.IDX_COL_TYPE), type)) {
									valid_ = false;
									errMsg_ = ActionsHelper.getString("Duplicate_category_type");
									errMsg_ = String.format(errMsg_, type);
									break;
								}
							}
						}
					}
				}
			}, ActionsHelper.getString("Cell_Editor"), ActionsHelper.getString("Cell_Editor_Err_Question")));
		
		// Each pair is a file extension and its localized description, used by the icon file
		// editor.
		String[][] extensions = new String[][] {
				{"gif", ActionsHelper.getString("Image_GIF_format") + " (.gif)"},
				{"jpg", ActionsHelper.getString("Image_JPEG_format") + " (.jpg)"},
				{"jpeg", ActionsHelper.getString("Image_JPEG_format") + " (.jpeg)"},
				{"png", ActionsHelper.getString("Image_PNG_format") + " (.png)"}
			};
		catTable_.getColumnModel().getColumn(CategoriesTableModel.IDX_COL_ICON).
			setCellEditor(new FileTableCellEditor("Icon", extensions));

		// The status bar is refreshed whenever the selection changes, as well as after each model
		// edit.
		catTable_.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateStatusBar();
			}
		});
		
		JScrollPane scroller = new JScrollPane(catTable_);
		scroller.setBorder(BorderFactory.createLineBorder(Color.gray));
		p.add(scroller, BorderLayout.CENTER);

		status_ = new StatusBar();
		status_.setMsgLabelBorder(BorderFactory.createEmptyBorder());
		status_.setText(ActionsHelper.getString("Status_no_selection"), false);
		status_.setDisableDateLabel(true);
		status_.setDisableTimeLabel(true);
		status_.setDisableMemoryLabel(true);
		p.add(status_, BorderLayout.SOUTH);
		
		catTable_.addMouseListener(new MouseAdapter() {

			public void mouseReleased(MouseEvent e) {
				// The row is computed from the click height. With 20-pixel rows, y = 45 gives row
				// 2. Any mouse button selects that row.
				int row = e.getY() / catTable_.getRowHeight();
				catTable_.getSelectionModel().setSelectionInterval(row, row);

				if (e.getButton() == MouseEvent.BUTTON3) {
					// The trailing blank row never gets a menu. Built-in categories and those the
					// main frame will not delete are also skipped.
					if (row >= 0 && row < catTable_.getRowCount() - 1) {
						Category cat = (Category) dataModel.getValueAt(row, CategoriesTableModel.IDX_COL_CATEGORY);

						if (cat.isStandard() || !parent_.canDeleteCategory(cat)) {
							return;
						}
						
						JPopupMenu popup = new JPopupMenu();
						
						JMenuItem delete = new JMenuItem(ActionsHelper.getString("Delete"),
								SccAppResources.getIcon("DELETE_ICON"));
						delete.setToolTipText(ActionsHelper.getString("Delete_selected_rows"));
						popup.add(delete);
						delete.addActionListener(new ActionListener() {
							public void actionPerformed(final ActionEvent e) {
								// Removes the row captured when the popup was opened.
								dataModel.removeRow(row);
							}
						});
						
						popup.show(catTable_, e.getX(), e.getY());
					}
				} 
			}
		} );
		
		SccUtil.resizeTable(catTable_);
		
		return p;
	}
	
	private SccPanel createOptionsPanel() {
		
		final SccPanel p = new SccPanel(new SpringLayout());
        p.setBorder(BorderFactory.createTitledBorder(" " + ActionsHelper.getString("Options") + " "));
        
		usePicturesCheckBox_ = new JCheckBox(ActionsHelper.getString("for_calendar"));
		usePicturesCheckBox_.setSelected(parent_.isUsePictures());
		SpringUtilities.addRow(p, ActionsHelper.getString("Show_pictures"), usePicturesCheckBox_);

		autoBalanceCheckBox_ = new JCheckBox(ActionsHelper.getString("every_month"));
		autoBalanceCheckBox_.setSelected("yes".equals(Config.getConfigProp().getProperty("auto.balance")));

		minimizeOnExit_ = new JCheckBox();
		minimizeOnExit_.setSelected("yes".equals(Config.getConfigProp().getProperty("minimize.on.exit")));
		minimizeOnExit_.setToolTipText(ActionsHelper.getString("Minimize_on_exit_tooltip"));
		SpringUtilities.addRow(p, ActionsHelper.getString("Minimize_on_exit"), minimizeOnExit_);
        
        languesCombo_ = new JComboBox(ActionsHelper.getAllLanguages().toArray());
        String lang = Config.getConfigProp().getProperty("default.language");
        // Language items are matched on a parenthesised code. For example, a config value of en
        // selects the item containing "(en)".
        for (int i = languesCombo_.getItemCount(); --i > 0;) {
        	String item = (String) languesCombo_.getItemAt(i);
        	if (item.contains("(" + lang + ")")) {
        		languesCombo_.setSelectedIndex(i);
        		break;
        	}
        }
        SpringUtilities.addRow(p, ActionsHelper.getString("LANGUAGE"), languesCombo_, -1, (byte) 0);

        // Lays out 3 rows by 2 columns, matching the three addRow calls, with 6-pixel gaps.
        SpringUtilities.makeCompactGrid(p, 3, 2, 6, 6, 6, 6);
        
        return p;
	}
	
	/**
	 * Creates the GUI for this panel
	 */
	private void createUI() {
		
		setLayout(new BorderLayout());

		SccPanel genConfP = createOptionsPanel();
		SccPanel catTable = createCategoriesPanel();

		add(genConfP, BorderLayout.NORTH);
		add(catTable, BorderLayout.CENTER);

		// setVisible on a modal dialog blocks until the user closes it. Everything after it runs
		// only with the chosen action.
		final SccContainerDialog dlg = new SccContainerDialog(parent_, this, ActionsHelper.getString("CONFIG_APP"));
		dlg.setSize(735, 600);
		dlg.setModal(true);
		dlg.setLocationRelativeTo(parent_);
		dlg.setVisible(true);

		if (dlg.getAction().equals("ok")) {

			CategoriesTableModel mdl = (CategoriesTableModel) catTable_.getModel();

			// All user-defined categories are cleared, then rebuilt from the non-built-in rows in
			// table order.
			Category.cleanUserDefined();
			
			for (ArrayList<Object> row : mdl.getData()) {
				Category cat = (Category) row.get(CategoriesTableModel.IDX_COL_CATEGORY);
				if (cat.isStandard()) {
					continue;
				}
				
				String name = (String) row.get(CategoriesTableModel.IDX_COL_NAME);
				String descr = (String) row.get(CategoriesTableModel.IDX_COL_DESC);
				String catType = (String) row.get(CategoriesTableModel.IDX_COL_TYPE);
				String iconName = (String) row.get(CategoriesTableModel.IDX_COL_ICON);
				Boolean isExpense = (Boolean) row.get(CategoriesTableModel.IDX_COL_EXPENSE);
				
				// Rows that are entirely blank, such as the trailing entry row, are not saved.
				if (SccUtil.isEmptyString(name) && SccUtil.isEmptyString(descr) && SccUtil.isEmptyString(catType) && SccUtil.isEmptyString(iconName) && !isExpense) {
					continue;
				}

				cat = new Category(isExpense, name, catType, descr, iconName);


				Category.addCategory(cat);
			}

			parent_.setDirty(true);
			
			String lang = (String)languesCombo_.getSelectedItem();
			// The code is the two characters before the final one. For example, "English (en)"
			// gives en.
			lang = lang.substring(lang.length() - 3, lang.length() - 1);

			ActionsHelper.changeLanguageBundle(lang);

			// The tab positions are captured before the UI is torn down, so they can be restored
			// after initUI and the reopen.
			boolean hasOpenFiles = parent_.getAccountTabCount() > 0;
			int selIndex = parent_.getSelectedTabIndex();
			int selInSetTab = hasOpenFiles ? parent_.getGraphManager(selIndex).getSelectedTabIdx() : 0;

			// setDirty(true) was called just above, so the open file is saved before the rebuild.
			if (parent_.isDirty()) {
				parent_.doFileSave();
			}
			parent_.setUsePictures(usePicturesCheckBox_.isSelected());
			parent_.clearAllAccountManagers();
			parent_.getContentPane().removeAll();
			parent_.initUI();
			
			if (hasOpenFiles) {
				parent_.doFileOpen(true);
			}
			parent_.setSelectedTabIndex(selIndex);

			// The title is read again from the newly loaded language bundle.
			MTSccUtil.APP_NAME = ActionsHelper.getString("app.name.txt");
			parent_.setTitle(MTSccUtil.APP_NAME);

			Category.reInitDescriptions();

			MainFrame.THIS.setDefaultLanguage(lang);
			Config.getConfigProp().setProperty("default.language", lang);
			String minOnEx = minimizeOnExit_.isSelected() ? "yes" : "no";
			Config.getConfigProp().setProperty("minimize.on.exit", minOnEx);
			String autoBal = autoBalanceCheckBox_.isSelected() ? "yes" : "no";
			Config.getConfigProp().setProperty("auto.balance", autoBal);
			String usePics = parent_.isUsePictures() ? "yes" : "no";
			Config.getConfigProp().setProperty("has.calendar.pictures", usePics);
			
			// Writes all of the properties set above to the config file in the user folder.
			Config.update(MainFrame.getUserFolder() + "/" + Config.getDefaultSccCfgFileNm());
			
			parent_.validate();
			parent_.updateButtons();

			// Restores the inner tab that was selected in the reopened account after the rebuild.
			if (hasOpenFiles) {
				parent_.getGraphManager(selIndex).setSelectedTabIdx(selInSetTab);
			}
			
			System.gc();
		}
	}

	/**
	 * Shows the selected category's icon and a summary. The trailing blank row gets its own
	 * message. Other rows show the name, expense or income, built-in or user-defined, and whether
	 * a user-defined category can be deleted. With no selection, the icon is cleared.
	 */
	private void updateStatusBar() {
		
		int row = catTable_.getSelectedRow();
		if (row >= 0) {
			CategoriesTableModel mdl = (CategoriesTableModel) catTable_.getModel();
			Category cat = (Category) mdl.getValueAt(row, CategoriesTableModel.IDX_COL_CATEGORY);
			status_.setMsgLabelIcon(cat.getIcon());

			status_.setText(row == catTable_.getRowCount() - 1 ? ActionsHelper.getString("Status_Last_row") : 
				ActionsHelper.getString("Status_Category") +
				mdl.getValueAt(row, CategoriesTableModel.IDX_COL_NAME) + "' :: " +
				(cat.isExpense() ? ActionsHelper.getString("Status_Expense") : ActionsHelper.getString("Status_Income")) + " " +
				(cat.isStandard() ? ActionsHelper.getString("Status_Built_In") : ActionsHelper.getString("Status_User_defined")) +
				(cat.isStandard() ? "" : (parent_.canDeleteCategory(cat) ? ActionsHelper.getString("Status_can_be_deleted") :
						ActionsHelper.getString("Status_cannot_be_deleted"))), false);
		} else {
			status_.setMsgLabelIcon(null);
			status_.setText(ActionsHelper.getString("Status_no_selection"), false);
		}
	}
}

/*
 * Edits the application's user reports in a Swing panel. A list table on the left holds each
 * report next to its name, plus one blank row for creating a new report. The right side shows the
 * selected report's name and description, and a table mapping each transaction category to a chart
 * type. Selecting a row loads these editors through selectReport, and key releases, check boxes
 * and cell edits write straight back into the Report objects stored in the list model. Nothing
 * reaches the main frame until Apply, which gathers the named reports, refuses duplicate names,
 * saves them and rebuilds the main window while keeping the selected tab.
 */
package com.callenor.mt.gui.panels;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.event.IRefreshListener;
import com.callenor.mt.gui.event.RefreshEvent;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.mt.gui.graph.model.Report;
import com.callenor.resources.SccAppResources;
import com.callenor.widgets.SccPanel;
import com.callenor.widgets.SccUtil;
import com.callenor.widgets.layout.SpringUtilities;
import com.callenor.widgets.table.DelegatedCellRenderer;
import com.callenor.widgets.table.SccTable;
import com.callenor.widgets.table.SccTableModel;
import com.callenor.widgets.table.celleditor.ICellValidator;
import com.callenor.widgets.table.celleditor.ValidatorCellEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel allowing user to configure reports.
 */
public class ReportsDesignerPanel extends JPanel implements IRefreshListener {

    private static final long   serialVersionUID = 7308827790190143982L;
    
    /** Columns and their indexes for the reports list table. */
    private static final String COL_REPORT_NAME  = "Report";                   //$NON-NLS-1$
    private static final int    IDX_COL_REPORT_NAME  = 0;
    /**
     * The second column of the list model holds the Report object itself. The list model reports
     * only one column, so only the name is shown, while code reads the object from the model by
     * this index.
     */
    private static final String COL_REPORT       = "ReportObject";             //$NON-NLS-1$
    private static final int    IDX_COL_REPORT       = 1;

    /**
     * Left list of reports, whose model rows are [name, Report], with a blank placeholder row kept
     * last.
     */
    private SccTable            reportsTable_;
    /**
     * Edits here write through updateTableReportName on every key release. descrField_ writes into
     * the selected Report directly and is enabled only while a real report is selected.
     */
    private JTextField          nameField_;
    private JTextField          descrField_;

    /** Columns displayed in the charts configuration table (allows mapping transaction categories to chart types. */
    private static final String COL_MAP_USED     = "Used";                    //$NON-NLS-1$
    private static final int    IDX_COL_MAP_USED     = 0;
    private static final String COL_MAP_CATEGORY = "Category";                //$NON-NLS-1$
    private static final int    IDX_COL_MAP_CATEGORY = 1;
    private static final String COL_MAP_CHART_TYPE   = "Chart_Type";             //$NON-NLS-1$
    private static final int    IDX_COL_MAP_CHART_TYPE   = 2;

    /**
     * Category mapping table, whose rows are [used flag, Category, Chart]; selectReport rebuilds
     * them for each selection.
     */
    private SccTable            chartsTable_;
    private JButton             applyButton_;

    /**
     * Main frame used to save reports and rebuild the application UI on Apply; it is also passed
     * to the name cell editor.
     */
    private final MainFrame     parent_;

    /**
     * Builds all child components immediately, so the tables and fields exist once the constructor
     * returns.
     */
    public ReportsDesignerPanel(MainFrame parent) {
        super();
        parent_ = parent;
        createUI();
    }

    /**
     * Enumeration of supported chart types. Icons are associated with each chart
     * for easier usage in a combo box and table;
     * 
     */
    public enum Chart {
        Bar(SccAppResources.getIcon("CHART_BAR_ICON")), //$NON-NLS-1$
        Line(SccAppResources.getIcon("CHART_LINE_ICON")), //$NON-NLS-1$
        Pie(SccAppResources.getIcon("CHART_PIE_ICON")), //$NON-NLS-1$
        Table(SccAppResources.getIcon("CHART_GRID_ICON")); //$NON-NLS-1$

        /**
         * Icon loaded from application resources when the enum is initialised. The table renderer
         * casts it to ImageIcon, so the resources must supply that type.
         */
        private Icon icon_;

        private Chart(Icon icon) {
            icon_ = icon;
        }

        /**
         * Get icon associated with this chart
         */
        public Icon getIcon() {
            return icon_;
        }
    }

    /**
     * Refresh events are accepted but ignored. The panel's contents change only through its own
     * listeners and Apply.
     */
    @Override
    public void requestRefresh(RefreshEvent refreshEvent) {
    }

    /**
     * This panel displays general attributes of the selected report (such as name).
     */
    private SccPanel createAttributesPanel() {
        // SpringLayout grid of label and field rows, laid out by makeCompactGrid below; the row
        // count there must match the number of addRow calls.
        SccPanel sp = new SccPanel(new SpringLayout());
        sp.setBorder(BorderFactory.createTitledBorder(" " + ActionsHelper.getString("Attributes") + " ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Заголовок
        nameField_ = new JTextField();
        // Each key release pushes the whole current text into the selected report and the list's
        // name cell, so the list updates as the user types. This route bypasses the name cell
        // validator, so a duplicate name typed here is caught only by Apply.
        nameField_.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                updateTableReportName(nameField_.getText());
            }
        });
        SpringUtilities.addRow(sp, ActionsHelper.getString("Name"), nameField_); //$NON-NLS-1$

        // Описание
        descrField_ = new JTextField();
        // Stays disabled until selectReport receives a real report, so typing cannot reach the
        // blank placeholder report.
        descrField_.setEnabled(false);
        descrField_.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Description changes go only to the Report object, because the list has no
                // description column to update.
                Report rep = getSelectedReport();
                if (rep != null) {
                    rep.setDescription(descrField_.getText());
                }
            }
        });
        SpringUtilities.addRow(sp, ActionsHelper.getString("Description"), descrField_); //$NON-NLS-1$

        SpringUtilities.makeCompactGrid(sp, /* rows */2, /* cols */2, /* xPad */6, /* yPad */6, /* xGap */
            6, /* yGap */6);
        return sp;
    }

    /**
     * This panel displays transaction attributes for the selected report.
     * Each transaction category may be displayed using the chart type
     * specified in this panel.
     */
    private SccPanel createCategoriesPanel() {
        SccPanel sp2 = new SccPanel(new BorderLayout());
        sp2.setBorder(BorderFactory.createTitledBorder(" " + ActionsHelper.getString("Transaction_Categories") + " ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        ArrayList<Object> data = new ArrayList<Object>();
        // Model over rows of [Boolean used, Category, Chart]. Only the used check box is editable,
        // and every change to a row is mirrored into the selected report.
        SccTableModel stm = new SccTableModel<Object>(data, new String[] { ActionsHelper.getString(COL_MAP_USED),
            ActionsHelper.getString(COL_MAP_CATEGORY), ActionsHelper.getString(COL_MAP_CHART_TYPE) }) {

            private static final long serialVersionUID = 8521351765315028278L;

            // Fixed at three columns, matching the three headers given above.
            @Override
            public int getColumnCount() {
                return 3;
            }

            @SuppressWarnings("rawtypes")
            public boolean isCellEditable(int row, int col) {
                if (col == IDX_COL_MAP_USED)
                    return true;
                return false;
            }

            // Worked case: unticking a row whose chart is Bar stores false, then the nested call
            // sets the chart cell to null and reports (category, false, null), so the category is
            // removed from the report. Ticking a row with no chart assigns Chart.Line through the
            // nested call, which adds the mapping. The closing update below runs on every call, so
            // the nested chart change and the outer call each update the report.
            public void setValueAt(Object o, int row, int column) {
                super.setValueAt(o, row, column);

                if (column == IDX_COL_MAP_USED) {
                    // "Used" column
                    super.setValueAt(o, row, column);
                    if (!(Boolean) o) {
                        // Uncheck used category => set its chart to null
                        setValueAt(null, row, IDX_COL_MAP_CHART_TYPE);
                    } else if (getValueAt(row, IDX_COL_MAP_CHART_TYPE) == null) {
                        // Check used category => assign default chart
                        setValueAt(Chart.Line, row, IDX_COL_MAP_CHART_TYPE);
                    }
                }
                // Reads the row back after the change so the report matches what the row now
                // holds. The used cell is unboxed, so it must hold a non-null Boolean.
                Boolean isSelected = (Boolean) getValueAt(row, IDX_COL_MAP_USED);
                Category cat = (Category) getValueAt(row, IDX_COL_MAP_CATEGORY);
                Chart chart = (Chart) getValueAt(row, IDX_COL_MAP_CHART_TYPE);
                updateTableReportCategories(cat, isSelected.booleanValue(), chart);
            }
        };

        // A row height of 20 also sets the icon size in the renderers below: 20 - 4 gives 16-pixel
        // icons.
        chartsTable_ = new SccTable(stm);
        chartsTable_.setRowHeight(20);
        // Combo box editor for the chart type column
        JComboBox cb = new JComboBox();
        // Shows the localized name of a Chart in the drop-down instead of its enum constant name.
        cb.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = -2034091893098089001L;

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                Object val = value;
                if (value instanceof Chart) {
                    val = ActionsHelper.getString(((Chart) value).name());
                }
                return super.getListCellRendererComponent(list, val, index, isSelected, cellHasFocus);
            }

        });
        // Only Chart.Line is offered as a choice in this editor.
        cb.addItem(Chart.Line);
        DefaultCellEditor dce = new DefaultCellEditor(cb);
        chartsTable_.getColumnModel().getColumn(IDX_COL_MAP_CHART_TYPE).setCellEditor(dce);
        // Renders a chart cell as its localized name with the chart icon on its left. A null
        // chart, as in an unused category, is passed on as null with no icon.
        chartsTable_.getColumnModel().getColumn(IDX_COL_MAP_CHART_TYPE).setCellRenderer(new DelegatedCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                Chart ct = (Chart) value;
                Object val = ct;
                if (ct != null) {
                    val = ActionsHelper.getString(ct.name());
                }
                Component res = super.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, column);
                if (ct != null) {
                    ImageIcon icon = (ImageIcon) ct.getIcon();
                    // Icons with a positive width are scaled to fit the row; with 20-pixel rows
                    // that gives a 16 by 16 icon. The label and cell are wrapped together only
                    // when an icon remains.
                    if (icon.getIconWidth() > 0) {
                        int iconHeight = table.getRowHeight() - 4;
                        icon = SccUtil.resizeIcon(icon, iconHeight, iconHeight);
                    }
                    if (icon != null) {
                        SccPanel pti = new SccPanel(new BorderLayout());
                        pti.add(new JLabel(icon), BorderLayout.WEST);
                        pti.add(res, BorderLayout.CENTER);
                        res = pti;
                    }
                }
                return res;
            }
        });
        // Category cells use the same layout: the category's name next to its resized icon.
        chartsTable_.getColumnModel().getColumn(IDX_COL_MAP_CATEGORY).setCellRenderer(new DelegatedCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                Category cat = (Category) value;
                Object val = cat;
                if (cat != null) {
                    val = cat.getName();
                }
                Component res = super.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, column);
                if (cat != null) {
                    ImageIcon icon = (ImageIcon) cat.getIcon();
                    if (icon.getIconWidth() > 0) {
                        int iconHeight = table.getRowHeight() - 4;
                        icon = SccUtil.resizeIcon(icon, iconHeight, iconHeight);
                    }
                    if (icon != null) {
                        SccPanel pti = new SccPanel(new BorderLayout());
                        pti.add(new JLabel(icon), BorderLayout.WEST);
                        pti.add(res, BorderLayout.CENTER);
                        res = pti;
                    }
                }
                return res;
            }
        });

        sp2.add(new JScrollPane(chartsTable_), BorderLayout.CENTER);
        return sp2;
    }

    /**
     * All reports defined for the application. User can add or modify/delete reports.
     */
    private SccPanel createReportsListPanel(){
        ArrayList<Object> data = new ArrayList<Object>();
        // Each row stores the report's name and the result of cloneMe. The panel edits and later
        // saves these stored objects, not the list returned by getUserReports.
        Iterator<Report> iter = MainFrame.THIS.getUserReports().iterator();
        while (iter.hasNext()) {
            Report report = iter.next();
            ArrayList<Object> row = new ArrayList<Object>();
            row.add(report.getName());
            row.add(report.cloneMe());
            data.add(row);
        }

        // Append empty row for adding new report
        ArrayList<Object> row = new ArrayList<Object>();
        // Blank placeholder row. Its empty name makes the renderer show placeholder text and makes
        // Apply skip it.
        row.add(""); //$NON-NLS-1$
        row.add(new Report("", "")); //$NON-NLS-1$ //$NON-NLS-2$
        data.add(row);
        
        // Only the first header is localized; the second belongs to the column that getColumnCount
        // keeps out of view.
        SccTableModel stm = new SccTableModel<Object>(data, new String[] { 
            ActionsHelper.getString(COL_REPORT_NAME), 
            COL_REPORT }) {

            private static final long serialVersionUID = 8521351765315028278L;

            @Override
            public int getColumnCount() {
                return 1;
            }

            @SuppressWarnings("rawtypes")
            public boolean isCellEditable(int row, int col) {
                if (col == IDX_COL_REPORT_NAME)
                    return true;
                return false;
            }

            // Stores the text, grows the list when the placeholder row was edited, copies the name
            // into the row's Report, selects the row and shows the name in the name field.
            // Example: with two reports the data holds three rows, so naming row 2 turns the
            // placeholder into a report and appends row 3 as the new placeholder.
            // updateTableReportName also calls this method, so typing into the name field while
            // the placeholder is selected also creates a report.
            public void setValueAt(Object o, int row, int column) {
                super.setValueAt(o, row, column);
                if (row == data.size()-1) {
                    appendEmptyRow();
                }
                Report report = (Report) getValueAt(row, IDX_COL_REPORT);
                report.setName((String)o);
                // When the selection changes, the selection listener below reloads the attribute
                // fields and category table for this report.
                reportsTable_.getSelectionModel().setSelectionInterval(row, row);
                nameField_.setText(report.getName());
            }
            
            // fireTableDataChanged makes the table pick up the extra row.
            private void appendEmptyRow() {
                ArrayList<Object> row = new ArrayList<Object>();
                row.add(""); //$NON-NLS-1$
                row.add(new Report("", "")); //$NON-NLS-1$ //$NON-NLS-2$
                data.add(row);
                fireTableDataChanged();
            }
        };

        reportsTable_ = new SccTable(stm);
        reportsTable_.setRowHeight(20);
        // Name cell editor whose validator rejects a name that another row already holds.
        // isCritical returns true, and the editor is given two localized strings for its error
        // prompt.
        reportsTable_.getColumnModel().getColumn(IDX_COL_REPORT_NAME)
            .setCellEditor(new ValidatorCellEditor(parent_, new JTextField(), new ICellValidator() {
                String  errMsg_ = null;
                boolean valid_  = false;

                public boolean isCritical() {
                    return true;
                }

                public boolean isValid() {
                    return valid_;
                }

                public String getMessage() {
                    return errMsg_;
                }

                // Scans the rows from last to first, skipping the row being edited (taken as the
                // selected row), and stops at the first name that SccUtil.equalObjects finds
                // equal. The message is the localized template formatted with the new name.
                // Example: with names "A", "B" and "", editing row 1 to "A" passes row 2, skips
                // row 1 and fails at row 0.
                public void validate(Object value) {
                    valid_ = true;
                    errMsg_ = null;
                    String newName = (String) value;
                    int editedRow = reportsTable_.getSelectedRow();
                    int rowCount = reportsTable_.getRowCount();
                    while (--rowCount >= 0) {
                        if (rowCount != editedRow 
                            && SccUtil.equalObjects(stm.getValueAt(rowCount, IDX_COL_REPORT_NAME), newName)) {
                            valid_ = false;
                            String dupNameMsg = ActionsHelper.getString("Duplicate_report_name"); //$NON-NLS-1$
                            errMsg_ = String.format(dupNameMsg, newName);
                            break;
                        }
                    }
                }
            }, ActionsHelper.getString("Cell_Editor"), //$NON-NLS-1$
            ActionsHelper.getString("Cell_Editor_Err_Question"))); //$NON-NLS-1$
        
        // Any selection outside the real reports, including no selection and the placeholder row,
        // passes null. That clears the fields, disables the description and empties the category
        // table.
        reportsTable_.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int selectedRow = reportsTable_.getSelectedRow();
                Report report = null;
                if (selectedRow >= 0 && selectedRow < reportsTable_.getRowCount() - 1) {
                    // Ignore empty last row
                    report = (Report) stm.getValueAt(selectedRow, IDX_COL_REPORT);
                }
                selectReport(report);
            }
        });

        reportsTable_.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // The row is computed from the click's height: a release at y = 45 with 20-pixel
                // rows selects row 2. Every button release selects that row before the
                // right-button check.
                int row = e.getY() / reportsTable_.getRowHeight();
                reportsTable_.getSelectionModel().setSelectionInterval(row, row);
                if (e.getButton() == MouseEvent.BUTTON3) {
                    // The popup is offered only for real reports, so the placeholder row cannot be
                    // deleted.
                    if (row >= 0 && row < reportsTable_.getRowCount() - 1) {
                        // Ignore empty last row
                        JPopupMenu popup = new JPopupMenu();
                        JMenuItem item = new JMenuItem(ActionsHelper.getString("Delete"), //$NON-NLS-1$
                                        SccAppResources.getIcon("DELETE_ICON")); //$NON-NLS-1$
                        item.setToolTipText(ActionsHelper.getString("Delete_selected_rows")); //$NON-NLS-1$
                        popup.add(item);
                        item.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // Removes the row from the list model only. The report leaves the
                                // saved list when Apply saves the remaining rows.
                                stm.removeRow(row);
                            }
                        });
                        popup.show(reportsTable_, e.getX(), e.getY());
                    }
                }
            }
        });
        
        // Renders a blank name as localized placeholder text, gray when selected and light gray
        // otherwise. Real names use the table's normal colors.
        class ReportsTableRenderer extends DelegatedCellRenderer {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {

                boolean isEmptyValue = false;
                // The cast relies on the name column holding Strings, which the initial rows and
                // setValueAt provide.
                if (column == IDX_COL_REPORT_NAME && MTSccUtil.isEmptyString((String)value)) {
                    isEmptyValue = true;
                    value = ActionsHelper.getString("empty_value_text");  //$NON-NLS-1$
                }

                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                if (isSelected) {
                    if (isEmptyValue) {
                        comp.setForeground(Color.gray);
                    }
                    else {
                        comp.setForeground(table.getSelectionForeground());
                    }
                } else {
                    if (isEmptyValue) {
                        comp.setForeground(Color.lightGray);
                    }
                    else {
                        comp.setForeground(table.getForeground());
                    }
                }
                return comp;
            }

        }

        reportsTable_.getColumnModel().getColumn(IDX_COL_REPORT_NAME).setCellRenderer(new ReportsTableRenderer());
        JScrollPane scrollPane = new JScrollPane(reportsTable_);
        SccPanel sp2 = new SccPanel(new BorderLayout());
        sp2.add(scrollPane, BorderLayout.CENTER);

        return sp2;
    }

    /**
     * Assembles the panel: the report list on the west at a preferred 250 by 200, and in the
     * center the attributes with the Apply button on their right, above the category table.
     */
    private void createUI() {
        this.setLayout(new BorderLayout());
        SccPanel left = createReportsListPanel();
        left.setPreferredSize(new Dimension(250, 200));

        SccPanel center = new SccPanel(new BorderLayout());

        SccPanel href = createAttributesPanel();

        SccPanel hcategs = createCategoriesPanel();
        
        applyButton_ = new JButton(ActionsHelper.getString("Apply"), SccAppResources.getIcon("SAVE_ICON"));  //$NON-NLS-1$ //$NON-NLS-2$
        applyButton_.setToolTipText(ActionsHelper.getString("Apply_tooltip"));  //$NON-NLS-1$
        applyButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleApplyChanges();
            }
        });

        SccPanel buttonsPanel = new SccPanel(new SpringLayout());

        // One-cell SpringLayout grid; the 30-pixel vertical pad sets the button's distance from
        // the grid's top and bottom.
        SpringUtilities.addRow(buttonsPanel, applyButton_, -1, (byte) 1);

        SpringUtilities.makeCompactGrid(buttonsPanel, /* rows */1, /* cols */1, /* xPad */10, /* yPad */30, /* xGap */6, /* yGap */6);

        SccPanel hrdetails = new SccPanel(new BorderLayout());
        hrdetails.add(href, BorderLayout.CENTER);
        hrdetails.add(buttonsPanel, BorderLayout.EAST);
        
        center.add(hrdetails, BorderLayout.NORTH);
        center.add(hcategs, BorderLayout.CENTER);

        this.add(left, BorderLayout.WEST);
        this.add(center, BorderLayout.CENTER);

    }

    /**
     * @return report currently selected (or null when table is empty 
     * and no report is selected).
     */
    private Report getSelectedReport() {
        // When the placeholder row is selected, this returns its blank Report rather than null.
        // Null comes only with no selection or before the table exists.
        Report report = null;
        if (reportsTable_ != null) {
            int selectedRow = reportsTable_.getSelectedRow();
            if (selectedRow >= 0) {
                report = (Report) ((SccTableModel)reportsTable_.getModel()).getValueAt(selectedRow, IDX_COL_REPORT);
            }
        }
        return report;
    }

    /**
     * Applies changes to the table model to the settings file
     * and to the graph manager.
     */
    private void handleApplyChanges() {
        // Walks the list model in row order, keeps each named Report, and stops at the first name
        // already kept. It then shows an error and returns before saving, so nothing is written.
        // Example: rows "A", "B", "A", "" show the duplicate message for "A" and save nothing.
        List<Report> newRepList = new ArrayList<Report>();
        SccTableModel model = (SccTableModel) reportsTable_.getModel();
        for (Object otherCol : model.getData()) {
            ArrayList<Object> valArr = (ArrayList<Object>) otherCol;
            Report report = (Report) valArr.get(IDX_COL_REPORT);
            // Blank names are skipped, which drops the placeholder row and any report whose name
            // was erased.
            if (SccUtil.isEmptyString(report.getName())) {
                // Skip empty values (such as last empty row)
                continue;
            }
            // check for duplicate names
            boolean isDupName = false;
            for (Report other : newRepList) {
                if (SccUtil.equalObjects(other.getName(), report.getName())) {
                    isDupName = true;
                    String dupNameMsg = ActionsHelper.getString("Duplicate_report_name"); //$NON-NLS-1$
                    String errMsg = String.format(dupNameMsg, other.getName());
                    JOptionPane.showMessageDialog(ReportsDesignerPanel.this, errMsg, ActionsHelper.getString("Cell_Editor"), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
                    break;
                }
            }
            if (!isDupName) {
                newRepList.add(report);
            } else {
                return;
            }
        }
        // Reports go to the main frame in list order, without the placeholder.
        parent_.saveUserReports(newRepList);

        // Remember currently opened chart/report
        boolean hasAccountTabs = parent_.getAccountTabCount() > 0;
        // The tab index and that graph manager's selected tab are captured before teardown,
        // because the content pane is cleared and rebuilt below. getGraphManager must return a
        // manager for the selected tab index here and again after the rebuild.
        int selTab = parent_.getSelectedTabIndex();
        int selVariant = parent_.getGraphManager(selTab).getSelectedTabIdx();

        // Reload all application data which is dependent on user reports
        if (parent_.isDirty()) {
            // Save pending data modifications before reload
            parent_.doFileSave();
        }
        // Managers and components are cleared before initUI builds the window again. The file is
        // reopened with doFileOpen(true) only when account tabs existed before.
        parent_.clearAllAccountManagers();
        parent_.getContentPane().removeAll();
        parent_.initUI();

        if (hasAccountTabs) {
            parent_.doFileOpen(true);
        }

        // Restore currently opened chart/report
        parent_.setSelectedTabIndex(selTab);
        // Restores the variant on the rebuilt UI's graph manager for the same tab index.
        parent_.getGraphManager(selTab).setSelectedTabIdx(selVariant);
        
    }

    /**
     * User selected new report => refresh its UI representation.
     * 
     * @param report
     */
    protected void selectReport(Report report) {
        // With no report, both fields are cleared and the description is disabled; otherwise both
        // fields show the report's values.
        if (report == null) {
            nameField_.setText(""); //$NON-NLS-1$
            descrField_.setEnabled(false);
            descrField_.setText(""); //$NON-NLS-1$
        } else {
            descrField_.setEnabled(true);
            nameField_.setText(report.getName());
            descrField_.setText(report.getDescription());
        }

        // Load the list of transaction categories from the selected report
        ArrayList<Object> data = new ArrayList<Object>();
        // Builds one row per Category constant, in enum order. A category counts as used when the
        // report maps it to a non-null chart.
        if (report != null) {
            for (Category cat : Category.values()) {
                Chart selectedChart = report.getCategoriesMap().get(cat);
                ArrayList<Object> row = new ArrayList<Object>();
                row.add(selectedChart != null);
                row.add(cat);
                row.add(selectedChart);
                data.add(row);
            }
        }
        ((SccTableModel) chartsTable_.getModel()).setData(data);
    }

    /**
     * User selected a transaction category for the report (or modified the chart
     * type for it). Update the underlying report object.
     * 
     * @param cat
     * @param isSelected
     * @param chart
     */
    protected void updateTableReportCategories(Category cat, boolean isSelected, Chart chart) {
        // Ticked categories are added with their chart and unticked ones are deleted from the
        // selected report. With no selection, nothing changes.
        Report rep = getSelectedReport();
        if (rep != null) {
            if (isSelected) {
                rep.addReport(cat, chart);
            } else {
                rep.deleteReport(cat);
            }
        }
    }

    /**
     * The report name was modified => modify underlying variables.
     * 
     * @param text
     */
    protected void updateTableReportName(String text) {
        // Updates both the Report and the visible name cell for the selected row. Writing the cell
        // runs the list model's setValueAt, which sets the name again, reselects the row,
        // refreshes the name field and appends a new placeholder when the row was the last one.
        if (reportsTable_ != null) {
            int row = reportsTable_.getSelectedRow();
            if (row >= 0 ) {
                SccTableModel model = (SccTableModel) reportsTable_.getModel();
                Report rep = (Report) model.getValueAt(row, IDX_COL_REPORT);
                rep.setName(text);
                model.setValueAt(text, row, IDX_COL_REPORT_NAME);
                // Column 0 is the name column; this repaints it after the change.
                model.fireTableCellUpdated(row, 0);
            }
        }
    }

}

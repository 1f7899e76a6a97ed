/*
 * Shows the manager's transactions as a sortable table with a live text filter. refreshTableModel
 * rebuilds the rows from the GraphManager's views. The first keystroke in the filter field takes
 * the current table data as originalModel, and every keystroke then rebuilds the visible rows from
 * that snapshot. handleCancelFilter runs at construction, from the cancel button and on every
 * manager refresh; it restores the placeholder, reloads the rows and drops the snapshot so the
 * next filter starts from current data.
 */
package com.callenor.mt.gui.panels;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.event.IRefreshListener;
import com.callenor.mt.gui.event.RefreshEvent;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.GraphView;
import com.callenor.mt.gui.graph.ResultView;
import com.callenor.mt.gui.graph.model.GraphObjectModel;
import com.callenor.resources.SccAppResources;
import com.callenor.widgets.SccButton;
import com.callenor.widgets.table.SccSortedTable;
import com.callenor.widgets.table.SccTableModel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ListPanel extends JPanel implements IRefreshListener {
	
	private static final long serialVersionUID = 8576767665119496088L;
	
	private final JTextField filterText;
	private final SccSortedTable  table;
	private final SccTableModel<Object> tableModel;
	/**
	 * Unfiltered rows captured when filtering starts; null again after a cancel.
	 */
	private ArrayList<ArrayList<Object>> originalModel;
	private final GraphManager mgr;
	/**
	 * Placeholder shown in gray while the filter field is empty and unfocused.
	 */
	private final String GRAY_TEXT = ActionsHelper.getString("Filter_gray_text");

	public ListPanel(GraphManager mgr) {
		super(new BorderLayout());
		this.mgr = mgr;
		this.mgr.addRefreshListener(this);
		
		this.tableModel = new SccTableModel<Object>(
				new ArrayList<ArrayList<Object>>(),
				new String[]{
						ActionsHelper.getString("Date"),
						ActionsHelper.getString("Transaction"),
						ActionsHelper.getString("Description"),
						ActionsHelper.getString("Sum"),
						ActionsHelper.getString("Balance")}
		); 
		
		this.table = new SccSortedTable(tableModel, new ListTransactionsRenderer(this.mgr));
		this.table.setRowHeight(20);
		JScrollPane sp = new JScrollPane(this.table);
		sp.setBorder(BorderFactory.createEmptyBorder());
		add(sp, BorderLayout.CENTER);
		
		// header
		JPanel fp = new JPanel(new GridBagLayout());
		add(fp, BorderLayout.NORTH);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(1, 3, 1, 0);
		fp.add(new JLabel(ActionsHelper.getString("Filter") + " ",
				SccAppResources.getIcon("MAGNIFY_GLASS_ICON"),
				SwingConstants.RIGHT), gbc);
		gbc.gridx++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 100.0;
		filterText = new JTextField();
		filterText.setToolTipText(ActionsHelper.getString("Filter_text_tooltip"));
		filterText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				String filter = filterText.getText();
				// keyTyped fires before the field changes, so the typed character is appended by
				// hand; control keys add nothing (a backspace has already deleted on key press).
				if (!Character.isISOControl(e.getKeyChar())) {
					filter += e.getKeyChar();
				}
				if (originalModel == null) {
					originalModel = tableModel.getData();
				}
				String toLowerCase = filter.toLowerCase();
				ArrayList<ArrayList<Object>> list = new ArrayList<ArrayList<Object>>();
				// Rows are scanned from last to first and inserted at index 0, so the filtered
				// rows keep their original order. A row is kept as soon as any one of its cells
				// matches.
				for (int i = originalModel.size(); --i >= 0;) {
					loop2: for (Object obj:originalModel.get(i)) {
						String vall = obj == null ? "" : obj.toString(); 
						// Cells match case-insensitively as text, so an empty filter keeps every
						// row; null cells count as empty text.
						if (vall.toLowerCase().indexOf(toLowerCase) >= 0) {
							list.add(0, originalModel.get(i));
							break loop2;
						}
						// A cell that parses as a number is also tried in its currency form, so
						// typing an amount as the table displays it finds a Double cell. Cells
						// that do not parse end in the catch and are skipped.
						try {
							double d = MTSccUtil.getDoubleFrom(vall, mgr.getLocale());
							vall = MTSccUtil.getCurrencyString(d, mgr.getLocale());
							if (vall.indexOf(toLowerCase) >= 0) {
								list.add(0, originalModel.get(i));
								break loop2;
							}
						} catch (Exception ex) {
							// just ignore
						}
					}
				}
				tableModel.setData(list);
			}
		});
		filterText.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// Focus removes the placeholder, and leaving the field empty puts it back.
				if (filterText.getText().trim().equals(GRAY_TEXT)) {
					filterText.setText("");
					filterText.setForeground(UIManager.getColor("textText"));
				}
			}
			@Override
			public void focusLost(FocusEvent e) {
				if (filterText.getText().trim().length() == 0) {
					filterText.setText(GRAY_TEXT);
					filterText.setForeground(UIManager.getColor("textInactiveText"));
				}
			}
			
		});
		fp.add(filterText, gbc);
		fp.setBorder(BorderFactory.createEtchedBorder());
		gbc.gridx++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		SccButton cancelButton = new SccButton(SccAppResources.getIcon("CANCEL_ICON"));
		cancelButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				handleCancelFilter();				
			}
		});
		cancelButton.setToolTipText(ActionsHelper.getString("Filter_cancel_button_tooltip"));
		fp.add(cancelButton, gbc);		
		setBorder(BorderFactory.createEmptyBorder());
		// Runs last, so the filter field and table already exist when the placeholder is set and
		// the rows are first loaded.
		handleCancelFilter();
	}
	
	public void handleCancelFilter() {
		filterText.setText(GRAY_TEXT);
		filterText.setForeground(UIManager.getColor("textInactiveText"));
		refreshTableModel();
		originalModel = null;
	}

	/* (non-Javadoc)
	 * @see com.callenor.mt.gui.event.IRefreshListener#requestRefresh(com.callenor.mt.gui.event.RefreshEvent)
	 */
	public void requestRefresh(RefreshEvent e) {
		// The table shows all rows again, so the filter is cancelled with its old snapshot.
		handleCancelFilter();
	}

	/**
	 * Builds one row per transaction, whose balance column is filled by the following ResultView.
	 * Row a starts as the opening row: the limit text (or empty), then three empty cells, and the
	 * first ResultView adds its sum as that row's balance. Each other view opens a new row, and
	 * that row is added only when a later ResultView appends the balance, so a transaction after
	 * the last result view is not listed.
	 */
	private void refreshTableModel() {
		ArrayList<ArrayList<Object>> list = new ArrayList<ArrayList<Object>>();
		GraphView[] views = mgr.getGraphViews();
		ArrayList<Object> a = new ArrayList<Object>();
		if (mgr.getMinLimit() > 0) {
			a.add(ActionsHelper.getString("Limit_=_") + 
					MTSccUtil.getCurrencyString(mgr.getMinLimit(), mgr.getLocale()));
		} else {
			a.add("");
		}
		a.add("");
		a.add("");
		a.add("");
		boolean init = true;
		for (int i = 0; i < views.length; i++) {
			if (views[i] instanceof ResultView) {
				GraphObjectModel m = views[i].getModel();
				if (init) {
					init = false;
				}
				a.add(Double.valueOf(m.getSum()));
				list.add(a);
			} else {
				a = new ArrayList<Object>();
				GraphObjectModel m = views[i].getModel();
				a.add(m.getDate());
				boolean added = m.getAdded();
				a.add(added ? ActionsHelper.getString("Income") : ActionsHelper.getString("Expense"));
				a.add(m.getDescription());
				// Expenses are stored negated: an expense of 30 becomes -30.0 and an income of 30
				// becomes 30.0.
				double factor = added ? 1 : -1;
				a.add(Double.valueOf(factor * m.getSum()));
			}
		}
		this.tableModel.setData(list);
	}
}

/*
 * Charts a report: each category of the report becomes one series of signed activity sums, and a
 * final balance series is sampled on the days those activities fall on. The chart is built once in
 * the constructor and rebuilt from scratch on every refresh event from the graph manager, which
 * also supplies the views, the balances and the locale.
 */
package com.callenor.mt.gui.panels;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.gui.event.IRefreshListener;
import com.callenor.mt.gui.event.RefreshEvent;
import com.callenor.mt.gui.graph.ActivityView;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.GraphView;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.mt.gui.graph.model.GraphObjectModel;
import com.callenor.mt.gui.graph.model.Report;
import com.callenor.widgets.SccPanel;
import com.callenor.widgets.charts.ChartValue;
import com.callenor.widgets.charts.FreeMultiChartHelper;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartPanel;

public class UserReportPanel extends SccPanel implements IRefreshListener
{
	private static final long serialVersionUID = -3588261754478558492L;

	private ChartPanel chartPanel_;
	private final Report repo_;
	private final GraphManager mgr_;
	
	public UserReportPanel(GraphManager mgr, Report repo)
	{
		super(new BorderLayout());
		mgr_ = mgr;
			//
		repo_ = repo;
			//
		mgr.addRefreshListener(this);
			//
		addChartPanel();
	}
	private void addChartPanel()
	{
			// We need the structure Map<CategoryName, List<ChartValue>> to get the
			// desired chart panel
		String name = repo_.getDescription();
		JLabel lab = new JLabel(name, SwingConstants.CENTER);
		lab.setFont(new Font(ActionsHelper.getString("Default"), Font.BOLD, 14));
			//
		List<Date> horScale = new ArrayList<Date>();
		Map<String, List<ChartValue>> dataset = new LinkedHashMap<String, List<ChartValue>>();
		// Series follow the key order of the report's categories map. Because puts are keyed by
		// category name, two categories with the same name leave only the later series.
		for (Category cat : repo_.getCategoriesMap().keySet())
		{
			List<ChartValue> vals = createChartValues(cat, horScale);
			dataset.put(cat.getName(), vals);
			// Sorting after each category keeps the shared day list ascending, and the balance
			// series below relies on that final order.
			Collections.sort(horScale);
		}
		// The balance is sampled only on days that carry a matching activity, so a report with no
		// such activities yields an empty balance series.
		dataset.put(ActionsHelper.getString("Balance"), createBalanceValues(horScale));
			//
		chartPanel_ = FreeMultiChartHelper.createPanel(name, dataset, mgr_.getLocale());
		add(chartPanel_, BorderLayout.CENTER);
	}
	private List<ChartValue> createBalanceValues(List<Date> horScale)
	{
		List<ChartValue> vals = new ArrayList<ChartValue>();
		for (Date date : horScale)
		{
			double balance = mgr_.getBalanceAt(date);
			vals.add(new ChartValue(balance, "Balance", date));
		}
		return vals;
	}
	private List<ChartValue> createChartValues(Category cat, List<Date> horScale)
	{
		List<ChartValue> chartVals = new ArrayList<ChartValue>();
			//
		if (cat == null)
		{
			return chartVals;
		}
			//
		for (GraphView gv : mgr_.getGraphViews())
		{
			GraphObjectModel goModel = gv.getModel();
			if (gv instanceof ActivityView)
			{
				if (goModel.getType() == cat)
				{
					Date date = (Date)goModel.getDate().clone();
					// Truncates to midnight, so 14:30 and 09:00 on the same day give equal dates,
					// and contains() then keeps one entry per day.
					Date dumDate = new Date(date.getYear(), date.getMonth(), date.getDate());
					if (!(horScale.contains(dumDate)))
					{
						horScale.add(dumDate);
					}
					double sum = goModel.getSum();
					// An expense sum of 40 is plotted as -40 and income as +40. The value keeps
					// the activity's full date rather than the truncated day.
					chartVals.add(new ChartValue((cat.isExpense()?-1:+1)*sum, goModel.getDescription(), goModel.getDate()));
				}
			}
		}		
		return chartVals;
	}
	public void requestRefresh(RefreshEvent re)
	{
		if (chartPanel_ != null)
		{
			// Drops the old chart before a new one is built, so the panel never holds two charts.
			remove(chartPanel_);
		}
		addChartPanel();
		revalidate();
		repaint();
	}
}

/*
 * Shows activity amounts as JFree charts in left-side tabs and keeps them current through the
 * GraphManager's refresh events. The first tab is a pie of summed amounts per category. Each
 * following tab is a bar chart of the single activities of one category, created only for
 * categories that had activities when the panel was built. createCategoryPie computes both kinds
 * of data from the manager's ActivityView models. requestRefresh makes every CatPanel recompute
 * its list and swap the new dataset into its existing plot, so the set of tabs does not change
 * after construction.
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
import com.callenor.widgets.charts.ChartValue;
import com.callenor.widgets.charts.FreeBarHelper;
import com.callenor.widgets.charts.FreePieHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.Drawable;

/**
 * Categories panel that contains a sort of archive for our activities.
 */
public class CategoriesPanel extends JPanel implements IRefreshListener {
	private static final long serialVersionUID = -4867200047720702865L;
	private final GraphManager mgr;
	private final JTabbedPane tabs;
	
	public CategoriesPanel(GraphManager mgr) {
		super(new BorderLayout());
		
		this.mgr = mgr;
		this.mgr.addRefreshListener(this);
		
		tabs = new JTabbedPane(JTabbedPane.TOP);
		tabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				System.gc();
			}
		});
		add(tabs, BorderLayout.CENTER);
		tabs.setTabPlacement(JTabbedPane.LEFT);
		
		CatPanel catPanel = new CatPanel(null, createCategoryPie(null));
		tabs.add(ActionsHelper.getString("All_Categories"), catPanel);
		// getComponentCount()-1 is the index of the tab just added.
		tabs.setToolTipTextAt(tabs.getComponentCount()-1, ActionsHelper.getString("All_Categories"));

		// set-up the pies
		for (Category cat : Category.values()) {
			List<ChartValue> pairCats = createCategoryPie(cat);
			// Categories without activities at build time get no tab. A later refresh does not add
			// one.
			if (pairCats.size() == 0) {
				// nothing to display
				continue;
			}
			
			// category description / translation
			String catDescr = cat.getName();
			tabs.add(" " + catDescr, catPanel = new CatPanel(cat, pairCats));
			tabs.setIconAt(tabs.getComponentCount()-1, catPanel.cat.getIcon());
			tabs.setToolTipTextAt(tabs.getComponentCount()-1, catPanel.cat.getDescription());
		}
	}
	
	@Override
	public void requestRefresh(RefreshEvent e) {
		Component ca;
		int tabsCount = tabs.getComponentCount();
		// Walks all tabs from last to first and refreshes only CatPanel tabs.
		while (--tabsCount >= 0) {
			if ((ca = tabs.getComponent(tabsCount)) instanceof CatPanel) {
				((CatPanel)ca).refresh();
			}
		}
		repaint();
	}

	/**
	 * Build the chart values: totals per category when no category is given,
	 * otherwise the single activities of the given category.
	 * @return list of chart values
	 */
	private List<ChartValue> createCategoryPie(Category byCategory) {
		List<ChartValue> list = new ArrayList<ChartValue>();
		GraphObjectModel value;
		
		// With no category, values are summed per type. Food activities of 10 and 5.5 give one
		// value of 15.5 labelled with Food's description.
		if (byCategory == null) {
			// all categories
			Map<Category, Double> sums = new HashMap<Category, Double>();
			Double d;
			// calculate the initial values
			for (GraphView g : mgr.getGraphViews()) {
				value = g.getModel();
				// Only ActivityView models count, and sums are added as stored, whatever getAdded
				// says.
				if (g instanceof ActivityView) {
					d = sums.get(value.getType());
					if (d == null) {
						sums.put(value.getType(), value.getSum());
					} else {
						sums.put(value.getType(), d + value.getSum());
					}
				}
			}
			
			// add to the list
			double sum;
			for (Category cat : Category.values()) {
				d = sums.get(cat);
				sum = d == null ? 0.0d : d.doubleValue();
				// Categories whose total is exactly zero are left out of the pie, as are
				// categories with no activity.
				if (Double.compare(sum, 0.0d) == 0) {
					continue;
				}
				list.add(new ChartValue(sum, cat.getDescription()));
			}
		} else {
			for (GraphView g : mgr.getGraphViews()) {
				value = g.getModel();
				// With a category, each matching activity becomes its own value carrying its date.
				// Nothing is aggregated.
				if (g instanceof ActivityView && value.getType() == byCategory) {
					double d = value.getSum();
					list.add(new ChartValue(d, value.getDescription(), value.getDate()));
				}
			}
		}
		
		return list;
	}
	
	class CatPanel extends JPanel implements Drawable {
		private static final long serialVersionUID = -7750363589750408350L;
		
		final Category cat;
		final ChartPanel chartPanel_;
		final List<ChartValue> values_;

		public CatPanel(Category cat, List<ChartValue> values) {
			super(new BorderLayout());
			this.cat = cat;
			values_ = values;
			String title = cat == null ? ActionsHelper.getString("All_Categories") : cat.getDescription();
			
			JLabel l = new JLabel(title, JLabel.CENTER);
			l.setFont(new Font(ActionsHelper.getString("Default"), Font.BOLD, 14));
			
			// The whole-total tab uses a pie. Category tabs use a bar chart whose series key is
			// the category name, and refresh must build its dataset with that same key.
			if (cat == null) {
				// Pie
				chartPanel_ = FreePieHelper.createPanel(title, values, mgr.getLocale());
			} else {
				// Bar
				chartPanel_ = FreeBarHelper.createPanel(title, cat != null ? cat.getName() : "Total", values, mgr.getLocale());
			}
			
			add(chartPanel_, BorderLayout.CENTER);
		}
		
		@Override
		public void draw(Graphics2D graphics, Rectangle2D area) {
			chartPanel_.getChart().draw(graphics, area);
		}
		
		public void refresh() {
			List<ChartValue> list = createCategoryPie(cat);
			// The dataset type is chosen by the plot class, so each tab keeps its chart and only
			// its data is replaced.
			Plot p = chartPanel_.getChart().getPlot();
			if (p instanceof PiePlot) {
				// refresh data world
				PieDataset newData = FreePieHelper.createDataset(list);
				((PiePlot)p).setDataset(newData);
				chartPanel_.repaint();
			} else if (p instanceof CategoryPlot) {
				CategoryDataset dataset = FreeBarHelper.createDataset(cat != null ? cat.getName() : "Total", list);
				((CategoryPlot)p).setDataset(dataset);
				chartPanel_.repaint();
			}
		}
	}
}

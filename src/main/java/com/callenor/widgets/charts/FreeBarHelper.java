/*
 * Builds a Swing panel holding a 3D vertical bar chart from a list of chart values, using
 * JFreeChart. createDataset turns the values into a category dataset with a single category, and
 * createPanel hands that dataset to the chart factory, then styles the plot, renderer and tooltips
 * before wrapping the chart in a panel.
 */
package com.callenor.widgets.charts;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class FreeBarHelper 
{

	/**
	 * Each value becomes its own series, keyed by its text and its date, inside one category
	 * called name.
	 */
	public static CategoryDataset createDataset( final String name, final List<ChartValue> values) 
	{
		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		Iterator<ChartValue> it = values.iterator();
		while (it.hasNext())
		{
			ChartValue cmv = it.next();
			final double d = cmv.getValue();
			// A date is appended to the series key, so entries with the same text but different
			// dates stay separate series; entries whose keys match share a series, and addValue
			// replaces the earlier value.
			final String key = cmv.getDate() == null ? cmv.getText() : cmv.getText() + " " + MTSccUtil.getShortStringFrom(cmv.getDate());
			
			dataset.addValue(d, key, name );
		}
	    return dataset;
	    
	}

	public static ChartPanel createPanel( String title, String name,	List<ChartValue> values, Locale loc ) 
	{
		JFreeChart chart = ChartFactory.createBarChart3D(
				title,          // chart title
	            null,               // domain axis label
	            null,                  // range axis label
	            createDataset( name, values),                  // data
		        PlotOrientation.VERTICAL, // orientation
		        true,                     // include legend
		        true,                     // tooltips?
		        false                     // URLs?
		    );
		 
		chart.setBackgroundPaint(new Color(255, 255, 255, 1));;
		    // NOW DO SOME OPTIONAL CUSTOMISATION OF THE CHART...
		 CategoryPlot plot = (CategoryPlot) chart.getPlot();
		 plot.setBackgroundAlpha( 0f );
		 plot.setRangeGridlinePaint( Color.lightGray );
		 plot.setNoDataMessage(ActionsHelper.getString("No_data_available"));
		 ((NumberAxis) plot.getRangeAxis()).setStandardTickUnits( NumberAxis.createIntegerTickUnits() );

		 BarRenderer rend = (BarRenderer) plot.getRenderer();
		 rend.setMaximumBarWidth(0.03);

		 // One tooltip generator is set per series index from values.size()-1 down to 0. Each
		 // tooltip shows the series key and the value formatted as currency for loc.
		 for( int i=values.size()-1; i>=0; --i )
		 {
			 rend.setSeriesToolTipGenerator( i,  new StandardCategoryToolTipGenerator( "{0}: {2}", NumberFormat.getCurrencyInstance(loc)) );
		 }
		 
		    // OPTIONAL CUSTOMISATION COMPLETED.
		 ChartPanel chartPanel = new ChartPanel( chart );
		 chartPanel.setInitialDelay( 200 );
		 chartPanel.setDismissDelay( 3000 );
		 return chartPanel;
	}
}

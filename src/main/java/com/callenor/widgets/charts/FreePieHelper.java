/*
 * Builds a Swing panel holding a JFreeChart pie chart from a list of chart values, with each
 * value's text naming its slice. The plot gets currency-and-percent labels and tooltips and a
 * nearly transparent white background and outline, and it hides zero or null sections.
 */
package com.callenor.widgets.charts;

import com.callenor.mt.cmn.ActionsHelper;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleInsets;

public class FreePieHelper 
{
	public static PieDataset createDataset( final List<ChartValue> values) 
	{
		PieDataset pieDataset = null;

		final DefaultPieDataset dataset = new DefaultPieDataset();
		for( ChartValue cmv: values)
		{
			final double d = cmv.getValue();
			final String key = cmv.getText();
			
			// setValue on an existing key replaces its value, so values sharing the same text
			// become one slice showing the last value, not their sum.
			dataset.setValue(key, d);
		}
	    pieDataset = dataset;
	    
	    return pieDataset;
	}

	public static ChartPanel createPanel( String title, List<ChartValue> values, Locale loc ) 
	{
		// create a dataset...
		PieDataset data = createDataset( values);
		// create a chart...
		JFreeChart chart = ChartFactory.createPieChart(title, data, false, true, loc);
		
		Color color = new Color(255, 255, 255, 1);
		
		chart.setBackgroundPaint(color);
	    PiePlot plot = (PiePlot) chart.getPlot();
	    // {0} is the slice key, {1} its value as currency for loc, and {2} its share of the total
	    // as a percent.
	    plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}: {1} ({2})", NumberFormat.getCurrencyInstance(loc), NumberFormat.getPercentInstance(loc)));
	    
	    plot.setToolTipGenerator( new StandardPieToolTipGenerator( "{0}: {1} ({2})", NumberFormat.getCurrencyInstance(loc), NumberFormat.getPercentInstance(loc)));
	    plot.setInsets(new RectangleInsets(0, 0, 0, 0));
	    plot.setSectionOutlinesVisible( false );
	    plot.setNoDataMessage(ActionsHelper.getString("No_data_available"));
	    plot.setBackgroundPaint(color);
	    plot.setOutlinePaint(color);
	    plot.setSimpleLabels(false);
	    // Circular keeps the pie round however the panel is resized.
	    plot.setCircular( true );
	    plot.setIgnoreZeroValues(true);
	    plot.setIgnoreNullValues(true);
	    plot.setShadowPaint(color);
	    
	    ChartPanel chartPanel = new ChartPanel( chart );
	    chartPanel.setInitialDelay( 200 );
	    chartPanel.setDismissDelay( 3000 );
	    return chartPanel;
	}

}

/*
 * Builds a Swing panel with a JFreeChart XY line chart that plots one line per map entry against
 * time. createDataset turns each list into a series whose x values are the dates in milliseconds
 * and whose y values are the amounts. createPanel charts that dataset with a date domain axis,
 * integer range ticks, date-and-currency tooltips and a vertical marker at the current time.
 */
package com.callenor.widgets.charts;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.gui.MainFrame;
import com.callenor.widgets.SccUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYDataset;

public class FreeMultiChartHelper 
{

	public static XYDataset createDataset( final Map<String, List<ChartValue>> map )
	{
		final DefaultXYDataset dataset = new DefaultXYDataset();
		Set<String> set = map.keySet();
		
		for( String key: set )
		{
			List<ChartValue> values = map.get(key);
			// Row 0 holds the x values and row 1 the y values, the layout
			// DefaultXYDataset.addSeries expects; points keep list order.
			double[][] data = new double[2][values.size()];
			int j=0;
			for( ChartValue cv : values )
			{
				// Every value in these lists needs a date, since getDate() is used directly here.
				data[0][j] = cv.getDate().getTime(); // milliseconds 
				data[1][j] = cv.getValue();
				++j;
			}
			dataset.addSeries(key, data);
		}
		return dataset;
	}
	
	public static ChartPanel createPanel( String title, Map<String, List<ChartValue>> map, Locale loc ) 
	{
		 JFreeChart chart = ChartFactory.createXYLineChart(
		            title,        // chart title
		            null,            // domain axis label
		            null,            // range axis label
		            createDataset( map ),            // data
		            PlotOrientation.VERTICAL,
		            true,               // include legend
		            true,               // tooltips
		            false               // urls
		        );
		 	
		 	chart.setBackgroundPaint(new Color(255, 255, 255, 1));;
		    // NOW DO SOME OPTIONAL CUSTOMISATION OF THE CHART...
		 	XYPlot plot = (XYPlot) chart.getPlot();  
		 	
		 	plot.setBackgroundAlpha( 0f );
		 	plot.setRangeGridlinePaint( Color.lightGray );
		 	plot.setNoDataMessage(ActionsHelper.getString("No_data_available"));
		 	
		    // {0} is the series key, {1} the x value shown as a long date in the GUI locale, and
		    // {2} the y value shown as currency for loc.
		    StandardXYToolTipGenerator gen = new StandardXYToolTipGenerator(
		    "{0}: {2} ~ {1}",
		                DateFormat.getDateInstance(DateFormat.LONG,MainFrame.THIS.getGuiLocale()), NumberFormat.getCurrencyInstance(loc));
		    
		    XYItemRenderer r = new DefaultXYItemRenderer();
	        	r.setBaseSeriesVisible(true);
	        	r.setBaseToolTipGenerator(gen);
	            // Only the series with the highest index, map.size()-1, gets a dashed 2-pixel line
	            // (4 on, 4 off); the others keep the default stroke. Which key that is follows the
	            // map's key iteration order.
	            if (map.size()>0){
		            Stroke stroke1 = new BasicStroke(
		            		2.0f, 
		            		BasicStroke.CAP_ROUND, 
		            		BasicStroke.JOIN_BEVEL, 
		            		1.0f, 
		            		new float[] {4.0f, 4.0f}, 
		            		0.0f
		            );
		            
			            int i = map.size()-1;
			            r.setSeriesStroke(i, stroke1);
	            }
	            
	            plot.setRenderer(r);
	       	        
           NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
		   rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		    
		    // A DateAxis replaces the default number axis so the millisecond x values read as
		    // dates.
		    DateAxis axis = new DateAxis();
		    		    
		    axis.setTickMarksVisible(true);
		    plot.setDomainAxis(axis);
		    
		    // The marker is fixed at the moment the panel is built and does not move afterwards.
		    ValueMarker marker = new ValueMarker(System.currentTimeMillis());
		    marker.setLabel("Today " + SccUtil.getCurrentDateLongText());
		    plot.addDomainMarker(marker);
		    
		    ChartPanel chartPanel = new ChartPanel( chart );
		    chartPanel.setInitialDelay( 200 );
		    chartPanel.setDismissDelay( 3000 );
		    return chartPanel;
	}
}

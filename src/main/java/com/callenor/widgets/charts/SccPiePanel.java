/*
 * A Swing panel that paints its own pie chart of chart values without JFreeChart and can show a
 * legend beside it. The inner DrawPie component draws numbered slices from the shared slices list
 * each time it paints. MyListRenderer draws each legend row with the number and color of the slice
 * at the same position. setSlices replaces the list, refreshes the legend and total when the
 * legend is on, and repaints; the legend list and total label exist only when the panel is built
 * with drawLegend true.
 */
package com.callenor.widgets.charts;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.widgets.SccColorsMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SccPiePanel extends JPanel 
{
	private static final long serialVersionUID = 7491194289393877192L;
	
	/**
	 * Slices and legend rows pick colors by position modulo this array's length, so a list longer
	 * than the array reuses colors from the start.
	 */
	static Color sliceColors[] = { 
		SccColorsMap.darker( Color.blue, 20 ),
		Color.blue,
		SccColorsMap.brighter( Color.blue, 50 ),
		SccColorsMap.brighter( Color.blue, 75 ),		
		SccColorsMap.darker( Color.yellow, 40 ),
		SccColorsMap.darker( Color.yellow, 15 ),		
		SccColorsMap.darker( Color.yellow, 5 ),
		SccColorsMap.brighter( Color.yellow, 50 ),
		SccColorsMap.darker( Color.red, 20 ),
		Color.red,
		SccColorsMap.brighter( Color.red, 50 ),		
		SccColorsMap.brighter( Color.red, 75 ),
		SccColorsMap.darker( Color.green, 40 ),
		SccColorsMap.darker( Color.green, 10 ),		
		SccColorsMap.brighter( Color.green, 20 ),
		SccColorsMap.brighter( Color.green, 60 ),
		SccColorsMap.darker( Color.lightGray, 35 ),		
		SccColorsMap.darker( Color.lightGray, 20 ),
		Color.lightGray,
		SccColorsMap.brighter( Color.lightGray, 15 ),
		SccColorsMap.darker( Color.cyan, 45 ),
		SccColorsMap.darker( Color.cyan, 20 ),		
		Color.cyan,
		SccColorsMap.brighter( Color.cyan, 70 ),
		SccColorsMap.darker( Color.magenta, 45 ),
		SccColorsMap.darker( Color.magenta, 20 ),		
		Color.magenta,
		SccColorsMap.brighter( Color.magenta, 60 )
	};
	
	JList list;
	JLabel total;
	
	List<ChartValue> slices= new ArrayList<ChartValue>();

	boolean drawLegend = true;
	
	/**
	 * Demo that shows twenty slices without a legend; with 28 colors in the array, each slice
	 * still gets its own color.
	 */
	public static void main( final String args[])
	{
		JFrame f = new JFrame();
		final SccPiePanel sp = new SccPiePanel(false);
		List<ChartValue> slices = new  ArrayList<ChartValue> ();
		slices.add( new ChartValue(25, "Controls"));
		slices.add( new ChartValue(33, "Swing"));
		slices.add( new ChartValue(20, "Factory"));
		slices.add( new ChartValue(15, "Trains"));

		slices.add( new ChartValue(25, "Controls"));
		slices.add( new ChartValue(33, "Swing"));
		slices.add( new ChartValue(20, "Factory"));
		slices.add( new ChartValue(15, "Trains"));

		slices.add( new ChartValue(25, "Controls"));
		slices.add( new ChartValue(33, "Swing"));
		slices.add( new ChartValue(20, "Factory"));
		slices.add( new ChartValue(15, "Trains"));

		slices.add( new ChartValue(25, "Controls"));
		slices.add( new ChartValue(33, "Swing"));
		slices.add( new ChartValue(20, "Factory"));
		slices.add( new ChartValue(15, "Trains"));

		slices.add( new ChartValue(25, "Controls"));
		slices.add( new ChartValue(33, "Swing"));
		slices.add( new ChartValue(20, "Factory"));
		slices.add( new ChartValue(15, "Trains"));

		sp.setSlices( slices );
		f.getContentPane().add( sp );
		f.setSize( 300, 200 );
		f.setVisible( true );
	}
	
	public SccPiePanel(boolean drawlegend)
	{
		super(new BorderLayout());
		drawLegend = drawlegend;
		createUI();
	}
	
	public void setSlices( List<ChartValue>  slices )
	{
		// The list is kept by reference, so later changes to it appear on the next repaint.
		this.slices = slices;
		if( drawLegend ){
			list.setListData( slices.toArray() );
			
			double sum = 0;
			
			int i = slices.size();
			while( --i >= 0 ){
				sum += slices.get(i).getValue();
			}
			
			total.setText( ActionsHelper.getString("Total")+ ": " + MTSccUtil.getCurrencyString( (float)sum,null));
			// revalidate lets the layout resize the legend for the new rows and total text.
			revalidate();
		}
		repaint();
	}
	
	private void createUI()
	{
		
		add( new DrawPie(), BorderLayout.CENTER );
		
		if( drawLegend )
		{
			final JPanel p = new JPanel( new BorderLayout() );
			add( p, BorderLayout.EAST );
			
			// The list starts with the current slices, which are still empty during construction;
			// setSlices later replaces its data.
			list = new JList( slices.toArray() );
			
			p.add( new JScrollPane( list ), BorderLayout.CENTER );
			
			total = new JLabel( ActionsHelper.getString("Total") + ": " );
			total.setBorder( BorderFactory.createEtchedBorder() );
			p.add( total, BorderLayout.SOUTH );
			
			list.setCellRenderer( new MyListRenderer());
		}
	}
	
	class DrawPie extends JComponent
	{
		private static final long serialVersionUID = 1381537266380959460L;

		public void drawPie(Graphics2D g, Rectangle area, List<ChartValue> slices ) 
		{
	        g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
	        g.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
	        
	        // The pie is drawn in a square whose side is the shorter side of area, anchored at its
	        // top-left corner; area is shrunk in place so its center becomes the square's center.
	        int mindim = Math.min(area.width, area.height);
	        
	        area.width = mindim;
	        area.height = mindim;
	        
	        double total = 0.0D;
	        
	        int i = slices.size();
			while( --i >= 0 ){
				total += slices.get(i).getValue();
			}
	        
	        int curValue = 0;
	        int startAngle = 0;
	        
	        for (int i1 = 0; i1 < slices.size(); i1++) {
	            startAngle += curValue;
	            // Each slice spans its share of 360 degrees rounded to whole degrees and starts
	            // where the previous one ended, counterclockwise from 3 o'clock as fillArc
	            // measures. For 25, 33, 20 and 15 (total 93), the spans are 97, 128 and 77, and
	            // the last slice takes 360-302=58.
	            curValue = (int) Math.round( slices.get(i1).getValue() * 360 / total);
	            int int_angle = (int) (slices.get(i1).getValue() * 360 / (2*total));
	            // the last slice takes the rest of the circle to absorb rounding errors
	            if( i1 == slices.size() -1 ) {
	                curValue = 360 - startAngle;
	                int_angle = curValue / 2;
	            }
	            g.setColor(sliceColors[i1 % sliceColors.length]);
	            g.fillArc(area.x, area.y, mindim, mindim, startAngle, curValue);
	            
		        // Antialiasing drops to default while the number label is drawn and is switched
		        // back on for the next slice.
		        g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT );
	            g.setColor(Color.black);            
	            double dbl_x_center = area.getCenterX(); double dbl_y_center = area.getCenterY();
	            int sliceRadius = mindim/3;
	            // Labels sit one third of the diameter from the center, on the slice's middle
	            // angle; y is subtracted because screen y grows downward while the angles grow
	            // counterclockwise.
	            int int_delta_from_centre = sliceRadius; 
	            double dbl_actual_angle = Math.toRadians(startAngle+int_angle);
	            int int_x_label = (int) (dbl_x_center + int_delta_from_centre * Math.cos(dbl_actual_angle));
	            int int_y_label = (int) (dbl_y_center - int_delta_from_centre * Math.sin(dbl_actual_angle));

	            // The label is the slice's 1-based position, which matches the number in its
	            // legend row.
	            String text = (i1+1)+"";
	            Rectangle2D txtSize = g.getFontMetrics().getStringBounds( text, g);
	            g.drawString( text ,int_x_label -(txtSize.getBounds().width/2), int_y_label+1 );
		        g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
	        }
	        
	        g.setColor(Color.black);
	        // Using mindim-1 keeps the outline's right and bottom edges inside the square.
	        g.drawOval(area.x, area.y, mindim-1, mindim-1);
	    }
		
		@Override
		public void paint( Graphics g )
		{
			super.paint( g );
			// This leaves a 20-pixel margin on each side, so a component under 40 pixels in either
			// dimension gives a zero or negative pie size.
			Rectangle r = new Rectangle(20,20,getWidth()-40,getHeight()-40);
			drawPie( (Graphics2D) g, r, slices );
		}
	}
	
	class MyListRenderer extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = -4895427950227046830L;
		/**
		 * Insets are forced to zero so the row adds no padding around the index and text labels.
		 */
		JPanel pane = new JPanel(new BorderLayout(6,6)){
			private static final long serialVersionUID = -1414486719912629652L;
			@Override
			public Insets getInsets(){
				return new Insets(0,0,0,0);
			}
		};

		JLabel lIndex;
		JLabel lText;
		
		MyListRenderer()
		{
			pane.setOpaque( false );
			
			lIndex = new JLabel(" 00 ");			
			lIndex.setOpaque( true );
			lIndex.setBorder( BorderFactory.createLineBorder( Color.white));
			
			lText = new JLabel( " bla bla ");
			lText.setFont( new Font("Serif", Font.PLAIN, 12) );
			
			pane.add( lIndex, BorderLayout.WEST );
			pane.add( lText, BorderLayout.CENTER );
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
		{
			// The superclass call prepares this label, which is returned only for values that are
			// not ChartValue; chart values get the custom pane instead.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			if( value instanceof ChartValue ){
				final ChartValue cmv = (ChartValue) value;
				// index+1 matches the number painted on the slice, and the background uses the
				// same color lookup as that slice.
				lIndex.setText(" " + MTSccUtil.get2Digits(index+1)+" ");
				lIndex.setBackground(sliceColors[ index % sliceColors.length]);
				
				lText.setText( "  " +cmv.toString()+"  " );
				return pane;
			}
			return this;
		}
		
	}
}

/*
 * Plots a running balance as a line chart and explains each step by tooltip. When the GraphManager
 * signals a refresh, or the panel is resized, calculateGraph turns the manager's views into pixel
 * coordinates. Every ResultView sum becomes a plotted point, and every other view becomes an HTML
 * description-and-date snippet. paintEvolution then draws from those shared arrays and, while
 * drawing, stores the bounds of each change label in rects, which handleMouseMoved searches to
 * build the tooltip. Painting therefore depends on calculateGraph having run, and tooltips depend
 * on a paint having run after it.
 */
package com.callenor.mt.gui.panels;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.event.IRefreshListener;
import com.callenor.mt.gui.event.RefreshEvent;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.GraphView;
import com.callenor.mt.gui.graph.ResultView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

import javax.swing.JPanel;

public class EvolutionPanel extends JPanel implements IRefreshListener {
	private static final long serialVersionUID = -4223777295750597883L;
	
	private final GraphManager mgr;
	/**
	 * values, xs, ys and rects are parallel arrays indexed by plotted point and rebuilt together
	 * by calculateGraph; rects[i] is the hit box of the change label drawn for point i and stays
	 * null for point 0.
	 */
	private double[] values;
	private int xs[], ys[];
	private Rectangle[] rects; 
	/**
	 * HTML snippets of the non-result views in the manager's order; the tooltip of point i shows
	 * dates[i - 1], the entry between point i - 1 and point i.
	 */
	private String[] dates;
	/**
	 * Plot area: its x is the y-axis position and its y is where the highest value maps.
	 */
	private final Rectangle r = new Rectangle();
	// Y - Axe
	private int	yAxe;
	// limit visualization
	private int yLimit;

	/**
	 * Registers for manager refreshes; a resize recomputes the coordinates because they scale with
	 * the current size.
	 */
	public EvolutionPanel(GraphManager mgr) {
		this.mgr = mgr;
		mgr.addRefreshListener(this);
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				calculateGraph();
				repaint();
			}
		});
		
		this.addMouseMotionListener(new MouseMotionAdapter() {	
			@Override
			public void mouseMoved(MouseEvent e) {
				EvolutionPanel.this.handleMouseMoved(e);
			}			
		});
	}
	
    @Override
	public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        paintEvolution(g);
    }
	
    /**
     * Draws the optional limit line, the axes with a "0.0" mark at yAxe, then a segment for each
     * pair of consecutive points. Each label's font change is undone right after it, so later
     * labels start from the original font. Does nothing until calculateGraph has found a result
     * view.
     */
    public void paintEvolution(Graphics g) {
    	if (xs == null) {
    		return;
    	}
    	Graphics2D g2d = (Graphics2D)g.create();
    	Graphics2D gg = (Graphics2D)g;
    	Font f = g.getFont();
    	Font ff = g.getFont();
    	// draw limit
        if (mgr.getMinLimit() > 0) {
        	g.setColor(Color.orange);
        	g.drawLine(r.x + 1, yLimit, xs[xs.length - 1] + 10, yLimit);
        	g.setFont(ff.deriveFont(ff.getSize() * 0.8f));
        	String t = MTSccUtil.getCurrencyString(mgr.getMinLimit(), mgr.getLocale());
        	int w = g.getFontMetrics().stringWidth(t);
    		g.drawString(t, r.x - w - 2, yLimit + 3);
        }
        g.setFont(f);
    	
        // draw axes
        g.setColor(Color.black);
        g.drawLine(r.x, yAxe, xs[xs.length - 1] + 10, yAxe);
        g.drawLine(r.x, r.y - 20, r.x, r.y + r.height);
        f = g.getFont();
        ff = g.getFont();
        g.setFont(ff.deriveFont(ff.getSize() * 0.8f));
        String t = "0.0";
        int w = g.getFontMetrics().stringWidth(t);
		g.drawString(t, r.x - w - 2, yAxe + 3);
		g.setFont(f);

		// draw graph        
        float dash[] = new float[] { 1.0f, 2.0f, 1.0f, 2.0f };
		// Point 0 only gets its balance as a label left of the y axis; for a positive balance
		// without a positive limit, the label keeps the black set for the axes.
		for (int i = 0; i < xs.length; i++) {
			if (i == 0) {
				Font old = g.getFont();
				Font fa = g.getFont();
				g.setFont(fa.deriveFont(fa.getSize() * 0.8f));
				t = MTSccUtil.getCurrencyString(values[i], mgr.getLocale());
				w = g.getFontMetrics().stringWidth(t);
				if (Double.compare(values[i], 0.0) <= 0) {
					g.setColor(Color.red);
				} else {
					if (mgr.getMinLimit() > 0) {
						if (Double.compare(values[i], mgr.getMinLimit()) <= 0) {
							g.setColor(Color.orange.darker());
						} else {
							g.setColor(Color.green.darker());
						}
					}
				}
				g.drawString(t, r.x - w - 2, ys[i] + 3);
				g.setFont(old);
			} else if (i > 0) {
				// A segment is magenta when the balance fell and dark green when it rose or stayed
				// equal.
				if (values[i] < values[i-1]) {
					g.setColor(Color.magenta);
				} else {
					g.setColor(Color.green.darker());
				}
				g.drawLine(xs[i-1], ys[i-1], xs[i], ys[i]);
				AffineTransform ain = AffineTransform.getRotateInstance(Math.toRadians(-90));
				Stroke old = gg.getStroke();
				gg.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, 
	            		      BasicStroke.JOIN_MITER, 10, dash, 0));
                // A dashed guide runs from the point to the zero axis. The change label, rotated
                // -90 degrees so it reads upward from its baseline, sits on the other side of the
                // axis: above it for a non-positive balance, below it for a positive one, where
                // the baseline at s1 + 3 makes the text end 3 px under the axis.
                if (Double.compare(values[i], 0.0) <= 0) {
                    gg.setColor(Color.lightGray);
                    gg.drawLine(xs[i], ys[i], xs[i], yAxe + 1);
                    Font old1 = g.getFont();
                    Font fa1 = g.getFont();
                    g.setFont(fa1.deriveFont(fa1.getSize() * 0.8f));
                    String t2 = getDiffValueAsString(i);
                    int s1 = g.getFontMetrics().stringWidth(t2);
            		int h1 = g.getFontMetrics().getHeight();
                    g.setFont(g.getFont().deriveFont(ain));
                    int xi = xs[i] + 3;
                    int yi = yAxe - 3;
                    gg.setColor(Color.gray);
                    g.drawString(t2, xi, yi);
                    // Approximate box of the rotated label, h1 wide and s1 tall, used by
                    // handleMouseMoved for hit testing.
                    rects[i] = new Rectangle(xi - h1 + 3, yi - s1, h1, s1);    
                    g.setFont(old1);
                } else {
                    gg.setColor(Color.lightGray);
                    gg.drawLine(xs[i], ys[i], xs[i], yAxe - 1);
                    Font old1 = g.getFont();
                    Font fa1 = g.getFont();
                    g.setFont(fa1.deriveFont(fa1.getSize() * 0.8f));
                    String t2 = getDiffValueAsString(i);
                    int s1 = g.getFontMetrics().stringWidth(t2);
                    int h1 = g.getFontMetrics().getHeight();
                    g.setFont(g.getFont().deriveFont(ain));
                    int xi = xs[i] + 3;
                    int yi = yAxe + s1 + 3;
                    gg.setColor(Color.gray);
                    g.drawString(t2, xi, yi);
                    rects[i] = new Rectangle(xi - h1 + 3, yi - s1, h1, s1);    
                    g.setFont(old1);
                }
                gg.setStroke(old);            	
				Font oldFont = g.getFont();
				Font fa = g.getFont().deriveFont(ain);
				g.setFont(fa.deriveFont(fa.getSize() * 0.8f));
				// The balance label also reads upward. Below a non-positive point it is shifted
				// down by its own width w plus 5, so it ends under the point; for a positive point
				// it starts 5 px above it. The limit comparison does not check that the limit is
				// positive, so with a zero limit any positive balance is green.
				if (Double.compare(values[i], 0.0) <= 0) {
					g.setColor(Color.red);		
					t = MTSccUtil.getStringOf(values[i]);
					w = g.getFontMetrics().stringWidth(t);
					g.drawString(t, xs[i] + 3, ys[i] + w + 5);
				} else {
					if (Double.compare(values[i], mgr.getMinLimit()) <= 0) {
						g.setColor(Color.orange.darker());
					} else {
						g.setColor(Color.green.darker());
					}
					g.drawString(MTSccUtil.getStringOf(values[i]), xs[i] + 3, ys[i] - 5);
				}				
				g.setFont(oldFont);
			}
			// Every point gets a small blue 2x2 marker.
			g.setColor(Color.blue);
			g.drawRect(xs[i]-1, ys[i]-1, 2, 2);
		}
		g2d.dispose();
    }

    
	/* (non-Javadoc)
	 * @see com.callenor.mt.gui.event.IRefreshListener#requestRefresh(com.callenor.mt.gui.event.RefreshEvent)
	 */
	public void requestRefresh(RefreshEvent e) {
		calculateGraph();
		repaint();
	}

	/**
	 * Maps each ResultView sum linearly into the plot area. With b1 = |max| and a1 = |min|, value
	 * v lands at r.y + (b1 - v) / (a1 + b1) * (r.height - 44), so v = b1 is the top, v = 0 is yAxe
	 * and v = -a1 is 44 px above the bottom of r.
	 */
	private void calculateGraph() {
		if (mgr == null) return;
		Rectangle size = this.getVisibleRect();
		Dimension s = new Dimension(size.width, size.height);
		
		// The plot area leaves 66 px at the left and top, and its height is 88 px less than the
		// panel's.
		r.setBounds(66, 66, getSize().width - 66, getSize().height - 88);
		GraphView[] views = mgr.getGraphViews();
		ArrayList<ResultView> list = new ArrayList<ResultView>();
		ArrayList<String> dts = new ArrayList<String>();
		int max = Integer.MIN_VALUE;
		int min = Integer.MAX_VALUE;
		for (GraphView v: views) {
			if (v instanceof ResultView) {
				list.add((ResultView) v);
				// max and min come from truncated sums widened by one. For example, sums 100.7 and
				// -50.2 give max 101 and min -51, so a1 = 51, b1 = 101, and yAxe sits 101/152 of
				// the usable height below r.y.
				if (max < (int) ((ResultView)v).getModel().getSum()) {
					max = (int) ((ResultView)v).getModel().getSum() + 1;
				}
				if (min > (int) ((ResultView)v).getModel().getSum()) {
					min = (int) ((ResultView)v).getModel().getSum() - 1;
				}
			} else {
				// Non-result views only feed the tooltip text.
				dts.add("<i>" + v.getModel().getDescription() + "</i><br/>"
						+ (MTSccUtil.formatDate(v.getModel().getDate(), MainFrame.THIS.getGuiLocale())
								+ "<hr>"));
			}
		}
		// Without a result view there is nothing to plot.
		if (list.isEmpty()) {
			xs = null;
			return;
		}
		int a1 = 0;
		int b1 = 0;
		if (min == Integer.MAX_VALUE) {
			a1 = 0;
		} else {
			a1 = Math.abs(min);
		}
		b1 = Math.abs(max);
		yAxe = r.y + (int) (((b1 * 1.0f / (a1 + b1)) * (r.height - 44)));
		xs = new int[list.size()];
		ys = new int[xs.length];
		values = new double[xs.length];
		rects = new Rectangle[xs.length];
		dates = new String[dts.size()];
		// Each point gets an equal share of the visible width beyond the 66 px margin, but at
		// least 15 px. For example, 3 points in a 400 px view get 111 px each, while 40 points get
		// 15 px each and a preferred width of 666 px, wider than the view.
		int width = (s.width - 66) / xs.length;
		if (width < 15) width = 15;
		s.width = 66 + width * xs.length;
		setPreferredSize(s);
		int x = r.x;
		int i = 0;
		// The limit line uses the same mapping as the points.
		yLimit = r.y + (int) (((b1 - mgr.getMinLimit()) / (a1 + b1)) * (r.height - 44));
		for (ResultView v: list) {
			xs[i] = x;
			values[i] = v.getModel().getSum();
			ys[i] = r.y + (int) ((((b1 - values[i]) / (a1 + b1)) * (r.height - 44)));
			x += width;
			i++;
		}
		i = dates.length;
		while (--i >= 0) {
			dates[i] = dts.get(i);
		}
	}

	/**
	 * Change from the previous point; valid only for i >= 1.
	 */
	private double getDiffValue(int i) {
		return values[i] - values[i-1]; 
	}
	
	/**
	 * With abs true, the result is the currency-formatted magnitude with an explicit sign, so a
	 * change of -12.5 gives "-" plus the currency text for 12.5. Otherwise the plain number string
	 * is used, and only a positive change gains a "+". A zero change gets no sign in either mode.
	 */
	private String getDiffValueAsString(int i, boolean... abs) {
		double diff = getDiffValue(i);		
		String result = "";
		boolean abso = (abs != null && abs.length > 0 && abs[0]);
		if (abso) {
			result = MTSccUtil.getCurrencyString(Math.abs(diff), mgr.getLocale());
		} else {
			result = MTSccUtil.getStringOf(diff);
		}
		int c = Double.compare(diff, 0.0);
		if (c > 0) {
			result = "+" + result;
		} else if (abso && c < 0) {
			result = "-" + result;
		}
		return result;
	}

	/**
	 * Searches the label boxes from the last point down and shows the first hit as an HTML
	 * tooltip: Expense or Income with the absolute change, the entry before the point, and the
	 * resulting balance. rects[0] is never set, so a hit has i >= 1 and i - 1 is never negative.
	 * Without a hit the tooltip is cleared.
	 */
	private void handleMouseMoved(MouseEvent e) {
		if (rects == null) return;
		int i = rects.length;
		while (--i >= 0) {
			if (rects[i] != null && rects[i].contains(e.getX(), e.getY())) {
				StringBuilder b = new StringBuilder();
				b.append("<html>");
				if (getDiffValue(i) < 0.0) {
					b.append(ActionsHelper.getString("Expense")).append(":<b> ");
				} else {
					b.append(ActionsHelper.getString("Income")).append(":<b> ");
				}
				b.append(getDiffValueAsString(i, true));
				b.append("</b><br/>");
				b.append(dates[i - 1]);
				b.append("<br/>");
				b.append(ActionsHelper.getString("Balance")).append(": ");
				b.append("<b>");
				b.append(MTSccUtil.getCurrencyString(values[i], mgr.getLocale()));
				b.append("</b>");
				b.append("</html>");
				setToolTipText(b.toString());
				return;
			}
		}
		setToolTipText(null);
	}	
	
}

package com.callenor.mt.gui.panels;

import com.callenor.calculator.SccCalculator;
import com.callenor.calendar.CalendarPanel;
import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.event.IRefreshListener;
import com.callenor.mt.gui.event.RefreshEvent;
import com.callenor.mt.gui.graph.ActivityView;
import com.callenor.mt.gui.graph.GraphManager;
import com.callenor.mt.gui.graph.GraphView;
import com.callenor.resources.SccAppResources;
import com.callenor.widgets.SccColorsMap;
import com.callenor.widgets.SccUtil;
import com.callenor.widgets.UITextEditor;
import com.callenor.widgets.layout.XYLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * A thread panel itself. The supporting thread can be located by the user between from a
 * day before from until at most a day after until.
 */
public class ThreadPanel extends JPanel implements MouseListener
{
	private static final long serialVersionUID = 5084886659586016860L;
	
	private final GraphManager mgr_;	
	private final UITextEditor editor_;
	private GraphView selView_;
	
	private final JPanel threadPanel_;
	private final JScrollPane scroller_;	
	private final SccCalculator calculator_;
	
	public ThreadPanel(GraphManager mgr)
	{
		super(new BorderLayout());
		mgr_ = mgr;
		// Paint order matters: month backgrounds first, then the thread drawn 20 px in from top
		// and bottom, then the today marker on top of both.
		threadPanel_ = new JPanel(new XYLayout())
		{
			private static final long serialVersionUID = -4035746376961479260L;

			public void paintComponent( Graphics g)
			{
				super.paintComponent(g);
				Graphics2D g2d = ((Graphics2D) g);
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
				mgr_.paintMonthsBackground( g, threadPanel_.getWidth());
				mgr_.paintTheThread( g, 20, threadPanel_.getHeight()-20);
				mgr_.paintToday( g, threadPanel_.getWidth());
			}
		};
			// as we want to have a little bit brighter background
		Color c = getBackground();
		// Both the thread area and this panel get the same adjusted color, so the scroll area and
		// the side panel match.
		int darker = 5;
		threadPanel_.setBackground(SccColorsMap.brighter(c, darker));
		setBackground(SccColorsMap.brighter(c, darker));
			//
		editor_ = new UITextEditor(threadPanel_)
		{
			protected void handleAfterCancelEditing()
			{
				calculator_.setDisabledKeys(false);
			}
			protected void handleAfterStopEditing(Component comp, String text)
			{
				calculator_.setDisabledKeys(false);
				setEditedSum((GraphView)comp, text);
			}
			protected void handleBeforeStartEdit()
			{
				calculator_.setDisabledKeys(true);
			}
		};
			//
		scroller_ = new JScrollPane( threadPanel_);
		// One arrow click scrolls 15 px.
		scroller_.getVerticalScrollBar().setUnitIncrement(15);
		this.add( scroller_, BorderLayout.CENTER);
			//
		calculator_ = new SccCalculator();
		calculator_.setPreferredSize(new Dimension(250, 250));
			//
		SccUtil.MyPanel pn = new SccUtil.MyPanel();
		pn.setLayout(new BorderLayout());
		pn.add(SccUtil.wrapAround(calculator_, 6, 0, 6, 6), BorderLayout.SOUTH);
		pn.addMouseListener(this);
		pn.add(new JLabel(SccAppResources.getIcon("MT_LOGO_ICON")), BorderLayout.CENTER);
			// add calendar to the top of the side panel
		Calendar cal = Calendar.getInstance();
		// On a refresh the month stays as built, only the year is reset to the current year.
		class MyMonthPanel extends CalendarPanel.MonthPanel implements IRefreshListener
		{
			private static final long serialVersionUID = 682642953124382649L;
			
			public MyMonthPanel(int month, int year, boolean drawChart, GraphManager mgr)
			{
				super(month, year, drawChart, mgr, true);
			}
			/**
			 * This refresh listener is intended to listen upon changes in the year only.
			 * month gets it value from the owner - ThreadPanel.
			 */
			public void requestRefresh( RefreshEvent re)
			{
				Calendar tmpCal = Calendar.getInstance();
				setYear(tmpCal.get(Calendar.YEAR));
			}			
		};
			//
		CalendarPanel.MonthPanel mp = new MyMonthPanel(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), false, mgr_ );
		// mp is a MyMonthPanel, so this cast holds.
		mgr_.addRefreshListener((IRefreshListener) mp);
			//
		pn.add(SccUtil.wrapAround(mp, 0, 6, 6, 6), BorderLayout.NORTH);
		this.add( pn, BorderLayout.EAST);
			//
		threadPanel_.addMouseListener(this);
		threadPanel_.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				int kk = e.getKeyCode();
				if (kk == KeyEvent.VK_ENTER)
				{
					// Enter on the panel itself edits the selected view.
					GraphView gv = e.getSource() instanceof GraphView ? (GraphView)e.getSource() : selView_;
					if (gv != null) startEditingOn(gv);
				}
				else if (kk == KeyEvent.VK_UP)
				{
					// With nothing selected the first view is selected; otherwise the selection
					// moves one up and stays put at the top. Indexes taken from this panel's
					// component order are used on mgr.getGraphViews(), so both must list the views
					// in the same order.
					int ss = getGraphViewCount();
					if (selView_ == null)
					{
						if (ss > 0)
						{
							setSelView(mgr.getGraphViews()[0]);
						}
					} 
					else 
					{
						int indx = getIndexOf(selView_);
						if (indx > 0) indx--;
						else
						{
							return;
						}
						GraphView gv = mgr.getGraphViews()[indx]; 
						setSelView(gv);
						threadPanel_.scrollRectToVisible(gv.getBounds());
					}
				}
				else if (kk == KeyEvent.VK_DOWN)
				{
					// Same as VK_UP but moving down, stopping at the last view. If selView_ is not
					// among the components, getIndexOf gives -1 and the first view is selected.
					int ss = getGraphViewCount();
					if (selView_ == null)
					{
						if (ss > 0)
						{
							setSelView(mgr.getGraphViews()[0]);
						}
					} 
					else 
					{
						int indx = getIndexOf(selView_);
						if (indx < ss - 1) indx++;
						else
						{
							return;
						}
						GraphView gv = mgr.getGraphViews()[indx]; 
						setSelView(gv);
						threadPanel_.scrollRectToVisible(gv.getBounds());
					}					
				}
			}
		});
	}
	/**
	 * arranges different ActivityView and CategoryView objects
	 */
	public void addGraphView(GraphView ga, XYLayout.XYConstraints xy)
	{
		threadPanel_.add(ga, xy);
	}
	/**
	 * arranges different ActivityView and CategoryView objects
	 */
	public void addGraphView(GraphView ga, XYLayout.XYConstraints xy, int indx)
	{
		threadPanel_.add(ga, xy, indx);
	}
	/**
	 * @see JPanel#getComponent(int)
	 */
	public Component getComponentAt(int indx)
	{
		return threadPanel_.getComponent(indx);
	}
	/**
	 * @see JPanel#getComponentCount()
	 */
	public int getGraphViewCount()
	{
		return threadPanel_.getComponentCount();		
	}
	/**
	 * @see JPanel#getComponents()
	 */
	public Component[] getGraphViews()
	{
		return threadPanel_.getComponents();		
	}	
	/**
	 * @see JPanel#getComponents()
	 */
	public int getIndexOfComponent(Component ga)
	{
		Component[] gas = threadPanel_.getComponents();
		// Compares by identity; returns -1 when ga is not a child of the thread area.
		for (int i=gas.length-1; i>=0; i--)
		{
			if (ga == gas[i])
			{
				return i;
			}
		}
		return -1;
	}
	/**
	 * @returns the GraphManager instance associated with this graph
	 */
	public GraphManager getMgr() { return mgr_; }
	/**
	 * @returns scrolling customization pane available to the user
	 */	
	public JScrollPane getScroller() { return scroller_; }
	/**
	 * @returns currently selected (high-lighted) ActivityView or CategoryView object (GraphView)
	 */
	public GraphView getSelView() { return selView_; }
	public int getThreadWidth() { return threadPanel_.getWidth(); }
	public void mouseClicked(MouseEvent e) {}
	/**
	 * marks the GraphView object under the mouse as hovered.
	 */
	public void mouseEntered(MouseEvent e)
	{
		if (e.getSource() instanceof GraphView)
		{
			((GraphView)e.getSource()).setMouseHovered(true);
		}
	}
	/**
	 * clears the hovered mark of the GraphView object the mouse has left.
	 */	
	public void mouseExited(MouseEvent e)
	{
		if (e.getSource() instanceof GraphView)
		{
			((GraphView)e.getSource()).setMouseHovered(false);
		}
	}
	/**
	 * starts editing on the mouse-pressed ActivityView object
	 */
	public void mousePressed(MouseEvent e)
	{
		// A press on the empty thread area or on the side panel clears the selection.
		if (!(e.getSource() instanceof GraphView))
		{
			resetSelection();
			return;
		}
		// Only a double click starts editing; a single press is handled on release.
		if (e.getClickCount() > 1)
		{
			GraphView gv = (GraphView)e.getSource();
			startEditingOn(gv);
		}
	}
	/**
	 * changes selection to reflect newer ActivityView or CategoryView, or destroys previous selection when clicked outside any graph-based component
	 */
	public void mouseReleased(MouseEvent e)
	{
		if (!(e.getSource() instanceof GraphView))
		{
			resetSelection();
			return;
		}
			//
		GraphView gv = (GraphView)e.getSource();
		gv.setSelected(true);
		if ((gv != selView_) && (selView_ != null))
		{
			selView_.setSelected(false);
			if (editor_.isEditing()) 
			{
				editor_.stopEdit();
			}
		}
		setSelView(gv); 
		// A right click on an activity opens its context menu at the click point, relative to gv.
		if (selView_ instanceof ActivityView && e.getButton() == MouseEvent.BUTTON3)
		{
			JPopupMenu pm = new JPopupMenu();
			pm.add(MainFrame.THIS.createJMenuItem("menu.account.add.activity"));
			pm.add(MainFrame.THIS.createJMenuItem("menu.account.edit.activity"));
			pm.add(MainFrame.THIS.createJMenuItem("menu.account.duplicate.activity"));
			pm.add(MainFrame.THIS.createJMenuItem("menu.account.del.activity"));
			pm.addSeparator();
			pm.add(MainFrame.THIS.createJMenuItem("menu.tools.calculator"));
			pm.show(gv, e.getX(), e.getY());
		}
	}
	/**
	 * This method can be called to remove an existing ActivityView or CatyegoryView object from calendar
	 */
	public void removeGraphView(GraphView ga)
	{
		threadPanel_.remove(ga);
	}
	/**
	 * This method can be called to remove an existing ActivityView or CatyegoryView object from calendar at indx position
	 */
	public void removeGraphView(int indx)
	{
		threadPanel_.remove(indx);
	}
	/**
	 * resizes the thread panel to the given size when it differs, then re-validates and repaints it.
	 */
	public void requestRefresh(int w, int h)
	{
		Dimension dim = threadPanel_.getSize();
		boolean flag = false;
		// The preferred size, which the scroll pane sizes to, is changed only when the size
		// differs, but the layout and repaint always run.
		if (dim.height != h) { flag = true; dim.height = h; }
		if (dim.width != w) { flag = true; dim.width = w; }
		if (flag) threadPanel_.setPreferredSize(dim);
			//
		threadPanel_.revalidate(); // re-validate component with layout function
		threadPanel_.repaint();
	}
	// resets selection
	//
	private void resetSelection()
	{
		if (selView_ != null)
		{
			selView_.setSelected(false);
			if (editor_.isEditing()) 
			{
				editor_.stopEdit();
			}
		}
		setSelView(null);
	}
	/**
	 * lets set ActivityView or CategoryView manually.
	 * @see #getSelView()
	 */
	public void setSelView(GraphView gv) 
	{ 
		GraphView oldGV = selView_;
		// Selecting the view already selected does nothing. Otherwise any running edit on the old
		// view is stopped first, and MainFrame is told the old and new view; either may be null.
		if (oldGV != gv)
		{
			if (selView_ != null)
			{
				selView_.setSelected(false);
				if (editor_.isEditing())
				{
					editor_.stopEdit();
				}
			}
			selView_ = gv;
			if (selView_ != null) selView_.setSelected(true);
			MainFrame.THIS.onSelectedView(oldGV, gv);
		}
	}
	private void startEditingOn(GraphView gv)
	{
		// Only activities, or the view at index 0, are editable, and never when the manager is a
		// backup type. The editor is laid over the view's bounds.
		if (gv instanceof ActivityView || getIndexOfComponent(gv) == 0)
		{
			if (!mgr_.isBackupType())
			{
				editor_.startEdit(gv, gv.getBounds(), mgr_.getLocale());
			}
		}
	}
	/**
	 * The amount typed over a view becomes its sum; over the first view, the starting balance.
	 * A text that is not an amount is refused.
	 */
	private void setEditedSum(GraphView gv, String text)
	{
		double sum;
		try
		{
			sum = MTSccUtil.parse2Double(text, mgr_.getLocale());
		}
		catch (IllegalArgumentException e)
		{
			MTSccUtil.showError(this, ActionsHelper.getString("Wrong_sum"), text);
			return;
		}
		if (getIndexOfComponent(gv) == 0) mgr_.setInitBalance(sum);
		else
		{
			gv.getModel().setSum(sum);
			mgr_.setDirty(true);
		}
		mgr_.requestRefresh(null);
	}
	/**
	 * @see java.util.Vector#indexOf(Object)
	 */
	protected int getIndexOf(GraphView gv)
	{
		// Compares by identity; returns -1 when gv is not shown here.
		int indx = 0;
		for (Component c : threadPanel_.getComponents())
		{
			if (c == gv)
			{
				return indx;
			}
			indx++;
		}
		return -1;
	}
}

/*
 * Keeps one account's money thread as an ordered list of graph views in a ThreadPanel. A
 * starting-balance ResultView comes first, and every ActivityView is followed directly by its own
 * ResultView holding the running balance. Changes made through addActivity, removeActivity,
 * doBalance and the setters call requestRefresh, which recomputes sums and layout in
 * calculateBalance, resizes the panel and fires a refresh to listeners such as the calendar tab.
 * The same ordered views feed XML save and load, painting, calendar tooltips and balance queries.
 * Tabs other than the thread start as placeholders and get their real panels on first selection.
 */
package com.callenor.mt.gui.graph;

import com.callenor.calendar.CalendarPanel;
import com.callenor.calendar.ICalendarDecorator;
import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.event.IRefreshListener;
import com.callenor.mt.gui.event.IRefreshableEntity;
import com.callenor.mt.gui.event.RefreshEvent;
import com.callenor.mt.gui.graph.model.Category;
import com.callenor.mt.gui.graph.model.GraphObjectModel;
import com.callenor.mt.gui.graph.model.Report;
import com.callenor.mt.gui.panels.CategoriesPanel;
import com.callenor.mt.gui.panels.EvolutionPanel;
import com.callenor.mt.gui.panels.ListPanel;
import com.callenor.mt.gui.panels.ReportsDesignerPanel;
import com.callenor.mt.gui.panels.ThreadPanel;
import com.callenor.mt.gui.panels.UserReportPanel;
import com.callenor.resources.SccAppResources;
import com.callenor.widgets.SccColorsMap;
import com.callenor.widgets.SccUtil;
import com.callenor.widgets.layout.XYLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GraphManager extends IRefreshableEntity.GenericImpl implements IRefreshListener, ICalendarDecorator {
	
	/**
	 * Bounds of the ResultView that paintToday marks as today; it stays null until the first
	 * paint, and scrollToTodayRect does nothing while it is null.
	 */
	private Rectangle todayRect;
	private ThreadPanel panelThread;
	private EvolutionPanel panelEvolution;
	private ListPanel panelList;
	private MyCalendarPanel calendarPanel;
	private JTabbedPane tabbedPanel;
	/**
	 * Last index passed to setSelectedTabIdx; it is only stored and returned here.
	 */
	private int selectedTabIdx_;
	
	/**
	 * Month background colours that paintMonthsBackground swaps each time the activity month
	 * changes.
	 */
	private static final Color COLOR1 = SccColorsMap.brighter(Color.cyan, 85);
	private static final Color COLOR2 = SccColorsMap.brighter(Color.yellow, 73);
	private Color currentColor = COLOR1;
	
	private double minLimit;
	private String accountName;
	/**
	 * Alias of this, so the anonymous change listener in init can reach the manager's fields and
	 * methods.
	 */
	private final GraphManager THIS = this;
	/**
	 * When true, setDirty keeps its flag local and never marks the main frame dirty.
	 */
	private boolean backupType;
	private boolean dirty;
	private boolean usePictures;

	public static final int MARGIN = 20;
	/**
	 * Row heights in pixels used by calculateBalance: result rows are 34 high and activity rows
	 * are 44.
	 */
	private static final int RESULT_HEIGHT = 34;
	private static final int ACTIVITY_HEIGHT = RESULT_HEIGHT + 10;
	/**
	 * Explicit locale from setLocale or the XML; null makes getLocale fall back to the JVM
	 * default.
	 */
	private Locale locale_;
	
	
	/**
	 * Backup type is set first so that the setDirty calls made by setAccountName, setInitBalance
	 * and setMinLimit respect it. init must run before setInitBalance, because that method writes
	 * into the first graph view, which init creates.
	 */
	public GraphManager(String anAccountName, double startingSum, double theMinLimit, boolean... params){
		if (params.length > 0) setBackupType(params[0]);
		minLimit = 1000;
		usePictures = true;
		accountName = ActionsHelper.getString("account");
		
		setAccountName(anAccountName);
		init();
		setInitBalance(startingSum);
		setMinLimit(theMinLimit);
	}
	
	/**
	 * A null element is rejected before any panel is built. init creates the first ResultView
	 * before fromXml writes the starting sum into it, and the final refresh recomputes balances
	 * and layout once all activities are loaded.
	 */
	public GraphManager(Element el, boolean... params){
		if (params.length > 0) setBackupType(params[0]);
		minLimit = 1000;
		usePictures = true;
		accountName = ActionsHelper.getString("account");
		
		if (el == null){
			throw new IllegalArgumentException(ActionsHelper.getString("Account_XML_element_<null>_not_supported_!"));
		}
		accountName = el.getAttribute("name");
		init();
		fromXml(el);
		requestRefresh(null);
	}
	
	/**
	 * Inserts the activity in date order and puts a fresh ResultView right after it. Listeners are
	 * registered, the thread is refreshed and the account is marked dirty.
	 */
	public void addActivity(ActivityView act){
		Component[] graphViews = panelThread.getGraphViews();
		int i, idx = -1;
		int l = graphViews.length;
		// Scans from the highest index down to 1. Each ActivityView dated after act moves idx to
		// its own index, so idx ends at the earliest later activity. On an equal date, idx moves
		// only when act is an income and the existing one is an expense. Example: for [R0, A 1
		// Mar, R, A 5 Mar, R], adding 3 Mar sets idx to 3, so the new activity lands before 5 Mar
		// and its result lands at 4.
		while (--l > 0){	// +1 for intercalated result panel
			if (graphViews[l] instanceof ActivityView){
				GraphView v = (GraphView)graphViews[l];
				
				i = MTSccUtil.compare(act.getModel().getDate(), v.getModel().getDate());
				if (i == -1){
					idx = l; continue;
				}
				if (i == 0){
					//  compare added!
					if (!v.getModel().getAdded() && act.getModel().getAdded()) idx = l;
				}
			}
		}
		// If nothing qualified, idx is -1 and the activity is appended; its ResultView then gets
		// index 0, which addComponent also treats as an append.
		addComponent(act, idx);
		GraphObjectModel mod = new GraphObjectModel(null, this);
		ResultView res = new ResultView(this, mod);
		addComponent(res, idx + 1);
		
		act.addRefreshListener(this);
		res.addRefreshListener(this);
		requestRefresh(null);
		
		setDirty(true);
	}
	
	/**
	 * Walks the views in order with a running sum: the first view's sum is the starting balance,
	 * incomes add, expenses subtract, and each later ResultView receives the sum. Rows are laid
	 * out from y = 15. Example with activity width 760: start 1000 at y 15; +200 at x 20, y 49,
	 * width 380; result 1200 at y 93; -50 at x 400, y 127; result 1150 at y 171.
	 */
	public void calculateBalance(){
		double sum = 0.0d;
		int yAct = 15;
		boolean isFirst = true;
		
		Component[] graphViews = panelThread.getGraphViews();
		int actWdt = getActivityWidth();
		for (int l = 0; l < graphViews.length; l++){
			
			if (graphViews[l] instanceof GraphView){
				GraphView v = (GraphView)graphViews[l];
				GraphObjectModel mod = v.getModel();
				if (isFirst){
					sum = mod.getSum();
					v.setBounds(20, yAct, actWdt, RESULT_HEIGHT);
					// Re-registers the view at its own index, using its new bounds as layout
					// constraints, and fires a model update.
					refreshComponent(v, l);
					yAct += RESULT_HEIGHT;
					isFirst = false;
					continue;
				}
				if (v instanceof ActivityView){
					// An activity whose added flag is null or false is counted as an expense and
					// placed in the right half.
					if (mod.getAdded() != null && mod.getAdded()){
						sum += mod.getSum();
						v.setBounds(20, yAct, actWdt / 2, ACTIVITY_HEIGHT);
						refreshComponent(v, l);
						yAct += ACTIVITY_HEIGHT;
					}
					else{
						sum -= mod.getSum();
						v.setBounds(actWdt / 2 + 20, yAct, actWdt / 2, ACTIVITY_HEIGHT);
						refreshComponent(v, l);
						yAct += ACTIVITY_HEIGHT;
					}
				}
				else{
					mod.setSum(sum);
					v.setBounds(20, yAct, actWdt, RESULT_HEIGHT);
					refreshComponent(v, l);
					yAct += RESULT_HEIGHT;
				}
			}
		}
	}
	
	/**
	 * Returns false as soon as any activity's type equals the category.
	 */
	public boolean canDeleteCategory(Category category) {
		GraphView[] graphViews = getGraphViews();
		for (GraphView v : graphViews){
			if (!(v instanceof ActivityView)) continue;
			ActivityView av = (ActivityView)v;
			if (SccUtil.equalObjects(av.getModel().getType(), category)) return false;
		}
		return true;
	}
	
	/**
	 * Collects the day's incomes and expenses as HTML lines, comparing year, month and day so the
	 * time of day is ignored. The balance shown is taken from the first ResultView after a
	 * matching activity, so when several activities match, the last one wins. The border is orange
	 * when both kinds occur, green for incomes only and magenta for expenses only. Days with no
	 * activity are left untouched.
	 */
	public void decorate(JLabel cell, Date date) {
		String added = "";
		String substracted = "";
		double sum = 0;
		GraphView[] graphViews = getGraphViews();
		GraphObjectModel mod;
		Date d2;
		boolean balance = false;
		int year = date.getYear(), month = date.getMonth(), day = date.getDate();
		
		for (GraphView v : graphViews){
			mod = v.getModel();
			if (mod.getAdded() != null){
				d2 = mod.getDate();
				if ((d2.getYear() == year) && (d2.getMonth() == month) && (d2.getDate() == day)){
					balance = true;
					
					if (mod.getAdded()){
						if (added.length() > 0) added += "<br>";
						added += "+" 
									+ MTSccUtil.getCurrencyString(mod.getSum(), getLocale())
									+ " ~ " + mod.getDescription();
					} else{
						if (substracted.length() > 0) substracted += "<br>";
						substracted += "-" 
									+ MTSccUtil.getCurrencyString(mod.getSum(), getLocale())
									+ " ~ " + mod.getDescription();
					}
				}
			} else{
				// balance
				if (balance){
					balance = false;
					sum = mod.getSum();
				}
			}
		}
		// Darkening amount: 5 for the orange border, 40 for green and 20 for magenta.
		int h = 5;
		if (added.length() > 0 && substracted.length() > 0){
			cell.setToolTipText(
					"<html><b>" + ActionsHelper.getString("INCOMES") + ":</b><br>" + added + 
					"<br><b>" + ActionsHelper.getString("EXPENSES") + ":</b><br>" 
							+ substracted + "<br><b>" + ActionsHelper.getString("BALANCE") + "</b> = " 
							+ MTSccUtil.getCurrencyString(sum, getLocale()));
			cell.setBorder(BorderFactory.createLineBorder(SccColorsMap.darker(Color.orange, h), 2));
		}
		else if (added.length() > 0){
			cell.setToolTipText(
					"<html><b>" + ActionsHelper.getString("INCOMES") + ":</b><br>" + added + 
					"<br><b>" + ActionsHelper.getString("BALANCE") + "</b> = " + MTSccUtil.getCurrencyString(sum, getLocale()));
			cell.setBorder(BorderFactory.createLineBorder(SccColorsMap.darker(Color.green, h * 8), 2));
		}
		else if (substracted.length() > 0){
			cell.setToolTipText(
					"<html><b>" + ActionsHelper.getString("EXPENSES") + ":</b><br>" + substracted + 
					"<br><b>" + ActionsHelper.getString("BALANCE") + "</b> = " + MTSccUtil.getCurrencyString(sum, getLocale()));
			cell.setBorder(BorderFactory.createLineBorder(SccColorsMap.darker(Color.magenta, h * 4), 2));
		}
	}
	
	/**
	 * Removes every view before the today marker and returns the removed views in order for
	 * archiving. The marker is the first ResultView whose next view is dated after today; if there
	 * is none, the last view is used. The removed list starts with the old starting-balance view,
	 * and the marker becomes the new first view, so its running sum becomes the new starting
	 * balance.
	 */
	public List<GraphView> doBalance() {
		GraphView[] gv = getGraphViews();
		Date today = new Date();
		int index = -1;
		
		for (int l = 0; l < gv.length; l++){
			if (gv[l].getModel().getAdded() != null) continue;
			// the ResultView right before the first activity after today
			if (l < gv.length - 1 && MTSccUtil.compare(today, gv[l + 1].getModel().getDate()) < 0){
				index = l;
				break;
			}
		}
		GraphView act = gv[index >= 0 ? index : gv.length - 1];
		
		List<GraphView> result = new LinkedList<GraphView>();
		int l = 0;
		// Each removal shifts later components down, so l is stepped back to read the same index
		// again.
		while (l < panelThread.getGraphViewCount()){
			Component comp = panelThread.getComponentAt(l);
			if (comp instanceof GraphView){
				if (comp == act) break;
				
				result.add((GraphView) panelThread.getComponentAt(l));
				panelThread.removeGraphView(l);
				l--;
			}
			l++;
		}
		panelThread.getMgr().requestRefresh(null);
		setDirty(true);
		return result;
	}
	
	/**
	 * Matches by model equality, so any view whose model equals act's model counts, including act
	 * itself once it is added.
	 */
	public boolean existsActivity(ActivityView act){
		GraphView[] g = getGraphViews();
		for (GraphView v : g){
			if (v.getModel().equals(act.getModel())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * An empty attribute leaves the current value unchanged. The locale is set before numbers are
	 * parsed because parsing uses it, and a locale is applied only when a country code is present.
	 * Each activity element becomes an ActivityView through addActivity, which keeps date order.
	 * Dirty is cleared last because the setters and addActivity set it.
	 */
	public void fromXml(Element accountEl){
		accountName = accountEl.getAttribute("name");
		GraphView rv = (GraphView)panelThread.getGraphViews()[0];
		String countryCode = accountEl.getAttribute("locale.country");
		String langCode = accountEl.getAttribute("locale.language");
		
		if (countryCode.trim().length() > 0) setLocale(new Locale(langCode, countryCode));
		
		String startSum = accountEl.getAttribute("starting-sum");
		if (startSum.trim().length() > 0){
			rv.getModel().setSum(MTSccUtil.parse2Double(startSum, getLocale()));
		}
		
		String limit = accountEl.getAttribute("limit");
		if (limit.trim().length() > 0) setMinLimit(MTSccUtil.parse2Double(limit, getLocale()));
		
		for (Node n = accountEl.getFirstChild(); n != null; n = n.getNextSibling()){
			if (!(n instanceof Element)) continue;
			if ("activity".equals(n.getNodeName())){
				GraphObjectModel mod = new GraphObjectModel(null, this);
				mod.fromXml((Element)n);
				ActivityView act = new ActivityView(this, mod);
				addActivity(act);
			}
		}
		setDirty(false);
	}
	
	/**
	 * returns the account name
	 */
	public String getAccountName() {
		return accountName;
	}
	
	/**
	 * Replays the running sum of calculateBalance but stops at the first activity dated after the
	 * given date, so activities on that date are included. This relies on the views being in date
	 * order. Example: start 1000, +200 on 1 Mar and -50 on 5 Mar gives 1200 for 3 Mar.
	 */
	public double getBalanceAt(Date date){
		double b = 0.0;
		boolean isFirst = true;
		Component[] graphViews = panelThread.getGraphViews();
		for (int l = 0; l < graphViews.length; l++){
			if (graphViews[l] instanceof GraphView){
				GraphView v = (GraphView)graphViews[l];
				GraphObjectModel mod = v.getModel();
				if (isFirst){
					b = mod.getSum();
					isFirst = false;
					continue;
				}
				if (v instanceof ActivityView){
					if (mod.getDate().after(date)) return b;
					
					if (mod.getAdded() != null && mod.getAdded()) b += mod.getSum();
					else b -= mod.getSum();
				}
			}
		}
		return b;
	}
	
	public int getCenterX() {
		return getThreadWidth() / 2;
	}

	public int getThreadWidth() {
		int w = panelThread.getThreadWidth();
		// Width 800 is used while the panel reports zero.
		if (w == 0){
			w = 800;
		}
		return w;
	}
	
	public int getActivityWidth(){
		return getThreadWidth() - MARGIN * 2;
	}
	
	public String getCurrencySymbol(){
		return MTSccUtil.getCurrencySymbol(getLocale());
	}
	
	/**
	 * Walks backwards and inserts at the front, so the result keeps panel order and leaves out
	 * components that are not GraphViews.
	 */
	public GraphView[] getGraphViews(){
		ArrayList<GraphView> result = new ArrayList<GraphView>();
		Component[] graphViews = panelThread.getGraphViews();
		
		int l = graphViews.length;
		while (--l >= 0){
			if (!(graphViews[l] instanceof GraphView)) continue;
			
			result.add(0, (GraphView)graphViews[l]);
		}
		return result.toArray(new GraphView[0]);
	}
	
	/**
	 * Any exception while reading the first view yields 0.
	 */
	public double getInitSum() {
		try {
			GraphView[] gV = getGraphViews();
			return gV[0].getModel().getSum();
		} catch (Exception e) {
			return 0.0;
		}
	}
	
	public Locale getLocale() {
		if (locale_ != null) return locale_;
		
		return Locale.getDefault();
	}
	
	public double getMinLimit() {
		return minLimit;
	}
	
	public ThreadPanel getPanelThread(){
		return panelThread;
	}
	
	public int getSelectedTabIdx() {
		return selectedTabIdx_;
	}

	public JTabbedPane getTabbedPanel() {
		return tabbedPanel;
	}

	public boolean isBackupType() {
		return backupType;
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	public boolean isUsePictures() {
		return usePictures;
	}
	
	/**
	 * Builds a standalone archive document with a header comment, a money-on-thread root and one
	 * account element flagged archive="true". The starting sum is written as a locale currency
	 * string, which fromXml reads back with parse2Double. Only activities are written; result sums
	 * are recomputed on load.
	 */
	public Document makeArchiveDOM(List<GraphView> views, String accName, double startingSum) {
		Document doc = MTSccUtil.createDocument();
		doc.appendChild(doc.createComment(
				MTSccUtil.APP_NAME + ActionsHelper.getString(",_version_1_0") + "\r\n"
				+ ActionsHelper.getString("Copyright_(c)_2006,_John_Sample_All_rights_reserved") + "\r\n"
				+ ActionsHelper.getString("Description_Storage_file_for_the_'money_on_thread'_activities") + "\r\n"));
		
		Element root = doc.createElement("money-on-thread");
		doc.appendChild(root);
		
		Element accountEl = doc.createElement("account");
		root.appendChild(accountEl);
		
		accountEl.setAttribute("name", accName);
		accountEl.setAttribute("archive", "true");
		accountEl.setAttribute("locale.country", getLocale().getCountry());
		accountEl.setAttribute("locale.language", getLocale().getLanguage());
		accountEl.setAttribute("starting-sum", MTSccUtil.getCurrencyString(startingSum, getLocale()) + "");
		accountEl.setAttribute("limit", getMinLimit() + "");
		
		for (int l = 0; l < views.size(); l++){
			GraphView v = views.get(l);
			if (v.getModel().getAdded() == null) continue;
			
			Element actEl = doc.createElement("activity");
			accountEl.appendChild(actEl);
			v.getModel().toXml(actEl);
		}
		return doc;
	}
	
	/**
	 * Fills a band behind each view that spans the leftmost x and the widest width of all views,
	 * with 5 px to spare on each side. The colour flips when an activity's month differs from the
	 * previous activity's month, and ResultViews keep the current colour. The first month does not
	 * flip, so the painting starts with COLOR2.
	 */
	public void paintMonthsBackground(Graphics g, int centerX){
		int actMonth = -1;
		Color oldColor = g.getColor();
		currentColor = COLOR2;
		int x = Integer.MAX_VALUE;
		int w = Integer.MIN_VALUE;
		
		for (GraphView v : getGraphViews()){
			if (x > v.getX()) x = v.getX();
			if (w < v.getWidth()) w = v.getWidth();
		}
		for (GraphView v : getGraphViews()){
			if (v instanceof ActivityView){
				ActivityView act = (ActivityView)v;
				
				int month = act.getModel().getDate().getMonth();
				if (month != actMonth){
					if (actMonth != -1){
						if (currentColor == COLOR1) currentColor = COLOR2;
						else currentColor = COLOR1;
					}
					actMonth = month;
				}
			}
			// unifica pe X si W
			g.setColor(currentColor);
			g.fillRect(x - 5, v.getY(), w + 10, v.getHeight());
			
		}
		g.setColor(oldColor);
	}
	
	/**
	 * Takes the centre from the first GraphView and draws a grey double line with a darker middle
	 * line. It ends in an arrowhead 8 px wide and 9 px tall whose tip is at endY.
	 */
	public void paintTheThread(Graphics g, int startY, int endY){
		// the centerX
		Component comp = null;
		for (int l = 0; l < panelThread.getGraphViewCount(); l++){
			comp = panelThread.getComponentAt(l);
			if (comp instanceof GraphView) break;
		}
		if (comp == null) return;
		int centerX = comp.getX() + comp.getWidth() / 2;
		
		g.setColor(SccColorsMap.brighter(Color.black, 55));
		g.drawLine(centerX - 1, startY, centerX - 1, endY - 9);
		g.drawLine(centerX + 1, startY, centerX + 1, endY - 9);
		
		g.setColor(SccColorsMap.brighter(Color.black, 25));
		g.drawLine(centerX, startY, centerX, endY - 9);
		int[] x = {centerX - 4, centerX + 4, centerX};
		int[] y = {endY - 9, endY - 9, endY};
		Polygon pol = new Polygon(x, y, x.length);
		g.fillPolygon(pol);
		g.drawPolygon(pol);
	}
	
	/**
	 * Finds the today marker by the same rule as doBalance and stores its bounds in todayRect for
	 * scrollToTodayRect. It draws a blue line across the marker's vertical middle, from its left
	 * edge to its centre, with today's date label 3 px above the line.
	 */
	public void paintToday(Graphics g, int width) {
		Date today = new Date();
		int index = 0, idx = -1;
		GraphView[] gv = getGraphViews();
		
		for (GraphView v : gv){
			if (v.getModel().getAdded() == null && index < gv.length - 1 && 
					MTSccUtil.compare(today, gv[index + 1].getModel().getDate()) < 0){
				idx = index;
				break;
			}
			index++;
		}
		GraphView act = gv[idx >= 0 ? idx : gv.length - 1];
		Color o = g.getColor();
		g.setColor(Color.blue);
		todayRect = act.getBounds();
		int x = todayRect.x, y = todayRect.y, h = todayRect.height;
		
		g.drawLine(x, y + h / 2, x + todayRect.width / 2, y + h / 2);
		
		g.drawString(ActionsHelper.getString("_Today:_") 
					+ MTSccUtil.formatDate(new Date(), 
							MainFrame.THIS.getGuiLocale()), x + 2, y + h / 2 - 3);
		g.setColor(o);
	}
	
	/**
	 * Relies on each activity being followed directly by its ResultView. Removing index l + 1
	 * first leaves the activity at l, and the activity is then removed by reference. If act is not
	 * in the panel, only the refresh and the dirty flag apply.
	 */
	public void removeActivity(ActivityView act){
		int l = panelThread.getIndexOfComponent(act);
		if (l >= 0){
			// delete ResultView
			GraphView v = (GraphView)panelThread.getComponentAt(l + 1);
			panelThread.removeGraphView(l + 1);
			v.removeRefreshListener(this);
			
			// delete ActivityView
			panelThread.removeGraphView(act);
			act.removeRefreshListener(this);
		}
		requestRefresh(null);
		setDirty(true);
	}
	
	/**
	 * Balances and bounds are computed first so that the required height reads the final position
	 * of the last view; after that the panel is resized and listeners are notified.
	 */
	public void requestRefresh(RefreshEvent e) {
		calculateBalance();
		int w = getRequiredWidth();
		int h = getRequiredHeight();
		panelThread.requestRefresh(w, h);
		fireRefresh();
	}
	
	/**
	 * scroll the panelThread's scroller so the actual date (today) be visible
	 */
	public void scrollToTodayRect() {
		// Deferred to the event queue so that it runs after pending painting, which sets
		// todayRect. It scrolls to one row height above today's view.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				if (todayRect == null) return;
				panelThread.getScroller().getVerticalScrollBar().setValue
							(todayRect.y - todayRect.height);
			}
		});
	}
	
	public void setAccountName(String accountName) {
		this.accountName = accountName;
		setDirty(true);
	}
	
	public void setBackupType(boolean backupType) {
		this.backupType = backupType;
	}

	/**
	 * Only a true flag is passed on to the main frame; clearing the flag stays local.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		if (dirty && !isBackupType()){
			MainFrame.THIS.setDirty(true);
		}
	}

	/**
	 * sets the initial balance
	 * @param initBalance
	 */
	public void setInitBalance(double initBalance) {
		// The first view holds the starting balance, and calculateBalance carries the change into
		// every running sum.
		GraphView[] gV = getGraphViews();
		gV[0].getModel().setSum(initBalance);
		calculateBalance();
		setDirty(true);
	}
	
	public void setLocale(Locale locale) {
		locale_ = locale;
		requestRefresh(null);
		setDirty(true);
	}

	/**
	 * sets the min limit of money for the thread
	 * @param minBalance
	 */
	public void setMinLimit(double minBalance) {
		this.minLimit = minBalance;
		requestRefresh(null);
		
		setDirty(true);
	}
	
	public void setSelectedTabIdx(int selectedTabIdx) {
		selectedTabIdx_ = selectedTabIdx;
		
		// Builds the tab's real panel on first selection.
		handleSelectTab(selectedTabIdx_);
	}

	public void setUsePictures(boolean usePictures) {
		this.usePictures = usePictures;
	}

	/**
	 * Fills the given element in place and appends the activities as child elements. The starting
	 * sum and the limit are written as plain Java double strings.
	 */
	public void toXml(Element accountEl){
		GraphView[] gv = getGraphViews();
		GraphView res = gv[0];
		
		accountEl.setAttribute("name", accountName);
		accountEl.setAttribute("starting-sum", res.getModel().getSum() + "");
		accountEl.setAttribute("limit", getMinLimit() + "");
		accountEl.setAttribute("locale.country", getLocale().getCountry());
		accountEl.setAttribute("locale.language", getLocale().getLanguage());
		
		Document doc = accountEl.getOwnerDocument();
		for (GraphView v : gv){
			if (v.getModel().getAdded() == null) continue;
			Element actEl = doc.createElement("activity");
			accountEl.appendChild(actEl);
			v.getModel().toXml(actEl);
		}
	}

	/**
	 * An index above zero inserts at that position, while 0 or a negative index appends.
	 * Constraints come from the view's current bounds, and the panel listens to the view's mouse
	 * events.
	 */
	private void addComponent(GraphView c, int idx){
		if (c == null) throw new IllegalArgumentException(ActionsHelper.getString("Cannot_add_the_null_to_the_panel"));
		
		XYLayout.XYConstraints contrains = XYLayout.createContrains(c.getX(), c.getY(), c.getWidth(), c.getHeight());
		
		if (idx > 0) panelThread.addGraphView(c, contrains, idx);
		else panelThread.addGraphView(c, contrains);
		
		c.addMouseListener(panelThread);
	}
	
	/**
	 * Bottom of the last view plus 40 px. This needs at least one view; init adds the first one.
	 */
	public int getRequiredHeight(){
		GraphView[] gV = getGraphViews();
		GraphView v = gV[gV.length - 1];
		return v.getY() + v.getHeight() + MARGIN * 2;
	}
	
	public int getRequiredWidth(){
		return panelThread.getThreadWidth();
	}

	/**
	 * On first selection, the placeholder JPanel at tabs 1 to 5 and at the user report tabs is
	 * replaced by the real panel at the same index; later selections only select the tab. The
	 * evolution check looks for a JScrollPane because that panel is wrapped in one. Index 6 and
	 * above map to user report idx - 6.
	 */
	private void handleSelectTab(int idx){
		if (idx < 0) return;
		if (idx == 0){
			tabbedPanel.setSelectedIndex(idx);
			return;
		}
		
		Component comp = tabbedPanel.getComponentAt(idx);
		
		switch (idx){
		case 1:// evolution panel
			if (!(comp instanceof JScrollPane)){
				tabbedPanel.removeTabAt(idx);
				panelEvolution = new EvolutionPanel(THIS);
				panelEvolution.setBackground(panelThread.getBackground());
				tabbedPanel.insertTab(ActionsHelper.getString("Evolution_Graph"),
						SccAppResources.getIcon("TAB_EVOLUTION_ICON"), new JScrollPane(panelEvolution), "", idx);
			}
			tabbedPanel.setSelectedIndex(idx);
			break;

		case 2: // Tabelar View
			if (!(comp instanceof ListPanel)){
				tabbedPanel.removeTabAt(idx);
				panelList = new ListPanel(THIS);
				tabbedPanel.insertTab(ActionsHelper.getString("Transactions_List"),
						SccAppResources.getIcon("TAB_GRID_ICON"), panelList, "", idx);
			}
			tabbedPanel.setSelectedIndex(idx);
			break;
			
		case 3: // CategoriesPanel
			if (!(comp instanceof CategoriesPanel)){
				tabbedPanel.removeTabAt(idx);
				CategoriesPanel catPan = new CategoriesPanel(THIS);
				tabbedPanel.insertTab(ActionsHelper.getString("Categories_Report"), 
							SccAppResources.getIcon("TAB_CATEGORIES_ICON"), catPan, "", idx);
			}
			tabbedPanel.setSelectedIndex(idx);
			break;
			
		case 4:// CalendarPanel
			if (!(comp instanceof MyCalendarPanel)){
				tabbedPanel.removeTabAt(idx);
				int year = new Date().getYear() + 1900;
				calendarPanel = new MyCalendarPanel(year, THIS);
				calendarPanel.setWithPictures(isUsePictures());
				// Registering the calendar as a listener means every requestRefresh reaches it.
				THIS.addRefreshListener(calendarPanel);

				tabbedPanel.insertTab(ActionsHelper.getString("Calendar"), 
						SccAppResources.getIcon("TAB_CALENDAR_ICON"), 
						calendarPanel, "", idx);
			}
			tabbedPanel.setSelectedIndex(idx);
			break;

		case 5: // User reports designer
			if (!(comp instanceof ReportsDesignerPanel)){
				tabbedPanel.removeTabAt(idx);
				ReportsDesignerPanel repGen = new ReportsDesignerPanel(MainFrame.THIS);
				tabbedPanel.insertTab(ActionsHelper.getString("Reports_Designer"), SccAppResources.getIcon("TAB_DESIGNER_ICON"), 
							repGen, "", idx);
			}
			tabbedPanel.setSelectedIndex(idx);
			break;

		default:// User reports panel
			if (!(comp instanceof UserReportPanel)){
				tabbedPanel.removeTabAt(idx);
				List<Report> userReports = MainFrame.THIS.getUserReports();
				Report rep = userReports.get(idx - 6);
				tabbedPanel.insertTab(rep.getName(), SccAppResources.getIcon("TAB_USER_REPORT_ICON"), 
						new UserReportPanel(THIS, rep), "", idx);
			}
			tabbedPanel.setSelectedIndex(idx);
			break;
		}
		MainFrame.THIS.updateButtons();
	}
	
	/**
	 * Tabs are added in a fixed order (0 thread, 1 evolution, 2 list, 3 categories, 4 calendar, 5
	 * designer, then one per user report), which matches the indices in handleSelectTab. The tab
	 * font is scaled to 90%.
	 */
	private void init() {
		tabbedPanel = new JTabbedPane(JTabbedPane.BOTTOM);
		// FONT
		Font f = tabbedPanel.getFont();
		tabbedPanel.setFont(f.deriveFont(f.getSize() * .9f));
		
		this.panelThread = new ThreadPanel(this);
		tabbedPanel.addTab(ActionsHelper.getString("Money_Thread"), 
							SccAppResources.getIcon("TAB_MOT_ICON"), 
							panelThread);
		tabbedPanel.addTab(ActionsHelper.getString("Evolution_Graph"), SccAppResources.getIcon("TAB_EVOLUTION_ICON"), new JPanel());
		tabbedPanel.addTab(ActionsHelper.getString("Transactions_List"), SccAppResources.getIcon("TAB_GRID_ICON"), new JPanel());
		tabbedPanel.addTab(ActionsHelper.getString("Categories_Report"), SccAppResources.getIcon("TAB_CATEGORIES_ICON"), new JPanel());
		tabbedPanel.addTab(ActionsHelper.getString("Calendar"), SccAppResources.getIcon("TAB_CALENDAR_ICON"), new JPanel());
		tabbedPanel.addTab(ActionsHelper.getString("Reports_Designer"), SccAppResources.getIcon("TAB_DESIGNER_ICON"), new JPanel());
		for(Report r : MainFrame.THIS.getUserReports()){
			tabbedPanel.addTab(r.getName(), SccAppResources.getIcon("TAB_USER_REPORT_ICON"), new JPanel());
		}
		
		tabbedPanel.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				// The listener removes itself while handling, so that tab removal and insertion in
				// handleSelectTab do not fire it again, and re-adds itself afterwards.
				THIS.tabbedPanel.removeChangeListener(this);
				
				THIS.setSelectedTabIdx(THIS.tabbedPanel.getSelectedIndex());
				THIS.tabbedPanel.addChangeListener(this);
			}
		});
		
		// The starting-balance ResultView, appended as the first view of the thread.
		ResultView res = new ResultView(this, new GraphObjectModel(null, this));
		res.addRefreshListener(this);
		
		addComponent(res, -1);
		requestRefresh(null);
	}
	
	private void refreshComponent(GraphView c, int idx){
		XYLayout.XYConstraints contrains = XYLayout.createContrains(c.getX(), c.getY(), c.getWidth(), c.getHeight());
		
		// A negative index is rejected.
		if (idx >= 0){
			panelThread.addGraphView(c, contrains, idx);
			c.getModel().fireModelUpdatedEvent();
		}
		else throw new IllegalArgumentException(ActionsHelper.getString("We_need_a_valid_index_here,_not:_") + idx);
	}
	
	public ListPanel getPanelList() {
		// Created lazily and cached; handleSelectTab may replace it with a new instance.
		if (panelList == null)
			panelList = new ListPanel(this);
		return panelList;
	}
	
	public EvolutionPanel getPanelEvolution() {
		return panelEvolution;
	}
	
	
	/**
	 * Calendar tab whose cells are decorated by the manager; on each refresh it applies its
	 * current year again through setYear.
	 */
	class MyCalendarPanel extends CalendarPanel implements IRefreshListener{
		
		private static final long serialVersionUID = 6489792928146586387L;

		public MyCalendarPanel(int year, ICalendarDecorator decorator){
			super(year, decorator, true);
		}
		
		public void requestRefresh(RefreshEvent e) {
			setYear(getYear());
		}
		
	}
}

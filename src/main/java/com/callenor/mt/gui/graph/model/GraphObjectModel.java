/*
 * Holds one dated money entry: a direction (add or subtract), amount, category, description and
 * instance key, tied to a GraphManager that supplies locale and minimum limit. It is read from and
 * written to an XML element's attributes with fromXml and toXml, using the manager's locale for
 * the amount. Registered listeners get a ModelUpdateEvent whenever setSum runs, including during
 * copyFrom. The date is truncated to the day when stored, and equality compares every field, dates
 * by their short string.
 */
package com.callenor.mt.gui.graph.model;

import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.event.IModelUpdateListener;
import com.callenor.mt.gui.event.ModelUpdateEvent;
import com.callenor.mt.gui.graph.GraphManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public class GraphObjectModel {

	/**
	 * Null means the direction is unset; toXml then writes nothing at all.
	 */
	private Boolean income_;
	private Date date;
	private String description;
	private double sum;
	private Category type;
	private String instanceKey = "";

	private final GraphManager mgr_;
	private final List<IModelUpdateListener> updateListeners_ = new ArrayList<IModelUpdateListener>();

	/**
	 * The date stays null until setDate or fromXml runs, while copyFrom and equals dereference it,
	 * so set a date first.
	 */
	public GraphObjectModel(Boolean added, GraphManager mgr) {
		mgr_ = mgr;
		setAdded(added);
		setDescription(null);
		setType(Category.Salary);
	}

	public void addModelUpdateListener(IModelUpdateListener listener) {
		if (!updateListeners_.contains(listener))
			updateListeners_.add(listener);
	}

	@Override
	public Object clone() {
		// Copies share the manager and the Category instance but get their own Date, so changing
		// the copy's date leaves this one alone.
		GraphObjectModel model = new GraphObjectModel(getAdded(), mgr_);
		model.copyFrom(this);
		return model;
	}

	public void copyFrom(GraphObjectModel model) {
		this.setAdded(model.getAdded());
		this.setDate((Date) model.getDate().clone());
		this.setDescription(model.getDescription());
		this.setSum(model.getSum());
		this.setInstanceKey(model.getInstanceKey());
		this.setType(model.getType());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GraphObjectModel))
			return false;
		GraphObjectModel model = (GraphObjectModel) obj;
		if (!(this.getAdded() == model.getAdded()))
			return false;
		// Dates match when their short strings match, at whatever resolution that format gives.
		if (!MTSccUtil.getShortStringFrom(getDate()).equals(MTSccUtil.getShortStringFrom(model.getDate())))
			return false;
		if (!this.getDescription().equals(model.getDescription()))
			return false;
		if (Double.compare(getSum(), model.getSum()) != 0)
			return false;
		// Categories are compared by reference, not by Category.equals, so equal-typed but
		// distinct instances differ.
		if (this.getType() != model.getType())
			return false;
		if (!this.getInstanceKey().equals(model.getInstanceKey()))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Models that equals matches have the same description, so they hash alike.
		return String.valueOf(getDescription()).hashCode();
	}

	public void fireModelUpdatedEvent() {
		ModelUpdateEvent event = new ModelUpdateEvent(this);
		// Iterates over an array snapshot so a listener may add or remove listeners while being
		// notified.
		for (IModelUpdateListener listener : updateListeners_.toArray(new IModelUpdateListener[0]))
			listener.modelUpdated(event);
	}
	
	public void fromXml(Element element) {
		try {
			this.income_ = "add".equals(element.getAttribute("action")) ? Boolean.TRUE
					: Boolean.FALSE;
			// Assigns the field directly rather than via setSum, so loading fires no update event.
			this.sum = MTSccUtil.parse2Double(element.getAttribute("sum"), mgr_.getLocale());
			setDate(MTSccUtil.getDateFromString(element.getAttribute("date")));
			if (element.hasAttribute("type"))
				setType(Category.valueOf(element.getAttribute("type")));
			else
				setType(this.income_ ? Category.OtherIncome : Category.Others);
			setDescription(element.getAttribute("descr"));
			setInstanceKey(element.getAttribute("key"));
		} catch (Exception ex) {
			// Any failure, including an unknown type from Category.valueOf, surfaces as
			// IllegalArgumentException carrying the original exception's text.
			throw new IllegalArgumentException(ex.toString());
		}
	}

	public Boolean getAdded() {
		return income_;
	}

	public Date getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getInstanceKey() {
		return instanceKey;
	}

	public double getMinLimit() {
		return mgr_.getMinLimit();
	}

	public double getSum() {
		return sum;
	}

	public Category getType() {
		return type;
	}

	public void removeModelUpdateListener(IModelUpdateListener listener) {
		updateListeners_.remove(listener);
	}

	public void setAdded(Boolean added) {
		income_ = added;
	}

	public void setDate(Date date) {
		// keep only the day part
		this.date = new Date(date.getYear(), date.getMonth(), date.getDate());
	}

	public void setDescription(String description) {
		this.description = description != null ? description : "";
	}

	public void setInstanceKey(String instanceKey) {
		this.instanceKey = instanceKey;
		if (this.instanceKey != null && this.instanceKey.trim().length() == 0) {
			@SuppressWarnings("unused")
			Object instance = null;
		}
	}

	public void setSum(double sum) {
		this.sum = sum;
		// Every call notifies listeners, even when the value is unchanged.
		fireModelUpdatedEvent();
	}

	public void setType(Category type) {
		this.type = type;
	}

	public void toXml(Element element) {
		if (this.income_ != null) {
			// Type and key are written only when non-null, so fromXml on the result falls back to
			// the default category when the type was null.
			element.setAttribute("action", income_ ? "add" : "sub");
			element.setAttribute("sum", MTSccUtil.getDoubleString(sum, mgr_.getLocale()));
			element.setAttribute("date", MTSccUtil.getStringFromDate(date));
			if (type != null)
				element.setAttribute("type", type.getType());
			element.setAttribute("descr", description);
			if (instanceKey != null)
				element.setAttribute("key", instanceKey);
		}
	}
}

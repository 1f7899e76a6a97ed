/*
 * Describes a named report as an ordered mapping from categories to chart kinds, one chart per
 * category. Entries are added, replaced or removed by category, and the map follows Category
 * equality by type. fromXml reads child "graph" elements into that map; toXml writes one such
 * child per entry in map order.
 */
package com.callenor.mt.gui.graph.model;

import com.callenor.mt.gui.panels.ReportsDesignerPanel;

import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Report {

	private final LinkedHashMap<Category, ReportsDesignerPanel.Chart> categoriesMap_;
	private String name_;
	private String description_;

	public Report(Element element) {
		super();
		categoriesMap_ = new LinkedHashMap<Category, ReportsDesignerPanel.Chart>();
		fromXml(element);
	}

	public Report(String name, String description) {
		super();
		this.name_ = name;
		this.description_ = description;
		categoriesMap_ = new LinkedHashMap<Category, ReportsDesignerPanel.Chart>();
	}

	/**
	 * Putting a category already present replaces its chart but keeps its original position in the
	 * map order.
	 */
	public void addReport(Category category, ReportsDesignerPanel.Chart chart) {
		categoriesMap_.put(category, chart);
	}

	public Report cloneMe() {
		Report report = new Report(this.name_, this.description_);
		// The new map holds the same Category and Chart references; only the map itself is
		// separate.
		for (Category category : this.categoriesMap_.keySet())
			report.addReport(category, this.categoriesMap_.get(category));

		return report;
	}

	public void deleteReport(Category category) {
		categoriesMap_.remove(category);
	}
	
	public void fromXml(Element element) {
		try {
			name_ = element.getAttribute("name");
			description_ = element.getAttribute("description");
			// Matches "graph" elements at any depth below this element, and adds to the existing
			// map without clearing it first.
			NodeList nl = element.getElementsByTagName("graph");
			int size = nl.getLength();
			for (int i=0; i<size; i++) {
				Element el = (Element)nl.item(i);
				addReport(
						Category.valueOf(el.getAttribute("category")), 
						ReportsDesignerPanel.Chart.valueOf(el.getAttribute("chart")));
			}
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex.toString());
		}
	}

	/**
	 * Returns the live map, so changes through it alter this report.
	 */
	public LinkedHashMap<Category, ReportsDesignerPanel.Chart> getCategoriesMap() {
		return categoriesMap_;
	}

	public String getDescription() {
		return description_;
	}

	public String getName() {
		return name_;
	}

	public void setDescription(String description) {
		this.description_ = description;
	}

	public void setName(String name) {
		this.name_ = name;
	}

	public void toXml(Element element)  {
		element.setAttribute("name", name_);
		element.setAttribute("description", description_);
		for (Category category : categoriesMap_.keySet()) {
			Element el = element.getOwnerDocument().createElement("graph");
			el.setAttribute("category", category.getType());
			el.setAttribute("chart", categoriesMap_.get(category).name());	
			element.appendChild(el);
		}
	}
}

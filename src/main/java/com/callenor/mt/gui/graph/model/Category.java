/*
 * Keeps the income and expense categories that classify entries: thirteen built-in constants (two
 * incomes, eleven expenses) plus user-defined ones held in static registries shared by the whole
 * program. Built-ins are created through the private constructor, get their display name from
 * ActionsHelper by their type key, and can have name and description re-read later with
 * reInitDescriptions. User categories are created from values or from an XML element and enter the
 * registries only through addCategory. Lookups and listings combine both registries, always
 * listing built-ins before user entries. Identity is the type string alone, so equality, hashing,
 * set membership and map keys all depend on it.
 */
package com.callenor.mt.gui.graph.model;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.widgets.SccUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;

public class Category {

	/******
	 * Standard categories ******
	 */
	private static final List<Category> STANDARD_INCOMES = 
		new ArrayList<Category>();

	private static final List<Category> STANDARD_EXPENSES = 
		new ArrayList<Category>();

	/******
	 * User defined incomes and expences *******
	 */

	private static final LinkedHashSet<Category> USER_INCOMES = 
		new LinkedHashSet<Category>();

	private static final LinkedHashSet<Category> USER_EXPENSES = 
		new LinkedHashSet<Category>();

	/*********
	 * Standard Incomes ****
	 */
	public final static Category Salary = new Category(false, "Salary",
			ActionsHelper.getString("Salary_Income"), "CATEGORY_INCOME_ICON");

	/*********
	 * Other Incomes ****
	 */
	public final static Category OtherIncome = new Category(false,
			"OtherIncome",
			ActionsHelper.getString("Other_Type_of_Income"),
			"CATEGORY_INCOME_ICON");

	/**********
	 * Listed Categories *****
	 */
	public final static Category Personal = new Category(true,
			"Personal",
			ActionsHelper
					.getString("Personal_and_Household_Expences"),
			"CATEGORY_PERSONAL_ICON");
	
	public final static Category Home = new Category(true, "Home",
			ActionsHelper
			.getString("House_and_Office_Improvment"),
			"CATEGORY_HOME_ICON");
	
	public final static Category Groceries = new Category(true,
			"Groceries",
			ActionsHelper.getString("Retail_and_Groceries"),
			"CATEGORY_GROCERIES_ICON");
	
	public final static Category Financial = new Category(true,
			"Financial",
			ActionsHelper
					.getString("Professional_and_Financial_Services"),
			"CATEGORY_FINANCIAL_ICON");
	
	public final static Category Federal = new Category(true, "Federal",
			ActionsHelper
			.getString("Health_and_Education"),
			"CATEGORY_FEDERAL_ICON");
	
	public final static Category Exchange = new Category(true,
			"Exchange",
			ActionsHelper
					.getString("Foreign_Currency_Transactions"),
			"CATEGORY_EXCHANGE_ICON");
	
	public final static Category Entertainment = new Category(true,
			"Entertainment",
			ActionsHelper.getString("Hotels,_Entertainment_and_Recreation"),
			"CATEGORY_ENTERTAINMENT_ICON");
	
	public final static Category Cash = new Category(true, "Cash",
			ActionsHelper.getString("Cash_Advances_and_Balance_Transfers"),
			"CATEGORY_CASH_ICON");
	
	public final static Category Auto = new Category(true, "Auto",
			ActionsHelper.getString("Transportation"),
			"CATEGORY_AUTO_ICON");
	
	public final static Category Restaurants = new Category(true,
			"Restaurants", ActionsHelper
					.getString("Restaurants"), "CATEGORY_RESTAURANTS_ICON");
	public final static Category Others = new Category(true, "Others",
			ActionsHelper.getString("Other_Transactions"),
			"CATEGORY_OTHERS_ICON");

	static {
		// Runs after every constant above is assigned, since static initialisation follows textual
		// order; placed above them it would add nulls.
		STANDARD_INCOMES.add(Salary);
		STANDARD_INCOMES.add(OtherIncome);

		STANDARD_EXPENSES.add(Personal);
		STANDARD_EXPENSES.add(Home);
		STANDARD_EXPENSES.add(Groceries);
		STANDARD_EXPENSES.add(Financial);
		STANDARD_EXPENSES.add(Federal);
		STANDARD_EXPENSES.add(Exchange);
		STANDARD_EXPENSES.add(Entertainment);
		STANDARD_EXPENSES.add(Cash);
		STANDARD_EXPENSES.add(Auto);
		STANDARD_EXPENSES.add(Restaurants);
		STANDARD_EXPENSES.add(Others);

	}

	/**
	 * The target set is chosen from the expense flag at call time.
	 */
	public static void addCategory(Category category) {
		if (category.isExpense())
			USER_EXPENSES.add(category);
		else
			USER_INCOMES.add(category);
	}

	public static void cleanUserDefined() {
		USER_EXPENSES.clear();
		USER_INCOMES.clear();
	}

	/**
	 * Looks only in the set matching the current expense flag, so a category whose flag was
	 * switched with setExpense after adding is searched for in the other set and stays registered;
	 * remove it before changing the flag.
	 */
	public static void deleteCategory(Category category) {
		if (category.isExpense())
			USER_EXPENSES.remove(category);
		else
			USER_INCOMES.remove(category);
	}

	/**
	 * Builds a fresh list each call, built-ins first then user entries, so edits to the result
	 * never touch the registries.
	 */
	public static List<Category> getExpenses() {
		List<Category> expenses = new ArrayList<Category>();
		expenses.addAll(STANDARD_EXPENSES);
		expenses.addAll(USER_EXPENSES);
		return expenses;
	}

	public static List<Category> getIncomes() {
		List<Category> incomes = new ArrayList<Category>();
		incomes.addAll(STANDARD_INCOMES);
		incomes.addAll(USER_INCOMES);
		return incomes;
	}

	/**
	 * Re-reads names and descriptions of the thirteen built-ins from ActionsHelper, so they show
	 * whatever strings it returns now; user-defined categories keep their stored text.
	 */
	public static void reInitDescriptions() {
		Salary.name_ = ActionsHelper.getString(Salary.getType());
		Salary.description_ = ActionsHelper.getString("Salary_Income");

		OtherIncome.name_ = ActionsHelper.getString(OtherIncome.getType());
		OtherIncome.description_ = ActionsHelper
				.getString("Other_Type_of_Income");

		Personal.name_ = ActionsHelper.getString(Personal.getType());
		Personal.description_ = ActionsHelper
				.getString("Personal_and_Household_Expences");

		Home.name_ = ActionsHelper.getString(Home.getType());
		Home.description_ = ActionsHelper
				.getString("House_and_Office_Improvment");
		 
		Groceries.name_ = ActionsHelper.getString(Groceries.getType());
		Groceries.description_ = ActionsHelper
				.getString("Retail_and_Groceries");
		 
		Financial.name_ = ActionsHelper.getString(Financial.getType());
		Financial.description_ = ActionsHelper
				.getString("Professional_and_Financial_Services");
	 
		Federal.name_ = ActionsHelper.getString(Federal.getType());
		Federal.description_ = ActionsHelper
				.getString("Health_and_Education");
		 
		Exchange.name_ = ActionsHelper.getString(Exchange.getType());
		Exchange.description_ = ActionsHelper
				.getString("Foreign_Currency_Transactions");
	 
		Entertainment.name_ = ActionsHelper.getString(Entertainment.getType());
		Entertainment.description_ = ActionsHelper
				.getString("Hotels,_Entertainment_and_Recreation");
		 
		Cash.name_ = ActionsHelper.getString(Cash.getType());
		Cash.description_ = ActionsHelper
				.getString("Cash_Advances_and_Balance_Transfers");
		 
		Auto.name_ = ActionsHelper.getString(Auto.getType());
		Auto.description_ = ActionsHelper
				.getString("Transportation");
		 
		Restaurants.name_ = ActionsHelper.getString(Restaurants.getType());
		Restaurants.description_ = ActionsHelper
				.getString("Restaurants");
		 
		Others.name_ = ActionsHelper.getString(Others.getType());
		Others.description_ = ActionsHelper
				.getString("Other_Transactions");
	 
	}

	/**
	 * First match wins in this order: user incomes, built-in incomes, user expenses, built-in
	 * expenses, so a user category of type "Salary" shadows the built-in one. A type matching
	 * nothing throws instead of returning null.
	 */
	public static Category valueOf(String type) {
		for (Category category : USER_INCOMES)
			if (category.getType().equals(type))
				return category;
		for (Category category : STANDARD_INCOMES)
			if (category.getType().equals(type))
				return category;
		for (Category category : USER_EXPENSES)
			if (category.getType().equals(type))
				return category;
		for (Category category : STANDARD_EXPENSES)
			if (category.getType().equals(type))
				return category;

		throw new IllegalArgumentException("Unknown category type: " + type);
	}

	/**
	 * Incomes (built-in, then user) come before expenses (built-in, then user).
	 */
	public static List<Category> values() {
		List<Category> categories = new ArrayList<Category>();
		categories.addAll(STANDARD_INCOMES);
		categories.addAll(USER_INCOMES);
		categories.addAll(STANDARD_EXPENSES);
		categories.addAll(USER_EXPENSES);
		return categories;
	}

	/**
	 * True only for categories made by the private constructor, which isStandard reports.
	 */
	private final boolean builtIn_;
	private String description_;

	private boolean expense_;
	private String iconFileNm_;
	private Icon icon_;
	private String name_;
	private final String type_;

	/**
	 * Unlike the built-in constructor, name and type are stored as given with no lookup; the icon
	 * is loaded at once through setIconFileNm.
	 */
	public Category(boolean expense, String name, String type,
			String description, String iconFile) {
		expense_ = expense;
		name_ = name;
		type_ = type;
		description_ = description;
		setIconFileNm(iconFile);
		builtIn_ = false;
	}

	/**
	 * Absent attributes read as empty strings under DOM getAttribute, so a missing expense
	 * attribute yields an income, and only "true" in any case yields an expense.
	 */
	public Category(Element element) {
		this.name_ = element.getAttribute("name");
		this.type_ = element.getAttribute("type");
		this.description_ = element.getAttribute("descr");
		this.expense_ ="TRUE".equalsIgnoreCase(element.getAttribute("expense")); 
		setIconFileNm(element.getAttribute("icon"));
		this.builtIn_ = false;
	}
	
	/**
	 * The type keeps the raw key while the name is its localized text, e.g. key "Auto" stays the
	 * type that valueOf and XML use.
	 */
	private Category(boolean expense, String name, String description, String iconFile) {
		expense_ = expense;
		type_ = name;
		name_ = ActionsHelper.getString(name);
		description_ = description; 
		setIconFileNm(iconFile);
		builtIn_ = true;
	}

	/**
	 * Only the type is compared, so two categories with different names, icons or flags but one
	 * type are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Category other = (Category) obj;
		if (type_ == null) {
			if (other.type_ != null) {
				return false;
			}
		} else if (!type_.equals(other.type_)) {
			return false;
		}
		return true;
	}

	public String getDescription() {
		return description_;
	}

	public Icon getIcon() {
		return icon_;
	}

	public String getIconFileNm() {
		return iconFileNm_;
	}

	public String getName() {
		return name_;
	}

	public String getType() {
		return type_;
	}

	/**
	 * Hashes the type alone, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((type_ == null) ? 0 : type_.hashCode());
		return result;
	}

	public boolean isExpense() {
		return expense_;
	}

	public boolean isStandard() {
		return builtIn_;
	}
	
	public void setDescription(String description) {
		description_ = description;
	}

	public void setExpense(boolean expense) {
		expense_ = expense;
	}

	/**
	 * Loads the icon and limits each side to 16 pixels independently: a 32x24 image becomes 16x16,
	 * a 20x10 one 16x10, and a 12x12 one is passed through resizeIcon at its own size.
	 */
	public void setIconFileNm(String iconFileNm) {
		iconFileNm_ = iconFileNm;
		icon_ = ActionsHelper.getIconFrom(iconFileNm_);
		// The cast assumes ActionsHelper hands back an ImageIcon or null; a null or zero-width
		// icon is kept unresized.
		ImageIcon image = (ImageIcon) icon_;
		// shrink icons larger than 16x16
		if (icon_ != null && image.getIconWidth() > 0)
			icon_ = SccUtil.resizeIcon(image, (image.getIconWidth() > 16 ? 16
					: image.getIconWidth()), (image.getIconHeight() > 16 ? 16
					: image.getIconHeight()));
		
	}

	public void setName(String name) {
		name_ = name;
	}

}

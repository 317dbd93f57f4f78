/*
 * Collects, for one category, the incoming and outgoing sums kept apart, plus a flag telling
 * whether the category has subcategories.
 */
package com.blogspot.dordenix.okmoney.model.dto;

import java.io.Serializable;

public class CategoryStatistic implements Serializable {

	private static final long serialVersionUID = 8999952272678863093L;
	private Category category;
	/**
	 * Stays zero or negative while filled only through addAmount, because it receives the amounts
	 * that are not positive.
	 */
	private double negativeAmount;
	private double positiveAmount;
	private boolean hasSubCategories;

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public double getNegativeAmount() {
		return negativeAmount;
	}

	public void setNegativeAmount(double negativeAmount) {
		this.negativeAmount = negativeAmount;
	}

	public double getPositiveAmount() {
		return positiveAmount;
	}

	public void setPositiveAmount(double positiveAmount) {
		this.positiveAmount = positiveAmount;
	}

	/**
	 * В зависимости от знака суммы, добавляет ее к соответствующей сумме
	 *
	 * @param amount сумма для добавления
	 */
	public void addAmount(double amount) {
		// Zero takes the else branch and changes nothing; addAmount(50), addAmount(-20),
		// addAmount(-5) leave positiveAmount 50 and negativeAmount -25.
		if (amount > 0)
			positiveAmount += amount;
		else
			negativeAmount += amount;
	}

	public boolean hasSubCategories() {
		return hasSubCategories;
	}

	public void setHasSubCategories(boolean hasSubCategories) {
		this.hasSubCategories = hasSubCategories;
	}
}

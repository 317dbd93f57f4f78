/*
 * Carries the filter and display state of the transactions list between screens as a Serializable
 * value. The three ids are boxed Long rather than long, so null can mean "do not filter by this",
 * unlike Transaction, where 0 means "not chosen". Alongside them it carries a currency symbol and
 * a Calendar date; all of them have getters and setters.
 */
package com.blogspot.dordenix.okmoney.ui.generic.transaction.list;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Filter of the transactions list, passed under ListTranFragment.PARAM_INITIAL_DATA; a null id
 * does not filter by it.
 */
public class LstTransaction implements Serializable {
    Long accountId;
    Long categoryId;
    Long projectId;
    String currency;
    Calendar expandedDate;

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Calendar getExpandedDate() {
        return expandedDate;
    }

    public void setExpandedDate(Calendar expandedDate) {
        this.expandedDate = expandedDate;
    }
}

package com.blogspot.dordenix.okmoney.model.dto;

import java.io.Serializable;

/**
 * Money account (wallet, card ...). Mapped to table "account" by reflection: every getter/setter
 * pair is a column, named in snake case (monthlyExpenseLimit - monthly_expense_limit).
 */
public class Account implements Serializable {

    /**
     * Serialized forms made under another value of this constant fail to deserialize, so change it
     * only when the fields change incompatibly.
     */
    private static final long serialVersionUID = -2471985235006370218L;
    /**
     * Primary key; 0 marks an object not stored yet (the DAOs then leave the column out and the
     * database assigns it).
     */
    private long id;
    private String name;
    /**
     * Currency symbol, one of Currencies.CURRENCY_SYMBOLS.
     */
    private String currency;
    private int icon;
    /**
     * Null means no limit.
     */
    private Double monthlyExpenseLimit;
    private boolean favorite;
    private boolean finished;
    /**
     * System accounts are created with the database and cannot be removed.
     */
    private boolean system;
    /**
     * Set by the DAO on insert.
     */
    private String syncUuid;
    /**
     * Epoch milliseconds, set by the DAO on insert; lastModifyTime is set on every update.
     */
    private long createTime;
    private long lastModifyTime;

    public Account() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Double getMonthlyExpenseLimit() {
        return monthlyExpenseLimit;
    }

    public void setMonthlyExpenseLimit(Double monthlyExpenseLimit) {
        this.monthlyExpenseLimit = monthlyExpenseLimit;
    }

    /**
     * The class comment's mapping turns each getter/setter pair into a column, so renaming a pair
     * renames its column.
     */
    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean getFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean getSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public String getSyncUuid() {
        return syncUuid;
    }

    public void setSyncUuid(String syncUuid) {
        this.syncUuid = syncUuid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Account that = (Account) o;

        // Equality rests on id alone, so an edited copy equals its stored original, and any two
        // unsaved accounts (id 0) are equal.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // This folds the 64-bit id into 32 bits, as Long.hashCode does. It uses only id, which
        // keeps it consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}

package com.blogspot.dordenix.okmoney.model.dto;

import java.io.Serializable;

/**
 * Expense or income category, kept in a tree by parentId. Mapped to table "category" by
 * reflection, each getter/setter pair being a snake case column.
 */
public class Category implements Serializable {

    /**
     * Serialized forms made under another value of this constant fail to deserialize, so change it
     * only when the fields change incompatibly.
     */
    private static final long serialVersionUID = 6044781585287016583L;
    /**
     * Primary key; 0 marks an object not stored yet (the DAOs then leave the column out and the
     * database assigns it).
     */
    private long id;
    /**
     * Null for root categories.
     */
    private Long parentId;
    private String name;
    private int icon;
    /**
     * Null means no limit.
     */
    private Double monthlyExpenseLimit;
    private boolean favorite;
    /**
     * System categories are created with the database and cannot be removed.
     */
    private boolean system;
    /**
     * This tells income categories from expense ones; the mapping stores it as a column like the
     * rest.
     */
    private boolean income;
    private String notes;
    /**
     * Set by the DAO on insert.
     */
    private String syncUuid;
    /**
     * Epoch milliseconds, set by the DAO on insert; lastModifyTime is set on every update.
     */
    private long createTime;
    private long lastModifyTime;

    public Category() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean getSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    /**
     * The class comment's mapping turns each getter/setter pair into a column, so renaming a pair
     * renames its column.
     */
    public boolean getIncome() {
        return income;
    }

    public void setIncome(boolean income) {
        this.income = income;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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

        Category that = (Category) o;

        // Equality rests on id alone. Other fields, parentId included, are ignored, and any two
        // unsaved categories (id 0) are equal.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // This folds the 64-bit id into 32 bits, as Long.hashCode does. It uses only id, which
        // keeps it consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}

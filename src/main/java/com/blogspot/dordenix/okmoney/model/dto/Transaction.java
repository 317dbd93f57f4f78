package com.blogspot.dordenix.okmoney.model.dto;

import java.io.Serializable;

/**
 * Money transaction of an account. Mapped to table "tranzaction" by reflection, each
 * getter/setter pair being a snake case column.
 */
public class Transaction implements Serializable {

    /**
     * Serialized forms made under another value of this constant fail to deserialize, so change it
     * only when the fields change incompatibly.
     */
    private static final long serialVersionUID = 3190962353392545627L;
    /**
     * Primary key; 0 marks an object not stored yet (the DAOs then leave the column out and the
     * database assigns it).
     */
    private long id;
    /**
     * 0 in accountId, categoryId or projectId means "not chosen yet".
     */
    private long accountId;
    private long categoryId;
    private long projectId;
    /**
     * Negative for expenses, positive for income.
     */
    private double amount;
    /**
     * Epoch milliseconds.
     */
    private long time;
    private String notes;
    /**
     * False for the items of the shopping list (ShopFragment) until they are confirmed; balances
     * count confirmed transactions only.
     */
    private boolean confirmed;
    /**
     * Set by the DAO on insert.
     */
    private String syncUuid;
    /**
     * Epoch milliseconds, set by the DAO on insert; lastModifyTime is set on every update.
     */
    private long createTime;
    private long lastModifyTime;

    public Transaction() {
    }

    /**
     * Copies every property of the source, id included.
     */
    public Transaction(Transaction src) {
        // The copy keeps the id, so it equals the source and is saved as an update of the same
        // row. Set id to 0 for it to be inserted as a new row. A field added to the class must
        // also be copied here, or copies lose it.
        id = src.id;
        accountId = src.accountId;
        categoryId = src.categoryId;
        projectId = src.projectId;
        amount = src.amount;
        time = src.time;
        notes = src.notes;
        confirmed = src.confirmed;
        // The sync identity and both timestamps are copied as well, so the copy counts as the same
        // record for sync.
        syncUuid = src.syncUuid;
        createTime = src.createTime;
        lastModifyTime = src.lastModifyTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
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

        Transaction that = (Transaction) o;

        // Equality rests on id alone, so a copy made by the copy constructor equals its source
        // whatever was changed in it afterwards.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // This folds the 64-bit id into 32 bits, as Long.hashCode does. It uses only id, which
        // keeps it consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}

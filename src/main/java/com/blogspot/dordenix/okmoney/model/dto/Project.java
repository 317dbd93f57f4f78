package com.blogspot.dordenix.okmoney.model.dto;

import java.io.Serializable;

/**
 * Project, kept in a tree by parentId; debtors are the credit projects under project 2. Mapped to
 * table "project" by reflection, each getter/setter pair being a snake case column.
 */
public class Project implements Serializable {

    /**
     * Serialized forms made under another value of this constant fail to deserialize, so change it
     * only when the fields change incompatibly.
     */
    private static final long serialVersionUID = -5392245706934853561L;
    /**
     * Primary key; 0 marks an object not stored yet (the DAOs then leave the column out and the
     * database assigns it).
     */
    private long id;
    /**
     * Null for root projects.
     */
    private Long parentId;
    private String name;
    private int icon;
    /**
     * Null means no limit; for debtors it holds the initial debt amount.
     */
    private Double absoluteExpenseLimit;
    /**
     * With parentId 2 this marks a debtor, and absoluteExpenseLimit then holds the initial debt
     * instead of a limit.
     */
    private boolean credit;
    private boolean favorite;
    private boolean finished;
    /**
     * System projects are created with the database and cannot be removed.
     */
    private boolean system;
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

    public Project() {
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

    public Double getAbsoluteExpenseLimit() {
        return absoluteExpenseLimit;
    }

    public void setAbsoluteExpenseLimit(Double absoluteExpenseLimit) {
        this.absoluteExpenseLimit = absoluteExpenseLimit;
    }

    /**
     * The class comment's mapping turns each getter/setter pair into a column, so renaming a pair
     * renames its column.
     */
    public boolean getCredit() {
        return credit;
    }

    public void setCredit(boolean credit) {
        this.credit = credit;
    }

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

        Project that = (Project) o;

        // Equality rests on id alone. Name, parent and flags are ignored, and any two unsaved
        // projects (id 0) are equal.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // This folds the 64-bit id into 32 bits, as Long.hashCode does. It uses only id, which
        // keeps it consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}

package com.blogspot.dordenix.okmoney.model.dto;

import java.io.Serializable;

/**
 * Photo of a cheque. Mapped to table "photo" by reflection, each getter/setter pair being a
 * snake case column.
 */
public class Photo implements Serializable {

    /**
     * Serialized forms made under another value of this constant fail to deserialize, so change it
     * only when the fields change incompatibly.
     */
    private static final long serialVersionUID = -7783904217762158318L;
    /**
     * Primary key; 0 marks an object not stored yet (the DAOs then leave the column out and the
     * database assigns it).
     */
    private long id;
    /**
     * Absolute path of the image file.
     */
    private String path;
    /**
     * Epoch milliseconds of the shot.
     */
    private long time;
    /**
     * Set by the DAO on insert.
     */
    private String syncUuid;
    /**
     * Epoch milliseconds, set by the DAO on insert; lastModifyTime is set on every update.
     */
    private long createTime;
    private long lastModifyTime;

    public Photo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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

        Photo that = (Photo) o;

        // Equality rests on id alone, so two unsaved photos (id 0) are equal even when their paths
        // differ.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // This folds the 64-bit id into 32 bits, as Long.hashCode does. It uses only id, which
        // keeps it consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}

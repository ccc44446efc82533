/*
 * An ORMLite entity for _bookmark whose key is a random UUID made at construction; opState and
 * lastModifyTime are the only fields the shown setters change.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * A bookmark in a book. opState 2 marks one deleted until the deletion is synced.
 */
@DatabaseTable(tableName = "_bookmark")
public class Bookmark {

    /**
     * Every new Bookmark gets a fresh key; ORMLite overwrites it with the stored key when loading.
     */
    @DatabaseField(id = true)
    private String uuid = UUID.randomUUID().toString();
    @DatabaseField
    private String bookId;
    @DatabaseField
    private int showableIndex;
    @DatabaseField
    private int indexOfShowable;
    @DatabaseField
    private String descStr;
    /**
     * 0 by default; a deletion sets 2 instead of removing the row, so a later sync can still
     * report it.
     */
    @DatabaseField
    private int opState;
    @DatabaseField
    private long lastModifyTime;

    public Bookmark() {
    }

    public String getUuid() {
        return uuid;
    }

    public int getOpState() {
        return opState;
    }

    public void setOpState(int opState) {
        this.opState = opState;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}

/*
 * An ORMLite entity for _book_group plus a count that the shelf fills in; only groupId, groupName
 * and tagId are columns.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A shelf group. Group 0 ("no group") is never stored. Ids are generated, and a group reloaded
 * from the JSON backup keeps its id.
 */
@DatabaseTable(tableName = "_book_group")
public class BookGroup implements AdapterEntity {

    /**
     * allowGeneratedIdInsert lets an insert keep a non-zero groupId given by the caller; a groupId
     * of 0 lets the database choose one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int groupId;
    @DatabaseField
    private String groupName;
    @DatabaseField
    private String tagId;

    /** Books in the group, filled by the shelf loader; not stored. */
    private transient int bookCount;

    public BookGroup() {
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }
}

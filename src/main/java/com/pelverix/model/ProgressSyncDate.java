/*
 * One row per user, because userId is the key, stored in column _id; saving again for the same
 * user targets the same row, and the date is kept as text rather than as a timestamp.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * When a user's reading progress was last synced ("yyyy-MM-dd HH:mm:ss"), by user id.
 */
@DatabaseTable(tableName = "_ProgressSyncDate")
public class ProgressSyncDate {

    @DatabaseField(id = true, columnName = "_id")
    private String userId;
    @DatabaseField
    private String lastUpdateDate;

    public ProgressSyncDate() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}

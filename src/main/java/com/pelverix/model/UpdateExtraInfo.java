/*
 * ORMLite table mapping for a queued extra-information update; its only column is an integer key
 * that ORMLite generates on insert.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An update of a book's extra information waiting to be sent.
 */
@DatabaseTable(tableName = "_update_extra_info")
public class UpdateExtraInfo {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back.
     */
    public UpdateExtraInfo() {
    }
}

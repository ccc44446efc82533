/*
 * ORMLite table mapping for a queued progress update; its only column is an integer key that
 * ORMLite generates on insert.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A reading-progress update waiting to be sent.
 */
@DatabaseTable(tableName = "_update_progress_param")
public class UpdateProgressParam {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back.
     */
    public UpdateProgressParam() {
    }
}

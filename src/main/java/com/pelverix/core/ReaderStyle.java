/*
 * An ORMLite row of _reader_style whose only field is an id the database generates on insert.
 */
package com.pelverix.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The reader's page style.
 */
@DatabaseTable(tableName = "_reader_style")
public class ReaderStyle {

    @DatabaseField(generatedId = true)
    private int id;

    public ReaderStyle() {
    }
}

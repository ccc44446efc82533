/*
 * An ORMLite entity with a database-generated integer key; ORMLite creates instances through the
 * empty constructor.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A reader font theme.
 */
@DatabaseTable(tableName = "_font_theme")
public class FontTheme {

    @DatabaseField(generatedId = true)
    private int id;

    public FontTheme() {
    }
}

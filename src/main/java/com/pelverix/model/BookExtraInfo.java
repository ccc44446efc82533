/*
 * An ORMLite row keyed by book id, so each book has at most one; ORMLite builds it through the
 * empty constructor.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Extra information kept for a book, by book id.
 */
@DatabaseTable(tableName = "_bk_extra_info")
public class BookExtraInfo {

    @DatabaseField(id = true)
    private String bookId;

    public BookExtraInfo() {
    }
}

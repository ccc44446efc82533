/*
 * An ORMLite row in _book_read_record holding the book id, the last read time as text and as
 * milliseconds, two reading indexes and the percentage read.
 */
package com.pelverix.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Where a book was last read: one record per book, keyed by the book id.
 */
@DatabaseTable(tableName = "_book_read_record")
public class ReadRecord {

    /**
     * bookID is the primary key, so the table holds at most one row per book.
     */
    @DatabaseField(id = true)
    private String bookID;
    /** "yyyy-MM-dd HH:mm:ss" */
    @DatabaseField
    private String lastReadDate;
    /**
     * Stored in a column named lastReadDate_millis rather than one named after the field.
     */
    @DatabaseField(columnName = "lastReadDate_millis")
    private long lastReadDateMillis;
    @DatabaseField
    private int showableIndex;
    @DatabaseField
    private int indexOfShowable;
    /** 0..100 */
    @DatabaseField
    private float readPercent;

    /**
     * ORMLite builds the rows it reads from the table through this no-argument constructor.
     */
    public ReadRecord() {
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    /** The key of the record caches: the book id. */
    public String getKey() {
        // Gives the same value as getBookID.
        return bookID;
    }

    public String getLastReadDate() {
        return lastReadDate;
    }

    public void setLastReadDate(String lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public void setLastReadDateMillis(long lastReadDateMillis) {
        this.lastReadDateMillis = lastReadDateMillis;
    }

    public float getReadPercent() {
        return readPercent;
    }

    public void setReadPercent(float readPercent) {
        this.readPercent = readPercent;
    }
}

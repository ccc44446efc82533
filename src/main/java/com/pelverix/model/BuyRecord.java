/*
 * An ORMLite entity for _buy_record. The full constructor fills a new purchase with a random id
 * and the current time, and the empty one lets ORMLite load rows.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * A chapter bought with coins.
 */
@DatabaseTable(tableName = "_buy_record")
public class BuyRecord {

    /**
     * Set only by the full constructor, so an instance made with new BuyRecord() has a null id
     * until ORMLite fills it from a row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String bookId;
    @DatabaseField
    private int buyCoin;
    @DatabaseField
    private String chapterDesc;
    @DatabaseField
    private String chapterName;
    @DatabaseField
    private String bookTitle;
    @DatabaseField
    private long createTime;

    public BuyRecord() {
    }

    public BuyRecord(String userId, String bookId, int buyCoin, String chapterName, String chapterDesc,
            String bookTitle) {
        this.id = UUID.randomUUID().toString();
        this.userId = userId;
        this.bookId = bookId;
        this.buyCoin = buyCoin;
        this.chapterName = chapterName;
        this.chapterDesc = chapterDesc;
        this.bookTitle = bookTitle;
        // Milliseconds since the epoch, taken from the device clock.
        this.createTime = System.currentTimeMillis();
    }
}

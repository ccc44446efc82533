/*
 * An ORMLite entity for _PageInfoPositionRecord whose key rid is set by the caller through setRid
 * and never generated, so it must be set before the row is stored. The book's id, title, author,
 * cover and origin are stored with each record, and three index pairs place it: the start and the
 * end of the marked span, and the start of its page.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A note or highlight: the marked text span, the page it starts on and the user's remark.
 * opState 2 marks one deleted until the deletion is synced. bookFrom "1" is a local book.
 */
@DatabaseTable(tableName = "_PageInfoPositionRecord")
public class PageInfoPositionRecord {

    @DatabaseField(id = true)
    private String rid;
    @DatabaseField
    private String bookId;
    @DatabaseField
    private String bookTitle;
    @DatabaseField
    private String bookAuthor;
    @DatabaseField
    private String bookCoverUrl;
    /**
     * Kept as text, unlike Book's int bookFrom, so compare it with "1" and not with 1.
     */
    @DatabaseField
    private String bookFrom;
    @DatabaseField
    private String extraInfo;
    @DatabaseField
    private int opState;
    @DatabaseField
    private int actionType;
    @DatabaseField
    private String originalText;
    @DatabaseField
    private String remarksText;
    /**
     * All three times are longs that stay 0 until set; no setter is shown for them, so they get
     * values when ORMLite loads rows.
     */
    @DatabaseField
    private long createTime;
    @DatabaseField
    private long lastModifyTime;
    @DatabaseField
    private long lastSyncTime;
    /**
     * Each span end is stored as two ints, and the getters return them separately, so callers must
     * read both parts of a pair together.
     */
    @DatabaseField
    private int startShowableIndex;
    @DatabaseField
    private int startIndexOfShowable;
    @DatabaseField
    private int endShowableIndex;
    @DatabaseField
    private int endIndexOfShowable;
    @DatabaseField
    private int pageStartShowableIndex;
    @DatabaseField
    private int pageStartIndexOfShowable;

    /**
     * ORMLite builds instances through this constructor and writes the fields directly, since most
     * of them have no setters.
     */
    public PageInfoPositionRecord() {
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public int getOpState() {
        return opState;
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getRemarksText() {
        return remarksText;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public int getStartShowableIndex() {
        return startShowableIndex;
    }

    public int getStartIndexOfShowable() {
        return startIndexOfShowable;
    }

    public int getEndShowableIndex() {
        return endShowableIndex;
    }

    public int getEndIndexOfShowable() {
        return endIndexOfShowable;
    }

    public int getPageStartShowableIndex() {
        return pageStartShowableIndex;
    }

    public int getPageStartIndexOfShowable() {
        return pageStartIndexOfShowable;
    }
}

/*
 * An ORMLite entity for the _book table that also passes between screens as Serializable and sits
 * in shelf adapters. bookID is the primary key, so two books with one id cannot both be stored.
 * Most fields are plain columns with getters and setters. The derived answers come from three
 * methods: isDownloadBook tests bookFrom, getBookType maps bookFormat, and getGenericBookCoverURL
 * passes the stored cover through ImageUrlBuilder.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import urlbuilder.ImageUrlBuilder;

/**
 * A book on the shelf. bookFrom: 0 and 1 come from the book server, 2 is a local file, 4 an
 * imported one. primaryCategory "0" marks an online book cached without being shelved, "1" a
 * recommended book. Columns that the upgrade steps add are fields too, so a fresh database has them.
 */
@DatabaseTable(tableName = "_book")
public class Book implements AdapterEntity, Serializable {

    /**
     * Fixed so that serialized books stay readable after fields are added; changing it makes
     * copies serialized earlier fail to load.
     */
    private static final long serialVersionUID = 1L;

    public enum BookType {
        TXT, EPUB, PDF, PDFV2, ONLINE
    }

    /**
     * The key is set by the caller, never generated, so it must be non-null before the row is
     * created.
     */
    @DatabaseField(id = true)
    private String bookID;
    @DatabaseField
    private String bookTitle;
    @DatabaseField
    private String bookAuthor;
    @DatabaseField
    private String bookURL;
    @DatabaseField
    private String bookDesc;
    @DatabaseField
    private String ebookCoverURL;
    @DatabaseField
    private String bookFormat;
    @DatabaseField
    private String primaryCategory;
    @DatabaseField
    private int bookFrom;
    @DatabaseField
    private int groupId;
    @DatabaseField
    private int bookSize;
    @DatabaseField
    private int downloadStatus;
    @DatabaseField
    private long downloadTime;
    @DatabaseField
    private String tmpImportFilePath;
    @DatabaseField
    private String bookKey2;
    @DatabaseField
    private String oldBookFileName;
    @DatabaseField
    private String bookPartner;
    @DatabaseField
    private String endDate;
    @DatabaseField
    private String bk3;
    @DatabaseField
    private String bookIdBak;
    @DatabaseField
    private String bookIntre;
    @DatabaseField
    private String tags;
    @DatabaseField
    private String categoryName;
    @DatabaseField
    private String nbk;
    @DatabaseField
    private String requestId;
    /**
     * The column is named last_update_time_online rather than after the field, so queries and
     * upgrade SQL must use that name.
     */
    @DatabaseField(columnName = "last_update_time_online")
    private String lastUpdateTimeForOnLine;
    @DatabaseField
    private int writestatus;
    @DatabaseField
    private int purchaseFlag;
    @DatabaseField
    private int bookWords;
    /**
     * Stored under last_update_chapter_order, not under the field name.
     */
    @DatabaseField(columnName = "last_update_chapter_order")
    private int lastUpdateChapterOrder;
    @DatabaseField
    private int bookTag;
    /**
     * With no columnName given, the capitalised field name is also the column name.
     */
    @DatabaseField
    private int BookOriginalScore;
    @DatabaseField
    private int bookCommentsNum;
    @DatabaseField
    private int discount;
    @DatabaseField
    private int preferentialChapterPrice;
    @DatabaseField
    private int freeChaperNum;
    @DatabaseField
    private int preferentialBookGoldNum;

    /**
     * ORMLite needs a no-argument constructor to build books from rows.
     */
    public Book() {
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookURL() {
        return bookURL;
    }

    public void setBookURL(String bookURL) {
        this.bookURL = bookURL;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    /**
     * Only a setter: the stored cover is read through getGenericBookCoverURL.
     */
    public void setEbookCoverURL(String ebookCoverURL) {
        this.ebookCoverURL = ebookCoverURL;
    }

    public String getBookFormat() {
        return bookFormat;
    }

    public void setBookFormat(String bookFormat) {
        this.bookFormat = bookFormat;
    }

    public String getPrimaryCategory() {
        return primaryCategory;
    }

    public void setPrimaryCategory(String primaryCategory) {
        this.primaryCategory = primaryCategory;
    }

    public int getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(int bookFrom) {
        this.bookFrom = bookFrom;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setBookSize(int bookSize) {
        this.bookSize = bookSize;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getTmpImportFilePath() {
        return tmpImportFilePath;
    }

    public void setTmpImportFilePath(String tmpImportFilePath) {
        this.tmpImportFilePath = tmpImportFilePath;
    }

    public String getBookKey2() {
        return bookKey2;
    }

    public void setBookKey2(String bookKey2) {
        this.bookKey2 = bookKey2;
    }

    /** A book from the book server (bookFrom 0 or 1), whose cover is fetched from there. */
    public boolean isDownloadBook() {
        return bookFrom == 0 || bookFrom == 1;
    }

    /** By file format; a book without one is read online. Formats with no type give null. */
    public BookType getBookType() {
        // null and "" both count as having no format, so an online book is one that stores no file
        // format.
        if (bookFormat == null || bookFormat.length() == 0)
            return BookType.ONLINE;
        // Case is ignored, so "TXT", "Txt" and "txt" all give TXT; a format such as "mobi" falls
        // through to null, which callers must handle.
        if ("txt".equalsIgnoreCase(bookFormat))
            return BookType.TXT;
        if ("epub".equalsIgnoreCase(bookFormat))
            return BookType.EPUB;
        if ("pdf".equalsIgnoreCase(bookFormat))
            return BookType.PDF;
        return null;
    }

    /** The book's tags, comma-separated. */
    public String getTags() {
        // Returned as stored; any splitting on commas is left to the caller, and a column never
        // set gives null.
        return tags;
    }

    public String getGenericBookCoverURL() {
        // Recomputed on each call from the stored ebookCoverURL, so a change made with
        // setEbookCoverURL is seen at once.
        return ImageUrlBuilder.buildUrl(ebookCoverURL);
    }
}

/*
 * A listed book shown by list adapters. The no-argument constructor leaves every field to be
 * filled from the server's data. The six-argument constructor fills only what the app knows about
 * its own books. buildParamsMap turns the book into stat-record parameters.
 */
package com.pelverix.model.bookdetail;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A book as the server lists it (search results, recommendations): img is a server path of its cover,
 * requestId the id of the listing it came in.
 */
public class BookItem implements AdapterEntity {

    private String id;

    private String title;

    private String author;

    private String desc;

    private List<String> tags;

    private List<String> categories;

    private String img;

    private String requestId;

    public BookItem() {
    }

    /** A book listed by the app itself (img: its cover's URL). */
    public BookItem(String id, String title, String author, String desc, List<String> tags, String img) {
        // categories and requestId stay null here, so code calling getCategories or getRequestId
        // must handle null for books the app lists itself.
        this.id = id;
        this.title = title;
        this.author = author;
        this.desc = desc;
        this.tags = tags;
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getImg() {
        return img;
    }

    public String getRequestId() {
        return requestId;
    }

    /** The book's parameters of a stat record. */
    public Map<String, Object> buildParamsMap() {
        // A new map is built on each call, so callers may add keys freely. Only id and title go
        // in, as book_id and book_name. HashMap accepts null values, so a book without a title
        // still has the book_name key, set to null.
        Map<String, Object> params = new HashMap<>();
        params.put("book_id", id);
        params.put("book_name", title);
        return params;
    }
}

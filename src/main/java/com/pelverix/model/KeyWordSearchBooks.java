/*
 * The fields have no setters. An answer that lacks a field leaves end false, tagDataSource 0,
 * which matches neither listed source, and the lists null, so callers must check each list before
 * use.
 */
package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

/**
 * A page of search results: its books, whether it is the last page (end), where the books come from
 * (tagDataSource: 1 the own library, 2 a partner's) and, on page 1, related books (releateBooks).
 */
public class KeyWordSearchBooks {

    private boolean end;

    private int tagDataSource;

    private List<BookItem> books;

    private List<BookItem> releateBooks;

    public boolean isEnd() {
        return end;
    }

    public int getTagDataSource() {
        return tagDataSource;
    }

    public List<BookItem> getBooks() {
        return books;
    }

    public List<BookItem> getReleateBooks() {
        return releateBooks;
    }
}

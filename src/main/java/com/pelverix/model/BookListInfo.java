/*
 * A read-only holder of a list's name and books; with no setter and no initial value, books stays
 * null unless it is filled, so callers should check it.
 */
package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

/**
 * A named list of the server's books: a partner's books under the partner's name, or a series'
 * volumes under the series' name.
 */
public class BookListInfo {

    private String name;

    private List<BookItem> books;

    public String getName() {
        return name;
    }

    public List<BookItem> getBooks() {
        return books;
    }
}

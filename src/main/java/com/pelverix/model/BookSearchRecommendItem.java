/*
 * Wraps the related-books list as a single adapter entity so the whole grid takes one row; the
 * list is kept as passed, not copied, so later changes to it show through.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

/**
 * The row of books related to a search, shown as a grid among the results.
 */
public class BookSearchRecommendItem implements AdapterEntity {

    private final List<BookItem> bookItemList;

    public BookSearchRecommendItem(List<BookItem> bookItemList) {
        this.bookItemList = bookItemList;
    }

    public List<BookItem> getBookItemList() {
        return bookItemList;
    }
}

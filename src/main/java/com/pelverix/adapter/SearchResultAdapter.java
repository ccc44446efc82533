/*
 * Mixes two kinds of row in one list: getViewType picks the kind from the row's data, and
 * createHolder builds the matching holder and layout.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.holder.BookSearchRecommendViewHolder;
import com.pelverix.holder.BookSearchViewHolder;
import com.pelverix.model.BookSearchRecommendItem;

import viewholder.AbstractListItemHolder;

/**
 * The search results: a row per book (BookItem) and the grid row of related books
 * (BookSearchRecommendItem).
 */
public class SearchResultAdapter extends BaseItemAdapter {

    /**
     * View types must run from 0 to getViewTypeCount() - 1, which these two values do.
     */
    private static final int TYPE_BOOK = 0;
    private static final int TYPE_RECOMMEND = 1;

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    protected int getViewType(Object data) {
        // Only BookSearchRecommendItem data gets TYPE_RECOMMEND; any other data, null included,
        // becomes a book row.
        return data instanceof BookSearchRecommendItem ? TYPE_RECOMMEND : TYPE_BOOK;
    }

    @Override
    protected AbstractListItemHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_RECOMMEND) {
            return new BookSearchRecommendViewHolder(inflate(R.layout.item_book_search_recommend, parent), context);
        }
        return new BookSearchViewHolder(inflate(R.layout.item_book_list_search, parent), context);
    }
}

/*
 * A single-type list adapter whose rows are BookListViewHolder instances over the item_book_list
 * layout; all binding happens in that holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.holder.BookListViewHolder;

import viewholder.AbstractListItemHolder;

/**
 * A list of books (BookItem rows): cover, title, author, description and first tag.
 */
public class BookListAdapter extends BaseItemAdapter {

    public BookListAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractListItemHolder createHolder(ViewGroup parent, int viewType) {
        return new BookListViewHolder(inflate(R.layout.item_book_list, parent), context);
    }
}

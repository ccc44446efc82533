/*
 * Shows three kinds of suggestion row in one list. getViewType sorts each row's data into a type,
 * and createHolder pairs that type with a holder and a layout. Book rows and word rows share the
 * item_ph_title layout but keep separate types, so a reused view always carries the right kind of
 * holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.holder.StringItemViewHolder;
import com.pelverix.model.Book;
import com.pelverix.model.LenovoAddressItem;

import viewholder.AbstractListItemHolder;

/**
 * The suggestions while typing: section titles (LenovoAddressItem), shelf books (Book) and online
 * words (StringItem).
 */
public class SearchSuggestAdapter extends BaseItemAdapter {

    private static final int TYPE_WORD = 0;
    private static final int TYPE_SECTION = 1;
    /**
     * Types 0 to 2 fit the count of 3 that getViewTypeCount returns.
     */
    private static final int TYPE_BOOK = 2;

    public SearchSuggestAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    protected int getViewType(Object data) {
        // LenovoAddressItem is checked before Book; data of neither class, null included, becomes
        // a word row.
        return data instanceof LenovoAddressItem ? TYPE_SECTION : data instanceof Book ? TYPE_BOOK : TYPE_WORD;
    }

    @Override
    protected AbstractListItemHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION) {
            return new StringItemViewHolder(inflate(R.layout.item_search_section, parent), context);
        }
        if (viewType == TYPE_BOOK) {
            return new ShelfBookHolder(inflate(R.layout.item_ph_title, parent), context);
        }
        return new StringItemViewHolder(inflate(R.layout.item_ph_title, parent), context);
    }

    /** A shelf book: its title, and its author when known. */
    private static class ShelfBookHolder extends AbstractListItemHolder {

        private TextView titleView;

        ShelfBookHolder(View root, Context context) {
            super(root, context);
        }

        @Override
        protected void onInitViews(View root) {
            titleView = find(R.id.item_ph_title_tv);
        }

        @Override
        protected void onBindItem() {
            // The cast holds because only Book data gets TYPE_BOOK, and so this holder.
            Book book = (Book) getItem().getData();
            String author = book.getBookAuthor();
            // With title T and author A, the row reads "T - A"; an author that StringUtil.isEmpty
            // finds empty leaves the title alone.
            titleView.setText(StringUtil.isEmpty(author) ? book.getBookTitle() : book.getBookTitle() + " - " + author);
        }

        @Override
        protected void onRefreshView() {
            // Refreshing rebuilds the whole text from the current item.
            onBindItem();
        }
    }
}

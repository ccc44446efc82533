/*
 * Shows books as cover cells, each holder built over the item_book_cover layout.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.holder.BookCoverViewHolder;

import viewholder.AbstractListItemHolder;

/**
 * A grid of book covers with their titles (BookItem cells).
 */
public class BookItemAdapter extends BaseItemAdapter {

    /** Width of a cover cell's image. */
    private static final int COVER_WIDTH_DP = 70;

    public BookItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractListItemHolder createHolder(ViewGroup parent, int viewType) {
        // Every new holder gets the cover width as ScreenUtil.dip2px returns it for
        // COVER_WIDTH_DP; the width is worked out again for each holder created.
        return new BookCoverViewHolder(inflate(R.layout.item_book_cover, parent), context,
                ScreenUtil.dip2px(context, COVER_WIDTH_DP));
    }
}

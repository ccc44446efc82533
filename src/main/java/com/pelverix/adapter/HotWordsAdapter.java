/*
 * A single-type adapter that shows each hot word cell through a StringItemViewHolder over the
 * item_hot_word layout.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.holder.StringItemViewHolder;

import viewholder.AbstractListItemHolder;

/**
 * The cells of the hot words grid (SearchHotWordsItem, a StringItem of its words).
 */
public class HotWordsAdapter extends BaseItemAdapter {

    public HotWordsAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractListItemHolder createHolder(ViewGroup parent, int viewType) {
        return new StringItemViewHolder(inflate(R.layout.item_hot_word, parent), context);
    }
}

/*
 * A single-type adapter for past search words; each row is a StringItemViewHolder over the
 * item_ph_title layout.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.holder.StringItemViewHolder;

import viewholder.AbstractListItemHolder;

/**
 * The words searched before (StringItem rows).
 */
public class SearchHistoryAdapter extends BaseItemAdapter {

    public SearchHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractListItemHolder createHolder(ViewGroup parent, int viewType) {
        return new StringItemViewHolder(inflate(R.layout.item_ph_title, parent), context);
    }
}

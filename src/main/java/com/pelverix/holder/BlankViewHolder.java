/*
 * Holds a list row whose lifecycle hooks all do nothing, so the row keeps its inflated layout
 * unchanged through every bind, refresh, reset and recycle the base holder drives.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import viewholder.AbstractListItemHolder;

public class BlankViewHolder extends AbstractListItemHolder {

    public BlankViewHolder(View root, Context context) {
        super(root, context);
    }

    @Override
    protected void onInitViews(View root) {

    }

    @Override
    protected void onBindItem() {

    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onRecycleItem() {

    }
}

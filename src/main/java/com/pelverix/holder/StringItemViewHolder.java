/*
 * Shows one string per row: bind and refresh both copy the StringItem's text into the title view.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.StringItem;
import viewholder.AbstractListItemHolder;

public class StringItemViewHolder extends AbstractListItemHolder {

    private TextView titleView;

    public StringItemViewHolder(View root, Context context) {
        super(root, context);
    }

    @Override
    protected void onInitViews(View root) {
        titleView = find(R.id.item_ph_title_tv);
    }

    @Override
    protected void onBindItem() {
        // Data of any other type changes nothing, so the view keeps the text of the row last bound
        // to it.
        if (getItem().getData() instanceof StringItem) {
            StringItem strItem = (StringItem) getItem().getData();
            if (strItem != null) {
                titleView.setText(strItem.getStr());
            }
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        // Refresh just rebinds, since the text is the row's only state.
        onBindItem();
    }

    @Override
    protected void onRecycleItem() {

    }
}

/*
 * Binds a Row to a list item: its title, description, an optional icon and a divider line that
 * each row shows or hides; the other lifecycle hooks do nothing.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Row;

public class RowHolder extends BaseViewHolder<Row, Void> {

    private ImageView iconView;

    private TextView titleView;

    private TextView descView;

    private TextView lineView;

    public RowHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View root) {
        iconView = find(R.id.item_row_list_iv);
        titleView = find(R.id.item_row_list_tv_name);
        descView = find(R.id.item_row_list_tv_desc);
        lineView = find(R.id.item_row_list_tv_line);
    }

    @Override
    protected void onBindItem() {
        Row data = getItem().getData();
        // A null Row leaves every view as the previous item left it.
        if (data != null) {
            titleView.setText(data.getTitle());
            descView.setText(data.getDesc());
            // An image ID of 0 clears the icon, so a reused row does not keep its previous icon.
            if (data.getImgId() != 0) {
                iconView.setImageResource(data.getImgId());
            } else {
                iconView.setImageDrawable(null);
            }
            // The divider is set both ways because the view is reused between rows.
            if(data.isShowLine()) {
                lineView.setVisibility(View.VISIBLE);
            }else{
                lineView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }
}

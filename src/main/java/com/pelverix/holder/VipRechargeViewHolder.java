/*
 * Shows one VIP plan row with its level name, its current price and, only when it differs, the old
 * price; all of it is set on bind, and refresh does nothing.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.VipRechargeItem;
import viewholder.AbstractListItemHolder;

public class VipRechargeViewHolder extends AbstractListItemHolder {

    TextView termView;

    TextView costView;

    TextView currentCostView;

    public VipRechargeViewHolder(View root, Context context) {
        super(root, context);
    }

    @Override
    protected void onInitViews(View root) {
        termView = this.find(R.id.item_open_vip_list_term);
        costView = this.find(R.id.item_open_vip_list_cost);
        currentCostView = this.find(R.id.item_open_vip_list_curr_cost);
    }

    @Override
    protected void onBindItem() {
        // Data must be a VipRechargeItem or null; any other type throws ClassCastException here.
        VipRechargeItem item = (VipRechargeItem) getItem().getData();
        if (item != null) {
            termView.setText(item.getLevelName());
            // If the prices are fractional, the casts drop the fraction and the comparison below
            // uses the truncated values: 30.0 and 30.5 both give 30, so the old price is hidden.
            int oldPrice = (int) item.getOldPrice();
            int newPrice = (int) item.getNewPrice();
            String currentCostText = newPrice + "元";
            currentCostView.setText(currentCostText);
            if (oldPrice != newPrice) {
                String costText = oldPrice + "元";
                costView.setText(costText);
                costView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the old price's space, so the layout does not shift.
                costView.setVisibility(View.INVISIBLE);
            }
        }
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

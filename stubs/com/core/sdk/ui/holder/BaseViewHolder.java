// Stand-in for the maker's SDK (com.core.sdk): a row view holder bound to an AdapterItem, with its life-cycle hooks.
package com.core.sdk.ui.holder;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;

public abstract class BaseViewHolder<T0, T1> {

    protected AdapterItem<T0, T1> item;

    private final View itemView;
    private final Context context;
    private boolean viewsFound;

    public BaseViewHolder(View itemView, Context context) {
        this.itemView = itemView;
        this.context = context;
    }

    /** Finds the views (onInitViews) on first use, so a subclass constructor can set fields they need. */
    private void initViews() {
        if (!viewsFound) {
            viewsFound = true;
            onInitViews(itemView);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        return (T) itemView.findViewById(id);
    }

    public AdapterItem<T0, T1> getItem() {
        return item;
    }

    public Context getMyContext() {
        return context;
    }

    /** Binds a new item; the one before is reset and recycled first. The same item only refreshes. */
    public void setItem(AdapterItem<T0, T1> item) {
        if (item != null && item == this.item) {
            refreshView();
            return;
        }
        if (this.item != null) {
            resetViews();
            recycleItem();
        }
        this.item = item;
        bindItem();
    }

    public void bindItem() {
        initViews();
        onBindItem();
    }

    public void refreshView() {
        initViews();
        onRefreshView();
    }

    public void resetViews() {
        initViews();
        onResetViews();
    }

    public void recycleItem() {
        initViews();
        onRecycleItem();
    }

    /** Hook for a subclass that sizes its views while binding. */
    protected void onLayout() {
    }

    protected abstract void onInitViews(View root);

    protected abstract void onBindItem();

    protected void onRefreshView() {
    }

    protected void onResetViews() {
    }

    protected void onRecycleItem() {
    }

    protected void onDestroy() {
    }
}

/*
 * Keeps a list's rows as AdapterItem objects and binds each row to a holder that a subclass
 * creates for the row's view type. getView makes a holder only when the list has no view to reuse,
 * and stores it both as the view's tag and in holders. On every call it then hands the holder the
 * row's position and item. release walks the stored holders to reset and recycle them, then
 * empties both lists.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import listadapter.AdapterItem;
import listadapter.OnItemChildClickListener;
import viewholder.AbstractListItemHolder;

/**
 * The app's list adapter: rows of AdapterItem (data, state, listener), each shown by a holder that a
 * subclass creates per view type. A row's view keeps its holder; binding the same item again only
 * refreshes it (after notifyDataSetChanged). Both name families the screens use are here: add/addItem,
 * clear/clearItems, getItem/getAdapterItem, release/destory.
 */
public abstract class BaseItemAdapter extends BaseAdapter {

    protected final Context context;

    /**
     * Row order is list position. add and clear do not notify the list, so the caller calls
     * notifyDataSetChanged afterwards.
     */
    private final List<AdapterItem> items = new ArrayList<>();

    /**
     * Every holder getView has created, kept so release can reach rows that are no longer on
     * screen; only release empties it.
     */
    private final List<AbstractListItemHolder> holders = new ArrayList<>();

    public BaseItemAdapter(Context context) {
        this.context = context;
    }

    /** A new holder of the view type, over a row view inflated for parent (see inflate). */
    protected abstract AbstractListItemHolder createHolder(ViewGroup parent, int viewType);

    /** The view type of a row's data, 0 to getViewTypeCount() - 1: one type unless overridden. */
    protected int getViewType(Object data) {
        return 0;
    }

    protected View inflate(int layoutId, ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout params, and the list attaches the
        // row itself.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    public void add(Object data, Object state) {
        add(data, state, null);
    }

    /** A row whose controls report to listener (AdapterItem.notifyItemChanged). */
    public void add(Object data, Object state, OnItemChildClickListener listener) {
        items.add(new AdapterItem(data, state, listener));
    }

    public void addItem(Object data, Object state) {
        add(data, state);
    }

    public void clear() {
        items.clear();
    }

    public void clearItems() {
        clear();
    }

    public List<AdapterItem> getItems() {
        return items;
    }

    public AdapterItem getAdapterItem(int position) {
        return items.get(position);
    }

    @Override
    public AdapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Passes the row's data to getViewType, so a subclass picks the type from the data alone.
        return getViewType(items.get(position).getData());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractListItemHolder holder;
        if (convertView == null) {
            holder = createHolder(parent, getItemViewType(position));
            convertView = holder.getRoot();
            // The tag lets a recycled view give back its holder in the else branch. The list
            // recycles a view only into a row of the same view type, so the cast gets the kind of
            // holder that row needs.
            convertView.setTag(holder);
            holders.add(holder);
        } else {
            holder = (AbstractListItemHolder) convertView.getTag();
        }
        // Position and item are set on every call, for new and reused views alike, since a reused
        // view last showed another row.
        holder.setPosition(position);
        holder.setItem(items.get(position));
        return convertView;
    }

    /** Lets go of the rows: each bound holder is reset and recycled, and the list is emptied. */
    public void release() {
        for (AbstractListItemHolder holder : holders) {
            if (holder.getItem() != null) {
                holder.resetViews();
                holder.recycleItem();
            }
        }
        holders.clear();
        items.clear();
        // Once both lists are empty, getCount is 0; the notify stops the list from asking getView
        // for positions that no longer exist.
        notifyDataSetChanged();
    }

    public void destory() {
        release();
    }
}

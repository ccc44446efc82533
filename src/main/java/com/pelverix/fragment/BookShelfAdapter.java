/*
 * Backs the shelf grid with a list of AdapterItem entries, which BookShelfFragment replaces
 * through setItems. getView inflates item_book_shelf only for a new cell and keeps a
 * BookShelfHolder in the view's tag. It then rebinds that holder to the item at each position.
 */
package com.pelverix.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.holder.BookShelfHolder;
import com.pelverix.holder.BookShelfStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf grid's cells: each item (a Book or a BookGroup with its state) bound by a
 * BookShelfHolder on the item_book_shelf layout.
 */
public class BookShelfAdapter extends BaseAdapter {

    private final Context context;
    private final int coverWidth;
    /**
     * Starts empty, so getCount is 0 before the first setItems.
     */
    private List<AdapterItem<AdapterEntity, BookShelfStatus>> items = new ArrayList<>();

    public BookShelfAdapter(Context context, int coverWidth) {
        this.context = context;
        this.coverWidth = coverWidth;
    }

    public void setItems(List<AdapterItem<AdapterEntity, BookShelfStatus>> items) {
        // The caller's list is kept as it is rather than copied, so later changes to it show only
        // after another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem<AdapterEntity, BookShelfStatus> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_shelf, parent, false);
            // The holder is built with the cover width once per view and is reused when the grid
            // recycles that view.
            convertView.setTag(new BookShelfHolder(convertView, context, coverWidth));
        }
        ((BookShelfHolder) convertView.getTag()).setItem(getItem(position));
        return convertView;
    }
}

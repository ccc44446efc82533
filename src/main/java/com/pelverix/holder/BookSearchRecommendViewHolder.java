/*
 * Shows a card of recommended books in search results: a styled background and title line above a
 * grid of books. Binding builds a fresh BookItemAdapter and fills it from the
 * BookSearchRecommendItem's list in order, so grid position equals list index, which onItemClick
 * relies on to pick the book. Refresh repeats the whole bind, and recycle releases the adapter.
 */
package com.pelverix.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.adapter.BookItemAdapter;
import com.pelverix.model.BookSearchRecommendItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.AnalyticsUtil;
import viewholder.AbstractListItemHolder;

import java.util.List;

public class BookSearchRecommendViewHolder extends AbstractListItemHolder implements AdapterView.OnItemClickListener {

    TextView titleLine;
    LinearLayout gridLayout;
    ScrollbarGridView gridView;
    BookItemAdapter itemAdapter;

    public BookSearchRecommendViewHolder(View root, Context context) {
        super(root, context);
    }

    @Override
    protected void onInitViews(View root) {
        gridLayout = find(R.id.item_book_search_recommend_grid_layout);
        titleLine = find(R.id.item_book_search_recommend_title_line);
        gridView = find(R.id.item_book_search_recommend_grid);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onBindItem() {
        if (getItem().getData() instanceof BookSearchRecommendItem) {

            // Recolors the card's left-title shape from resources to the fixed blue given on the
            // next line.
            GradientDrawable gradientDrawable = (GradientDrawable) getMyContext().getResources().getDrawable(R.drawable.sh_card_title_left);
            gradientDrawable.setColor(Color.parseColor("#529bff"));
            gridLayout.setBackgroundDrawable(gradientDrawable);

            GradientDrawable titleLineDrawable = new GradientDrawable();
            // White at alpha 50 out of 255, about 20 percent opaque, used for both the 1-pixel
            // stroke and the fill; the radius 5 is in pixels.
            int titleLineColor = Color.argb(50, 255, 255, 255);
            titleLineDrawable.setCornerRadius(5);
            titleLineDrawable.setStroke(1, titleLineColor);
            titleLineDrawable.setColor(titleLineColor);
            titleLine.setBackgroundDrawable(titleLineDrawable);

            List<BookItem> bookItems = ((BookSearchRecommendItem) getItem().getData()).getBookItemList();
            // A null or empty list leaves the grid's current adapter in place.
            if (bookItems != null && bookItems.size() > 0) {
                itemAdapter = new BookItemAdapter(getMyContext());
                gridView.setAdapter(itemAdapter);
                for (int i = 0; i < bookItems.size(); i++) {
                    // Each book is added with a null extra; notifyDataSetChanged after the loop
                    // redraws once for the whole list.
                    itemAdapter.addItem(bookItems.get(i), null);
                }
                itemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getItem().getData() instanceof BookSearchRecommendItem) {
            // The grid position indexes the bound item's list directly, which matches only while
            // the adapter was built from that same list.
            BookItem bookItem = ((BookSearchRecommendItem) getItem().getData()).getBookItemList().get(position);
            Intent intent = BookDetailsActivity.createIntent(getMyContext(), bookItem.getId(), bookItem.getTitle(), BookSearchRecommendViewHolder.class.getSimpleName());
            getMyContext().startActivity(intent);
            AnalyticsUtil.onEvent("Search_Result_Per_Click", bookItem.getTitle());
            // The click-logging hook runs only when the holder's context is the search activity
            // itself.
            if(getMyContext() instanceof BookSearchActivity){
                ((BookSearchActivity) getMyContext()).logBookClick(bookItem.buildParamsMap());
            }
        }
    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onRecycleItem() {
        // The adapter from the last bind, if any, is released when the row is recycled.
        if (itemAdapter != null) itemAdapter.release();
    }
}

/*
 * Binds one search-result row: book text, cover and an add-to-shelf button. bindText fills the
 * text views and, when the item's extra is an AddableItem, styles the button for its added or
 * not-added state; loadCover chooses between the default cover and an ImageLoader load. A button
 * click on a book not yet added goes to the item's listener as a child click with this row's
 * position; the listener decides what follows, and a refresh redraws the button from the extra.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoader;
import urlbuilder.ImageUrlBuilder;
import viewholder.AbstractListItemHolder;

import java.util.List;

public class BookSearchViewHolder extends AbstractListItemHolder implements View.OnClickListener {

    ImageView coverView;

    TextView titleView;

    TextView authorView;

    TextView descView;

    private TextView tagView;

    private TextView categoryView;

    private TextView addShelfView;

    private int coverWidth = 0;

    public BookSearchViewHolder(View root, Context context) {
        super(root, context);
    }


    @Override
    protected void onInitViews(View root) {
        coverView = this.find(R.id.item_book_list_search_iv);

        titleView = this.find(R.id.item_book_list_search_title);
        authorView = this.find(R.id.item_book_list_search_author);
        descView = this.find(R.id.item_book_list_search_desc);
        tagView = this.find(R.id.item_book_list_search_tag_first);
        categoryView = this.find(R.id.item_book_list_search_category_name);

        addShelfView = this.find(R.id.item_book_list_search_add_shelf);
        // onClick checks which view was clicked, so this listener acts only for the add-shelf
        // view.
        addShelfView.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        bindText();
        loadCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        // Refresh redraws the text and the button state but does not reload the cover.
        bindText();
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    public void onClick(View v) {
        if (v == addShelfView&&getItem().getExtra() instanceof AddableItem) {
            // A book already on the shelf swallows the click, so the add is not forwarded a second
            // time.
            if(((AddableItem) getItem().getExtra()).isAdded())return;
            getItem().getListener().onItemChildClick(getItem(), v,position);
        }
    }

    private void bindText() {
        Object obj = getItem().getData();
        String tagFirst = "";
        String category = "";
        if (obj instanceof BookItem) {
            BookItem item = (BookItem) obj;
            titleView.setText(item.getTitle());
            String author = "";
            // A null or blank author shows empty text, clearing what the previous book left.
            if (item.getAuthor() != null && item.getAuthor().trim().length() > 0) {
                author += item.getAuthor();
            }
            authorView.setText(author);
            descView.setText(item.getDesc());
            List<String> tags = item.getTags();
            // Only the first tag is shown; with no tags the tag view is hidden.
            if (tags != null && tags.size() > 0) tagFirst = tags.get(0);

            if (StringUtil.isNotEmpty(tagFirst)) {
                tagView.setText(tagFirst);
                if (tagView.getVisibility() != View.VISIBLE) tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }

            // Unlike the list holder, this holder has no switch: the first category is shown
            // whenever one is present.
            List<String> categories = item.getCategories();

            if (categories != null && categories.size() > 0) category = categories.get(0);
            if (StringUtil.isNotEmpty(category)) {
                categoryView.setText(category);
                if (categoryView.getVisibility() != View.VISIBLE)
                    categoryView.setVisibility(View.VISIBLE);
            } else {
                categoryView.setVisibility(View.GONE);
            }
        }
        // Rows whose extra is not an AddableItem keep the button's look from whatever was bound
        // before.
        if (getItem().getExtra() instanceof AddableItem) {
            int tintColor = 0;
            String text="";
            Drawable drawable=null;
            GradientDrawable gradientDrawable=null;
            // Both branches set text, icon, color and background, so a reused row never mixes the
            // two looks; the added state gets a grey color with no icon and no background.
            if(((AddableItem) getItem().getExtra()).isAdded()){
                tintColor = resolveColor(R.color.col_919191);
                text="已在书架";
            }else {
                tintColor = resolveColor(R.color.col_529bff);
                text="书架";
                gradientDrawable=new GradientDrawable();
                gradientDrawable.setColor(getMyContext().getResources().getColor(R.color.white));
                // The 1-pixel border uses the same blue as the text; the corner radius is 15dp
                // converted to pixels for this screen.
                gradientDrawable.setStroke(1,tintColor);
                gradientDrawable.setCornerRadius(ScreenUtil.dip2px(getMyContext(),15));
                drawable=getMyContext().getResources().getDrawable(R.drawable.icon_search_add);
                // setCompoundDrawables draws nothing for a drawable without bounds, so its minimum
                // size is set as the bounds first.
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            }
            addShelfView.setText(text);
            addShelfView.setCompoundDrawables(drawable,null,null,null);
            addShelfView.setTextColor(tintColor);
            addShelfView.setBackgroundDrawable(gradientDrawable);
        }
    }

    private void loadCover() {
        Object obj = getItem().getData();
        if (obj instanceof BookItem) {
            BookItem item = (BookItem) obj;

            if (coverWidth == 0) {
                coverWidth = ScreenUtil.dip2px(getMyContext(), 80);
            }
            String img = item.getImg();
            // A null or whitespace-only image name, or any exception while building the URL or
            // starting the load, shows the default cover.
            if (img == null || img.trim().length() == 0) {
                coverView.setImageResource(R.drawable.ic_book_default);
            } else {
                try {
                    String url = ImageUrlBuilder.buildUrl(img);
                    ImageLoader.load(url, item, coverView);
                } catch (Exception e) {
                    coverView.setImageResource(R.drawable.ic_book_default);
                }
            }

        }
    }

    private int resolveColor(int colorId){
        return getMyContext().getResources().getColor(colorId);
    }
}

/*
 * Binds one book row in a list: title, author, description, first tag, optional first category, a
 * cover loaded through ImageLoader and an optional selection checkbox. Bind fills the text and
 * starts the cover; refresh only refills the text. Selection lives in a CheckableItem held as the
 * item's extra, which bindText reads and onCheckedChanged writes back before telling the item the
 * row changed. The showCategory and showFlag switches are read at bind time, so set them before
 * the row is bound.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class BookListViewHolder extends AbstractListItemHolder implements CompoundButton.OnCheckedChangeListener {

    ImageView coverView;

    TextView flagView;

    TextView titleView;

    TextView authorView;

    TextView descView;

    TextView tagView;

    TextView categoryView;

    private CheckBox checkBox;

    /**
     * True by default; when false the category view is hidden for every book.
     */
    private boolean showCategory = true;

    /**
     * When true the flag view shows on rows whose book has an image name; false by default.
     */
    private boolean showFlag = false;

    private int coverWidth = 0;

    public BookListViewHolder(View root, Context context) {
        super(root, context);
    }

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    @Override
    protected void onInitViews(View root) {
        coverView = this.find(R.id.item_book_list_iv);
        flagView = this.find(R.id.item_book_list_iv_flag);

        titleView = this.find(R.id.item_book_list_title);
        authorView = this.find(R.id.item_book_list_author);
        descView = this.find(R.id.item_book_list_desc);
        tagView = this.find(R.id.item_book_list_tag_first);
        categoryView = this.find(R.id.item_book_list_category_name);

        checkBox = this.find(R.id.item_book_list_cb);
        // The listener is attached once here; it also fires when bindText sets a checked state
        // that differs from the box's current one.
        checkBox.setOnCheckedChangeListener(this);
        // The rating bar is hidden here and no bind step shows it again.
        this.find(R.id.item_book_list_rating_bar).setVisibility(View.GONE);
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
        bindText();
    }

    @Override
    protected void onRecycleItem() {
    }

    private void bindText() {
        Object obj = getItem().getData();
        String tagFirst = "";
        String category = "";
        if (obj instanceof BookItem) {
            BookItem item = (BookItem) obj;
            titleView.setText(item.getTitle());
            String author = "";
            // A null or blank author becomes an empty string, which clears text left by the
            // previously bound book.
            if (item.getAuthor() != null && item.getAuthor().trim().length() > 0) {
                author += item.getAuthor();
            }
            authorView.setText(author, TextView.BufferType.EDITABLE);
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
            if (showCategory) {
                List<String> categories = item.getCategories();

                if (categories != null && categories.size() > 0) {
                    category = categories.get(0);
                }
                if (StringUtil.isNotEmpty(category)) {
                    categoryView.setText(category);
                    if (categoryView.getVisibility() != View.VISIBLE)
                        categoryView.setVisibility(View.VISIBLE);
                } else {
                    categoryView.setVisibility(View.GONE);
                }
            } else {
                categoryView.setVisibility(View.GONE);
            }
        }
        // The checkbox is hidden first, so a reused row drops it unless the current extra is a
        // CheckableItem that is checkable.
        checkBox.setVisibility(View.GONE);
        Object extra=getItem().getExtra();
        if(extra!=null&&extra instanceof CheckableItem){
            CheckableItem checkableItem= (CheckableItem) extra;
            if(checkableItem.isCheckable()){
                checkBox.setVisibility(View.VISIBLE);
                // Sets the state from the model; if it differs from the box's current state,
                // onCheckedChanged runs and writes the same value back.
                checkBox.setChecked(checkableItem.isChecked());
            }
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
            // A null or whitespace-only image name shows the default cover and leaves the flag
            // view as it was.
            if (img == null || img.trim().length() == 0) {
                coverView.setImageResource(R.drawable.ic_book_default);
            } else {
                try {
                    String url = ImageUrlBuilder.buildUrl(img);
                    ImageLoader.load(url, item, coverView);
                } catch (Exception e) {
                    // Any exception while building the URL or starting the load falls back to the
                    // default cover.
                    coverView.setImageResource(R.drawable.ic_book_default);
                }

                if (showFlag) {
                    flagView.setVisibility(View.VISIBLE);
                } else {
                    flagView.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object extra=getItem().getExtra();
        // Only CheckableItem extras record the state; any other extra ignores the change. position
        // is the inherited row position.
        if(extra instanceof CheckableItem){
            ((CheckableItem) extra).setChecked(isChecked);
            getItem().notifyItemChanged(buttonView,position);
        }
    }
}

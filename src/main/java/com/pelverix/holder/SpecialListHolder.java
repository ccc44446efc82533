/*
 * Binds a Special series to a list or grid cell: its name, an optional description and a cover
 * loaded through ImageLoaderUtil. onInitViews sizes the cover once from the screen width and
 * column count. A refresh rebinds text only and leaves the cover as loaded.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Special;
import com.pelverix.util.ImageLoaderUtil;

public class SpecialListHolder extends BaseViewHolder<Special, Void> {

    private final int columnCount;

    private static int coverSize=0;

    public SpecialListHolder(View itemView, Context context, int columnCount) {
        super(itemView, context);
        this.columnCount = columnCount;
    }

    ImageView coverView;
    TextView titleView;
    TextView descView;

    @Override
    protected void onInitViews(View root) {
        coverView = find(R.id.item_book_list_iv);
        titleView = find(R.id.item_book_list_title);
        descView = find(R.id.item_book_list_desc);

        // Example with a 1080 px screen and 30 px padding. Two columns: paddingAll = 60+30 = 90,
        // width (1080-90)/2 = 495, height 247. One column: width 0.35*1020 = 357, height 178+15 =
        // 193. A non-positive count keeps the layout size.
        if(columnCount>0) {
            int w = ScreenUtil.getDisplay(getMyContext()).getWidth();
            int padding = ScreenUtil.dip2px(getMyContext(), 10);
            int paddingAll = 2 * padding + (columnCount - 1) * padding;
            int coverWidth = (w - paddingAll) / columnCount;
            int coverHeight = (int) (1f * coverWidth / 2);
            if(columnCount==1){
                coverWidth=(int)(0.35f*coverWidth);
                coverHeight=coverWidth/2+padding/2;
            }
            ImageUtil.setLayoutParamsByPX(coverView, coverWidth, coverHeight);
        }
    }

    @Override
    protected void onBindItem() {
        bindText();
        bindCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindText();
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        coverView = null;
        titleView = null;
    }

    private void bindText() {
        Special special = getItem().getData();
        titleView.setText(special.getSeriesName());
        // The description view is optional in the layout.
        if(null!=descView){
            descView.setText(special.getSeriesDesc());
        }

    }

    private void bindCover() {

        if (coverSize == 0) {
            coverSize = ScreenUtil.dip2px(getMyContext(), 80);
        }
        final Special special = getItem().getData();

        String imgPath = special.getGenericImageURL(1);

        // Visibility follows getImageUrl, while the image actually loaded is
        // getGenericImageURL(1).
        if (StringUtil.isEmpty(special.getImageUrl())) {
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(imgPath, special, coverView);
        }
    }

}

/*
 * Shows one shelf book as a cover image and a title with file extensions removed. Binding sets the
 * title and starts an ImageLoadTask, either from the book's image URL or from a cover file already
 * saved under PathUtil.coverDir. The holder owns the one bitmap it displays and recycles it when a
 * newer result replaces it or the views are reset. Both load callbacks first compare the task's
 * uuid with the book bound now, because a reused row may show another book by the time a load
 * ends.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.PathUtil;
import com.pelverix.widget.ShelfTextView;
import urlbuilder.ImageUrlBuilder;
import viewholder.AbstractCoverHolder;

import java.io.File;

public class BookCoverViewHolder extends AbstractCoverHolder {

    private final String tag = BookCoverViewHolder.class.getSimpleName();

    private final int imageWidth;

    private ImageView coverView;

    private ShelfTextView titleView;

    /**
     * Bitmap currently shown in coverView; it is recycled before a newer one takes its place and
     * on reset.
     */
    private Bitmap bitmap;

    public BookCoverViewHolder(View root, Context context, int imageWidth) {
        super(root, context);
        this.imageWidth = imageWidth;
    }

    @Override
    protected void onInitViews(View root) {
        coverView = this.find(R.id.item_other_user_bf_iv);
        titleView = this.find(R.id.item_other_user_bf_title_and_author);
    }

    @Override
    protected void onBindItem() {
        if (getItem() != null) {
            // Title and cover run in separate try blocks, so a failure in one still lets the other
            // update.
            try {
                bindTitle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                loadCover();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResetViews() {
        try {
            // The image view lets go of the bitmap before it is recycled, so the view never draws
            // a recycled bitmap.
            coverView.setImageBitmap(null);
            recycleBitmap(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onRefreshView() {
        if (getItem() != null) {
            // Refresh redraws only the title; the loaded cover stays and no new load starts.
            try {
                bindTitle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    protected void onRecycleItem() {

    }

    private void bindTitle() {

        // The empty-string prefix makes the title a String even when getTitle returns null, in
        // which case it reads null. Every occurrence of each extension is removed, not only a
        // trailing one: Book.epub becomes Book and notes.txt.pdf becomes notes.
        String title = "" + this.<BookItem>getBookItem().getTitle();
        title = title.replace(".epub", "");
        title = title.replace(".txt", "");
        title = title.replace(".pdf", "");
        titleView.setText(title);
    }

    private void loadCover() {
        BookItem bookItem = this.<BookItem>getBookItem();

        // use the cached cover file if present, otherwise download it to that path
        String savePath = PathUtil.coverDir + bookItem.getId() + "jpgx";
        File saveImgFile = new File(savePath);
        // A missing file and a zero-length file both count as having no saved cover.
        if ((!saveImgFile.exists()) || (saveImgFile.exists() && saveImgFile.length() == 0)) {
            String img = bookItem.getImg();
            if (StringUtil.isNotEmpty(img)) {
                String url = ImageUrlBuilder.buildUrl(img);
                loadImage(bookItem.getId(), url, savePath);

            } else {
                coverView.setImageResource(R.drawable.ic_book_default);
            }
        } else {
            // Passes an empty URL together with the saved path; the book id still goes along so
            // the callbacks can match the result.
            loadImage(bookItem.getId(), "", savePath);
        }
    }

    private void loadImage(String uuid, String url, String savePath) {
        ImageLoadTask task = new ImageLoadTask(getMyContext(), url, savePath) {
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                BookItem bookItem = getBookItem();
                // The holder may have been rebound while loading. A result for another book is
                // recycled and the cover shown now stays.
                if (!getUuid().equalsIgnoreCase(bookItem.getId())) {
                    recycleBitmap(bitmap);
                } else {
                    coverView.setImageBitmap(bitmap);
                    if (BookCoverViewHolder.this.bitmap != null) {
                        recycleBitmap(BookCoverViewHolder.this.bitmap);
                    }
                    BookCoverViewHolder.this.bitmap = bitmap;
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                e.printStackTrace();
                LogUtil.e(tag, "this.url=" + this.getUrl() + ",savePath=" + this.getSavePath() + ",book coverImage load Exception:", e);
                // A failure for another book leaves the cover shown now.
                if (!getUuid().equalsIgnoreCase(BookCoverViewHolder.this.<BookItem>getBookItem().getId())) {
                    return;
                }
                // A previously shown bitmap is detached and recycled before the default drawable
                // is set.
                if (BookCoverViewHolder.this.bitmap != null) {
                    coverView.setImageBitmap(null);
                    recycleBitmap(BookCoverViewHolder.this.bitmap);
                }
                coverView.setImageResource(R.drawable.ic_book_default);
            }
        };
        // The uuid is the book id, which both callbacks compare case-insensitively against the
        // book bound when the result arrives.
        task.setUuid(uuid);
        task.setImageWidth(imageWidth);
        task.execute();
    }

    private <T extends AdapterEntity> T getBookItem() {
        return (T) getItem().getData();
    }

    /**
     * Null and already recycled bitmaps are skipped, so calling this twice on the same bitmap does
     * nothing the second time.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}

/*
 * Creates a new ARGB_8888 bitmap and fills it with the folder colour. It then lays out covers for
 * up to four of the group's books in a 2x2 grid with equal gaps, scaling each decoded cover into
 * its cell. shouldShowProgress is a hook a subclass can override to hide the progress dialog.
 */
package com.pelverix.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.ContextTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.util.Collections;
import java.util.List;

/**
 * Draws a shelf group's cover (a Bitmap as wide as asked, 1.3 times as tall): the saved covers of
 * the group's first four books in a 2x2 grid on the folder's colour, a plain tile for a book with
 * no saved cover.
 */
public class LoadBookShelfGroupBitmapTask extends ContextTask {

    @Inject
    BookDao bookDao;

    private final int groupId;
    private final int width;

    public LoadBookShelfGroupBitmapTask(Context context, int groupId, int width) {
        super(context);
        this.groupId = groupId;
        this.width = width;
    }

    public int getGroupId() {
        return groupId;
    }

    /** Whether a progress dialog shows while the cover is drawn. */
    protected boolean shouldShowProgress() {
        return true;
    }

    @Override
    protected boolean needShowLoading() {
        return shouldShowProgress();
    }

    @Override
    protected Object runTask() throws Exception {
        // Height is width times 1.3, rounded; for example, width 160 gives 208. createBitmap
        // throws for a width of 0 or less.
        int height = Math.round(width * 1.3f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getContext().getResources().getColor(R.color.col_shelf_folder));
        Paint tile = new Paint();
        tile.setColor(getContext().getResources().getColor(R.color.col_placeholder));
        List<Book> books = bookDao.listBooksByGroupIds(Collections.singletonList(groupId));
        // Each axis has three gaps of width/16 (start, middle, end), and two cells share the rest.
        // For width 160: gap 10, cell width (160-30)/2 = 65, cell height (208-30)/2 = 89.
        float gap = width / 16f;
        float cellWidth = (width - 3 * gap) / 2;
        float cellHeight = (height - 3 * gap) / 2;
        for (int i = 0; books != null && i < books.size() && i < 4; i++) {
            // i%2 picks the column and i/2 the row, so books 0 and 1 fill the top row and books 2
            // and 3 the bottom. With gap 10 and cell width 65, book 1 starts at x = 10+75 = 85.
            float left = gap + (i % 2) * (cellWidth + gap);
            float top = gap + (i / 2) * (cellHeight + gap);
            RectF cell = new RectF(left, top, left + cellWidth, top + cellHeight);
            // decodeFile returns null for a missing or unreadable file, and that case gets the
            // placeholder tile.
            Bitmap cover = BitmapFactory.decodeFile(PathUtil.getBookCoverPath(books.get(i)));
            if (cover != null) {
                canvas.drawBitmap(cover, null, cell, null);
                // Each cover is recycled right after drawing, because only the combined bitmap is
                // kept.
                cover.recycle();
            } else {
                canvas.drawRect(cell, tile);
            }
        }
        return bitmap;
    }
}

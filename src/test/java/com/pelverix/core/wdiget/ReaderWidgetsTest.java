/*
 * Checks two reader widgets on their own: how ReaderView owns the page bitmaps it shows, and where
 * SelectionView draws its highlight boxes. The page helper builds a PageInfo with two text lines
 * and fixed layout numbers around any bitmap or null. The selection test records the drawRect
 * calls of a stub Canvas and compares them with boxes computed from the same Paint's measureText.
 */
package com.pelverix.core.wdiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.AppTest;
import com.pelverix.core.PageInfo;
import com.pelverix.core.old.TextLine;
import com.pelverix.model.PageInfoPositionRecord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReaderWidgetsTest extends AppTest {

    private static PageInfo page(Bitmap bitmap) {
        return new PageInfo(bitmap, new ArrayList<>(Arrays.asList(
                new TextLine("天色将晚风起", 0, 100, 2), new TextLine("江湖夜雨十年灯", 1, 140, 2))), 30, 20, 20);
    }

    @Test
    public void readerViewShowsThePageBitmapAndRecyclesTheOneBefore() {
        // Setting a second page recycles the first bitmap, and destory recycles the one still
        // shown.
        ReaderView view = new ReaderView(app);
        Bitmap first = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        view.setPageInfo(page(first));
        assertSame(first, ((BitmapDrawable) view.getDrawable()).getBitmap());
        view.setPageInfo(page(second));
        assertSame(second, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertTrue(first.isRecycled());
        assertFalse(second.isRecycled());
        view.destory();
        assertTrue(second.isRecycled());
    }

    @Test
    public void readerViewKeepsTheBitmapItShowsWhenThePageIsSetAgainOrSharesIt() {
        ReaderView view = new ReaderView(app);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        PageInfo page = page(bitmap);
        view.setPageInfo(page);
        // Setting the same PageInfo again, or a new one wrapping the same bitmap, must not recycle
        // that bitmap, or the view would end up showing a recycled one.
        view.setPageInfo(page);
        view.setPageInfo(page(bitmap));
        assertFalse(bitmap.isRecycled());
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void selectionViewDrawsABoxOnEachSelectedLineOfTheNote() {
        final List<RectF> boxes = new ArrayList<>();
        // Records every RectF passed to drawRect instead of drawing it.
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                boxes.add(rect);
            }
        };
        SelectionView view = new SelectionView(app);
        // Selection needs only the text lines, so the page carries no bitmap.
        view.setPageInfo(page(null));
        Paint text = new Paint();
        text.setTextSize(20);
        view.setTextPaint(text);
        // from the 3rd character of line 0 to the 4th of line 1
        view.reDraw(GsonUtil.getGson().fromJson("{startShowableIndex:0,startIndexOfShowable:2,"
                + "endShowableIndex:1,endIndexOfShowable:4}", PageInfoPositionRecord.class));
        view.draw(canvas);

        assertEquals(2, boxes.size());
        assertEquals(new RectF(20 + text.measureText("天色") + 2, 100,
                20 + text.measureText("天色将晚风起") + 5 * 2, 130), boxes.get(0));
        assertEquals(new RectF(20, 140, 20 + text.measureText("江湖夜雨") + 3 * 2, 170), boxes.get(1));
    }
}

/*
 * Draws translucent blue rectangles over a page's text lines, either for a text selection spanning
 * offsets within lines or for one whole line chosen by a queued record. reDraw stores the
 * selection record and reDrawForYunYin queues a record; both set forceReDraw and invalidate. Each
 * onDraw first polls one queued record. Without one it draws the stored selection, and otherwise,
 * on an unforced pass, repaints the last queued line once. setPageInfo and setTextPaint must be
 * called before any draw, since all geometry comes from the page's lines, margins and line height,
 * measured with that paint.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.core.sdk.core.LogUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.old.TextLine;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class SelectionView extends View{

    private String TAG=SelectionView.class.getSimpleName();

    private PageInfo pageInfo;

    private Paint textPaint;

    PageInfoPositionRecord selectionRecord =null;
    /**
     * The record last drawn from the queue, kept so one later unforced pass can paint the same
     * highlight again, then cleared.
     */
    PageInfoPositionRecord lastQueuedRecord=null;

    /**
     * True from a reDraw call until the next draw finishes. draw clears it after super.draw, so
     * onDraw still sees it set during that pass.
     */
    private boolean forceReDraw=false;

    /**
     * Each onDraw polls at most one record, so records offered faster than passes run are drawn
     * one per pass.
     */
    Queue<PageInfoPositionRecord> queue=new LinkedBlockingDeque<>();

    public SelectionView(Context context) {
        super(context);
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        forceReDraw=false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A queued record wins: it alone is drawn this pass and the stored selection is skipped.
        PageInfoPositionRecord queuedRecord=queue.poll();
        if(queuedRecord!=null){
            drawForYunYin(canvas,queuedRecord);
            lastQueuedRecord=queuedRecord;
            return;
        }
        if(selectionRecord!=null){
            int startIndex=selectionRecord.getStartShowableIndex();
            int endIndex=selectionRecord.getEndShowableIndex();
            ArrayList<TextLine> lines=pageInfo.getLines();
            // Lines startIndex through endIndex inclusive each get one rectangle, from the line's
            // y down by the line height.
            for(int i=startIndex;i<=endIndex;i++){
                try{
                    TextLine t=lines.get(i);
                    String content=t.getText();
                    float left=0;
                    float right=0;
                    float y1=t.getY();
                    float y2=y1+pageInfo.getLineHeight();
                    // An x position is the left margin, plus the measured width of the text before
                    // the offset, plus the character spacing times the prefix length minus one.
                    // For a 3-character prefix measuring 30 with spacing 2, x is marginLeft + 30 +
                    // 4.
                    if(startIndex==endIndex){
                        String preString=content.substring(0,selectionRecord.getStartIndexOfShowable());
                        String endPreString=content.substring(0,selectionRecord.getEndIndexOfShowable());
                        left=pageInfo.getMarginLeft()+textPaint.measureText(preString)+(preString.length()-1)*t.getCharSpacing();
                        right=pageInfo.getMarginLeft()+textPaint.measureText(endPreString)+(endPreString.length()-1)*t.getCharSpacing();

                    }else if(startIndex<endIndex){
                        if(i==startIndex){
                            String preString=content.substring(0,selectionRecord.getStartIndexOfShowable());
                            left=pageInfo.getMarginLeft()+textPaint.measureText(preString)+(preString.length()-1)*t.getCharSpacing();
                            right=pageInfo.getMarginLeft()+textPaint.measureText(content)+(content.length()-1)*t.getCharSpacing();
                        }else if(i==endIndex){
                            String preString=content.substring(0,selectionRecord.getEndIndexOfShowable());
                            left=pageInfo.getMarginLeft();
                            right=pageInfo.getMarginLeft()+textPaint.measureText(preString)+(preString.length()-1)*t.getCharSpacing();
                        }else if(i<endIndex){
                            left=pageInfo.getMarginLeft();
                            right=pageInfo.getMarginLeft()+textPaint.measureText(content)+(content.length()-1)*t.getCharSpacing();
                        }
                    }else{
                        // An end line before the start line draws nothing at all.
                        return;
                    }
                    RectF r=new RectF(left,y1,right,y2);
                    Paint paint_selected = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint_selected.setAntiAlias(true);
                    paint_selected.setFlags(Paint.FILTER_BITMAP_FLAG
                            |Paint.ANTI_ALIAS_FLAG);
                    paint_selected.setTextAlign(Paint.Align.LEFT);
                    // An alpha of 100 out of 255 keeps the text beneath visible.
                    paint_selected.setARGB(100, 82, 155, 255);
                    canvas.drawRect(r, paint_selected);
                }catch (Exception e){
                    // Any failure stops drawing the remaining lines of the selection for this
                    // pass.
                    e.printStackTrace();
                    LogUtil.e(TAG,"绘制选中的文字的时候出错！");
                    return;
                }

            }
            return;
        }
        // With no queued record and no selection, a pass not forced by a reDraw call repaints the
        // last queued highlight once. A forced pass leaves the view blank.
        if(!forceReDraw){
            if(lastQueuedRecord!=null){
                drawForYunYin(canvas,lastQueuedRecord);
                lastQueuedRecord=null;
            }
        }
    }

    private void drawForYunYin(Canvas canvas, PageInfoPositionRecord record) {
        ArrayList<TextLine> lines=pageInfo.getLines();
        int count=lines.size();
        // maxLen is the screen width minus both margins, the space a full line of text can take.
        int maxLen = SupperApplication.getScreenWidth()-(pageInfo.getMarginLeft()+pageInfo.getMarginRight());
        for(int i=0;i<count;i++){
            try{
                TextLine t=lines.get(i);
                // Lines match on their own index field, not their list position, so every line
                // carrying the record's start index is highlighted.
                if(t.getIndex()==record.getStartShowableIndex()) {
                    String text = t.getText();
                    Paint paint_selected = new Paint(Paint.ANTI_ALIAS_FLAG);

                    paint_selected.setAntiAlias(true);
                    paint_selected.setFlags(Paint.FILTER_BITMAP_FLAG
                            | Paint.ANTI_ALIAS_FLAG);

                    paint_selected.setTextAlign(Paint.Align.LEFT);
                    paint_selected.setARGB(100, 82, 155, 255);
                    // The rectangle reaches 5 pixels above the line's y and 5 below its bottom,
                    // for a height of the line height plus 10.
                    float y1 = t.getY() - 5;
                    float y2 = y1 + (pageInfo.getLineHeight() + 10);

                    float left= pageInfo.getMarginLeft();
                    // When the text starts with the two-character indent prefix, the highlight
                    // starts after the prefix's width.
                    if(text.startsWith("　　")){
                        left+=textPaint.measureText("　　");
                    }

                    char[] chs=text.toCharArray();
                    float len=textPaint.measureText(chs,0,chs.length);

                    // a line that nearly fills the width is highlighted up to the right margin
                    if(maxLen-len<=(len/chs.length)*2){
                        len=SupperApplication.getScreenWidth()-pageInfo.getMarginRight();
                    }else{
                        // Otherwise the right edge is the text width shifted by the left margin,
                        // whether or not the left edge skipped the indent.
                        len+=pageInfo.getMarginLeft();
                    }
                    RectF r = new RectF(left, y1, len, y2);
                    canvas.drawRect(r, paint_selected);
                }
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.e(TAG,"绘制选中的文字的时候出错！",e);
                return;
            }

        }
    }

    public void reDraw(PageInfoPositionRecord record){
        this.forceReDraw=true;
        // Replaces the stored selection; null drops it, so later passes fall through to the
        // queued-line handling.
        this.selectionRecord=record;
        invalidate();
    }

    public void reDrawForYunYin(PageInfoPositionRecord record){
        this.forceReDraw=true;
        // The record is drawn on a later pass, not here; invalidate only schedules that pass.
        queue.offer(record);
        invalidate();
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }
}

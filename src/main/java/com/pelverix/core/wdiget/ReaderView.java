/*
 * Shows a page's bitmap stretched to fill the view, and recycles the bitmaps it has shown. Nothing
 * is drawn until a page is set, or after destory. Replacing the page or destroying the view
 * recycles the previous page's bitmap.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.pelverix.core.PageInfo;
import com.pelverix.core.old.BitmapRecycler;

public class ReaderView extends ImageView {

    private final String TAG=this.getClass().getSimpleName();

    private PageInfo pageInfo;

    /**
     * Set by destory and never cleared. From then on onDraw skips drawing, so a bitmap recycled
     * there is not drawn.
     */
    private boolean isDestory=false;

    public ReaderView(Context context) {
        super(context);
        this.isDestory=false;
        this.setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void onDraw(Canvas canvas){
        if(isDestory)return;
        if(this.pageInfo==null)return;
        super.onDraw(canvas);
    }

    public void destory(){
        this.isDestory=true;
        if(this.pageInfo!=null){
            try {
                // The bitmap is reported to BitmapRecycler with a caller tag before it is
                // recycled. One that is already recycled is skipped, so recycle runs at most once
                // here.
                Bitmap bitmap=this.pageInfo.getBitmap();
                if(bitmap!=null&&!bitmap.isRecycled()){
                    BitmapRecycler.onRecycle(bitmap,false,"ReaderView-destory");
                    bitmap.recycle();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        // The new bitmap goes on the view before the old one is recycled; a bitmap the new page
        // shows too is kept.
        if(pageInfo!=null){
            this.setImageBitmap(pageInfo.getBitmap());
        }
        if(this.pageInfo!=null){
            Bitmap bitmap=this.pageInfo.getBitmap();
            if(bitmap!=null&&!bitmap.isRecycled()&&(pageInfo==null||bitmap!=pageInfo.getBitmap())){
                BitmapRecycler.onRecycle(bitmap,false,"ReaderView-setPageInfo");
                bitmap.recycle();
            }
        }
        this.pageInfo=pageInfo;
    }
}

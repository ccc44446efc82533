/*
 * Binds a Grant to a list row, showing the nickname, the gold count prefixed with +, the user
 * intro when the layout has that view, and an avatar loaded asynchronously. The avatar comes from
 * the absolute icon URL, cached in a file named after that URL. Both load callbacks compare their
 * URL with the row's current grant, so a late result never lands on a reused row. avatarBitmap
 * tracks the single loaded bitmap the row owns; it is recycled on replacement, failure and
 * destroy.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.HttpService;
import com.pelverix.model.Grant;
import com.pelverix.util.PathUtil;
import com.pelverix.util.old.Utilities;

public class SpecialBookGrantedHolder extends BaseViewHolder<Grant,Void> {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView goldView;
    private TextView introView;

    /**
     * Null while the default drawable or nothing is shown.
     */
    private volatile Bitmap avatarBitmap=null;

    public SpecialBookGrantedHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View root) {
        avatarView=find(R.id.item_special_appreciate_words);
        nameView=find(R.id.item_special_appreciate_name);
        goldView=find(R.id.item_special_appreciate_goldNum);
        introView=find(R.id.item_special_grant_intro_tv);
    }

    @Override
    protected void onBindItem() {
        bindData();
    }

    private void bindData(){
        Grant grant=getItem().getData();

        nameView.setText(grant.getNickName());
        goldView.setText("+"+grant.getGoldNum());
        // Layouts without the intro view cap the name at screen width minus 80 dp, e.g. 1080 px
        // minus 240 px at density 3 gives 840 px.
        if(introView!=null){
            introView.setText(grant.getUserIntro());
        }else{
            int maxNameWidth= SupperApplication.getScreenWidth()- ScreenUtil.dip2px(getMyContext(),80);
            nameView.setMaxWidth(maxNameWidth);
        }

        String avatarURL= HttpService.getAbsoluteUrl(grant.getUserIconUrl());
        // The file name derives from the absolute URL, so rows with the same avatar URL share one
        // cache file.
        String fileName= Utilities.urlToFileName(avatarURL);
        String avatarPath= PathUtil.getImageCacheDir()+"user_other_"+fileName+"jpgx";

        loadAvatar(avatarPath,avatarURL);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        // A refresh repeats the full bind, avatar load included.
        bindData();
    }

    @Override
    protected void onDestroy() {
        avatarView.setImageBitmap(null);
        recycleAvatarBitmap();
    }

    private void loadAvatar(String path,String avatarURL){
        ImageLoadTask imageLoadTask=new ImageLoadTask(getMyContext(),avatarURL,path) {
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                // A load for a grant the row no longer shows is dropped, here and on failure.
                if(!TextUtils.equals(getUrl(),HttpService.getAbsoluteUrl(SpecialBookGrantedHolder.this.getItem().getData().getUserIconUrl()))){
                    if(bitmap!=null) bitmap.recycle();
                    return;
                }
                // A null result falls back to the default avatar drawable.
                if(bitmap==null){
                    avatarView.setImageBitmap(null);
                    recycleAvatarBitmap();
                    avatarView.setImageResource(R.drawable.ic_user_default);
                }else{
                    avatarView.setImageBitmap(bitmap);
                    // The new bitmap is set before the old one is recycled, so the view never
                    // holds a recycled bitmap.
                    recycleAvatarBitmap();
                    avatarBitmap=bitmap;
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if(!TextUtils.equals(getUrl(),HttpService.getAbsoluteUrl(SpecialBookGrantedHolder.this.getItem().getData().getUserIconUrl()))){
                    return;
                }
                avatarView.setImageBitmap(null);
                avatarView.setImageResource(R.drawable.ic_user_default);
                recycleAvatarBitmap();
            }
        };
        imageLoadTask.execute();
    }

    /**
     * The field is always nulled, so a second call does nothing.
     */
    private void recycleAvatarBitmap(){
        if(avatarBitmap!=null  && (!avatarBitmap.isRecycled())){
            avatarBitmap.recycle();
        }
        avatarBitmap=null;
    }
}

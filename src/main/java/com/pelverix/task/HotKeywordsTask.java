/*
 * Returns the hot keyword list and keeps a copy cached on disk. A non-empty cached list less than
 * four hours old is returned without a network call. Otherwise the list is fetched from BookApi
 * and written back to the cache, and a stale cached list is used if the fetch gives nothing.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.ContextTask;
import com.pelverix.util.PathUtil;

import api.BookApi;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * 加载热门关键词列表
 */
public class HotKeywordsTask  extends ContextTask {

    @Inject
    BookApi bookApi;

    public HotKeywordsTask(Context context) {
        super(context);
    }

    @Override
    public Object runTask() throws Exception {
        return loadHotKeywords();
    }

    public ArrayList<String> loadHotKeywords() throws Exception {

        String cachePath = PathUtil.getHotKeywordsCachePath();
        File cacheFile=new File(cachePath);
        ArrayList<String> cacheKeywords=null;
        Exception webError=null;

        if(cacheFile.exists()&&cacheFile.length()>0){
            try
            {
                // A cache that can't be read is only logged and leaves the list null, which forces
                // a network fetch.
                cacheKeywords=(ArrayList<String>) IOUtil.unSerialize(new FileInputStream(cacheFile));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The age comes from the file's modification time, which each cache write renews. A
            // list written 3 hours ago is returned as is; one written 5 hours ago is fetched
            // again.
            long cacheAge=(System.currentTimeMillis()-cacheFile.lastModified());
            // the cached list stays valid for four hours
            if(cacheKeywords!=null&&cacheKeywords.size()>0&&cacheAge<14400000L){
                return cacheKeywords;
            }
        }

        ArrayList<String> kwList=null;
        try{
            kwList=bookApi.getHotKeywords();
        }catch (Exception e){
            webError=e;
        }
        // An empty or failed fetch falls back to any cached list, however old. With no cache, the
        // network exception is rethrown, or a generic one if the API returned an empty list.
        if(kwList==null||kwList.size()==0){
            if(cacheKeywords!=null&&cacheKeywords.size()>0){
                return cacheKeywords;
            }
            if(webError==null){
                webError=new Exception("获取热门关键词失败");
            }
            throw webError;
        }
        if(kwList!=null){
            try
            {
                // A failed cache write is only logged, and the fetched list is still returned.
                IOUtil.serialize(kwList,cachePath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return kwList;
    }


}

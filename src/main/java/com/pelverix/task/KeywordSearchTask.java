/*
 * Searches books by keyword and page, with the page size always 50. Only the four-argument
 * constructor can set withHistory. When it is set, the locally stored book keys are read before
 * the search, and getLocalBookKeys returns them after the run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.ContextTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.KeyWordSearchBooks;

import api.BookApi;

import java.util.Map;

/**
 * 关键词搜索任务
 */
public class KeywordSearchTask extends ContextTask {

    @Inject
    BookApi bookApi;

    @Inject
    BookDao bookDao;

    private String keyword;
    private int page;

    private Map<String,String> localBookKeys;
    private boolean withHistory;

    @Override
    protected Object runTask() throws Exception {
        return search();
    }

    public KeywordSearchTask(Context context, String keyword, int page) {
        super(context);
        this.keyword = keyword;
        this.page = page;
    }

    public KeywordSearchTask(Context context, String keyword, int page,boolean withHistory) {
        super(context);
        this.keyword = keyword;
        this.page = page;
        this.withHistory=withHistory;
    }

    protected KeyWordSearchBooks search() throws Exception {
        if(this.withHistory){
            try
            {
                // A failed lookup leaves the keys null, and the search still runs.
                this.localBookKeys=bookDao.getLocalBookKeys();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Search errors are not caught here, so they end the task.
        return bookApi.searchBooks(keyword, page, 50);
    }

    public int getPage() {
        return page;
    }

    /**
     * Returns null unless withHistory was set and the lookup succeeded.
     */
    public Map<String,String> getLocalBookKeys()
    {
        return localBookKeys;
    }
}

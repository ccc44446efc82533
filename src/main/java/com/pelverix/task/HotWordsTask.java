/*
 * Calls the injected BookApi from the task base and returns its result as a plain Object, so
 * callers cast it themselves.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.ContextTask;

import api.BookApi;

/**
 * Loads the hot search words (List&lt;SearchHotWordsItem&gt;) from the server.
 */
public class HotWordsTask extends ContextTask {

    @Inject
    private BookApi bookApi;

    public HotWordsTask(Context context) {
        super(context);
    }

    @Override
    protected Object runTask() throws Exception {
        return bookApi.getHotWords();
    }
}

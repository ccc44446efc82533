/*
 * Fetches the recommended books from BookApi on the task's thread and returns them as the task's
 * result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.ContextTask;

import api.BookApi;

/**
 * Loads the recommended books (List&lt;BookItem&gt;), shown when a search finds nothing.
 */
public class SearchRecommendTask extends ContextTask {

    /**
     * Filled by injection; runTask relies on it being set before the task runs.
     */
    @Inject
    private BookApi bookApi;

    public SearchRecommendTask(Context context) {
        super(context);
    }

    @Override
    protected Object runTask() throws Exception {
        return bookApi.getRecommendBooks();
    }
}

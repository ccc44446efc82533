/*
 * Fetches the search box's hint word from BookApi on the task's thread and returns it as the
 * task's result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.ContextTask;

import api.BookApi;

/**
 * Loads the word the search box offers (a String, "" when there is none).
 */
public class SearchHintTask extends ContextTask {

    /**
     * Filled by injection; runTask relies on it being set before the task runs.
     */
    @Inject
    private BookApi bookApi;

    public SearchHintTask(Context context) {
        super(context);
    }

    @Override
    protected Object runTask() throws Exception {
        return bookApi.getSearchHint();
    }
}

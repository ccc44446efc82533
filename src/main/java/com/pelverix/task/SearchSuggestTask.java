/*
 * Fetches online suggestions for one typed keyword from BookApi and returns them as the task's
 * result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.ContextTask;

import api.BookApi;

/**
 * Loads the online suggestions (List&lt;String&gt;) for what is typed in the search box.
 */
public class SearchSuggestTask extends ContextTask {

    @Inject
    private BookApi bookApi;

    /**
     * Fixed at construction, so each new text in the box needs a new task.
     */
    private final String keyword;

    public SearchSuggestTask(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    @Override
    protected Object runTask() throws Exception {
        return bookApi.getSuggestions(keyword);
    }
}

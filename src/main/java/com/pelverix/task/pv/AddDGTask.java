/*
 * Sends one search-listing action report for a book through BookApi on an AsyncTask. The
 * constructor is private, so report() is the only way in, and it returns as soon as the task is
 * started.
 */
package com.pelverix.task.pv;

import com.core.sdk.task.AsyncTask;
import com.pelverix.enums.ACTION_TYPE;

import api.BookApi;

/**
 * Reports to the server what was done with a book of a search listing; sent in the background, its
 * outcome is not waited for.
 */
public class AddDGTask extends AsyncTask<Object> {

    private final String bookId;
    private final ACTION_TYPE action;
    private final String requestId;

    private AddDGTask(String bookId, ACTION_TYPE action, String requestId) {
        this.bookId = bookId;
        this.action = action;
        this.requestId = requestId;
    }

    public static void report(String bookId, ACTION_TYPE action, String requestId) {
        new AddDGTask(bookId, action, requestId).execute();
    }

    @Override
    protected Object call() throws Exception {
        // The action goes as its enum name. The call's result is dropped and null is returned.
        new BookApi().reportSearch(bookId, action.name(), requestId);
        return null;
    }
}

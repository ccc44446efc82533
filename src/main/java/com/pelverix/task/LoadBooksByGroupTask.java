/*
 * Subclasses BookShelfLoader only to add a five-argument constructor. The two booleans and the
 * extra object are accepted and dropped; only the context and the group reach the loader.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.model.BookGroup;

import app.task.BookShelfLoader;

/**
 * The shelf loader under the name the search screen uses: the books of a group (-1: every shelf book).
 * The three flags of its one caller (false, null, false) change nothing in the load.
 */
public class LoadBooksByGroupTask extends BookShelfLoader {

    public LoadBooksByGroupTask(Context context, BookGroup group, boolean flag1, Object extra, boolean flag2) {
        super(context, group);
    }
}

/*
 * Overrides only loadBooks, so loading, retry, the title rule and row taps all come from
 * BookListActivity. createIntent passes no title extra, so the series' name from the server
 * becomes the title.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.model.BookListInfo;

import java.io.IOException;

import api.BookApi;

/**
 * The details of a series of books (书单详情), as the banner page's series link opens it: the series'
 * name and its volumes, listed as BookListActivity lists a partner's books.
 */
public class SpecialBookDetailsActivity extends BookListActivity {

    public static final String EXTRA_SERIES_ID = "series_id";

    public static Intent createIntent(Context context, String seriesId) {
        return new Intent(context, SpecialBookDetailsActivity.class).putExtra(EXTRA_SERIES_ID, seriesId);
    }

    @Override
    protected BookListInfo loadBooks() throws IOException {
        // Reads the series id set by createIntent; it runs inside BookListActivity's load task,
        // off the UI thread.
        return new BookApi().getSeriesBooks(getIntent().getStringExtra(EXTRA_SERIES_ID));
    }
}

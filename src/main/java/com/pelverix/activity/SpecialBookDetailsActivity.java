package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The details of a series of books, as the banner page's series link opens it.
 */
public class SpecialBookDetailsActivity extends Activity {

    public static final String EXTRA_SERIES_ID = "series_id";

    public static Intent createIntent(Context context, String seriesId) {
        return new Intent(context, SpecialBookDetailsActivity.class).putExtra(EXTRA_SERIES_ID, seriesId);
    }
}

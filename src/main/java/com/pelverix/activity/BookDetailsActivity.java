package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The details of a book of the server.
 */
public class BookDetailsActivity extends Activity {

    public static final String EXTRA_BOOK_ID = "book_id";
    public static final String EXTRA_BOOK_NAME = "book_name";
    public static final String EXTRA_FROM = "from";

    /** id: the book's id; name: its title if known; from: the opening screen's name. */
    public static Intent createIntent(Context context, String id, String name, String from) {
        return new Intent(context, BookDetailsActivity.class).putExtra(EXTRA_BOOK_ID, id)
                .putExtra(EXTRA_BOOK_NAME, name).putExtra(EXTRA_FROM, from);
    }
}

package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A list of books; the partner's list is opened by the banner page's partner link.
 */
public class BookListActivity extends Activity {

    public static final String EXTRA_PARTNER_ID = "partner_id";
    public static final String EXTRA_TITLE = "title";

    public static Intent createPartnerIntent(Context context, String partnerId, String title) {
        return new Intent(context, BookListActivity.class).putExtra(EXTRA_PARTNER_ID, partnerId)
                .putExtra(EXTRA_TITLE, title);
    }
}

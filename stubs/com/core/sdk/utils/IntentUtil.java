// Stand-in for the maker's base SDK: intents for other apps.
package com.core.sdk.utils;

import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

    /** Opens the URL in a browser. */
    public static Intent createBrowserIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }
}

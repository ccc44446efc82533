/*
 * Turns a MsgLandModel into an Intent chosen by its land type. It then adds the model's source
 * flag and its extra string pairs and starts the activity. The type strings must match the LAND_
 * constants exactly.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.core.sdk.utils.StringUtil;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.WebViewTCBannerActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.MsgLandModel;

import java.util.Map;

/**
 * Opens where a MsgLandModel leads: "book" the book's details, "search" the search screen with the
 * keywords, "web" the page on the banner screen, which handles its app links. The model's source flag
 * and extras go with the intent.
 */
public class LandUtil {

    public static final String LAND_BOOK = "book";
    public static final String LAND_SEARCH = "search";
    public static final String LAND_WEB = "web";

    /** Opens the landing; an unknown type or an empty value opens nothing. */
    public static void handleLand(Context context, MsgLandModel model) {
        // A null context or model, or an empty value, ends here before any intent is built.
        if (context == null || model == null || StringUtil.isEmpty(model.getLandValue())) return;
        // The value is trimmed, so " 42 " opens book "42".
        String value = model.getLandValue().trim();
        Intent intent;
        if (LAND_BOOK.equals(model.getLandType())) {
            // The calling context's simple class name is passed as the source, e.g.
            // "MainActivity".
            intent = BookDetailsActivity.createIntent(context, value, null, context.getClass().getSimpleName());
        } else if (LAND_SEARCH.equals(model.getLandType())) {
            intent = BookSearchActivity.buildKeywordIntent(context, value);
        } else if (LAND_WEB.equals(model.getLandType())) {
            intent = WebViewTCBannerActivity.createIntent(context, null, value);
        } else {
            // Unknown types return here, so neither the flag nor the extras are touched.
            return;
        }
        SupperActivity.putSourceFlag(model.getSf(), intent);
        Map<String, String> extras = model.getTempIntentData();
        if (extras != null) {
            // These extras are put after the ones createIntent set, so a same-named key replaces
            // the earlier value.
            for (Map.Entry<String, String> e : extras.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        }
        // Starting an activity from a non-activity context, such as a service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

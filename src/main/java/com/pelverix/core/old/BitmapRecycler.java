/*
 * Writes one debug log line for each recycled bitmap.
 */
package com.pelverix.core.old;

import android.graphics.Bitmap;

import com.core.sdk.core.LogUtil;

/**
 * Logs the page bitmaps the reader views recycle, with the place that recycles them.
 */
public class BitmapRecycler {

    private static final String TAG = BitmapRecycler.class.getSimpleName();

    public static void onRecycle(Bitmap bitmap, boolean cached, String where) {
        // Reads the width and height, so bitmap must not be null; a cached 480x800 bitmap from
        // "PageView" logs "PageView recycles a 480x800 bitmap (cached)".
        LogUtil.d(TAG, where + " recycles a " + bitmap.getWidth() + "x" + bitmap.getHeight() + " bitmap"
                + (cached ? " (cached)" : ""));
    }
}

package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;

import com.pelverix.core.ReaderStyle;

/**
 * The reader.
 */
public class BookReadingActivityNew extends Activity {

    private static volatile ReaderStyle readerStyle;

    /** The page style the reader opens with (loaded at start). */
    public static void setReaderStyle(ReaderStyle style) {
        readerStyle = style;
    }

    /** Drops what the reader keeps between openings (the loaded style). */
    public static void clearCache(Context context) {
        readerStyle = null;
    }
}

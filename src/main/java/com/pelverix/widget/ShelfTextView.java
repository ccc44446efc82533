/*
 * A plain TextView subclass with no behaviour of its own, used by its type in layouts.
 */
package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title under a book cover on a shelf-like grid.
 */
public class ShelfTextView extends TextView {

    public ShelfTextView(Context context) {
        super(context);
    }

    /**
     * This (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public ShelfTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

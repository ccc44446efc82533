/*
 * A LinearLayout subclass that declares OnTagClickListener for tag taps by position. It adds no
 * drawing or layout logic of its own.
 */
package com.pelverix.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A view of word tags; a screen hears a tap on a tag, by its position, as an OnTagClickListener.
 */
public class TagsView extends LinearLayout {

    public interface OnTagClickListener {
        void onTagClick(View v, int position);
    }

    public TagsView(Context context) {
        super(context);
    }

    /**
     * This (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

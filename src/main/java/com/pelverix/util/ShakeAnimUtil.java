/*
 * Shakes a view sideways with a short repeating translate animation; a null view is ignored.
 */
package com.pelverix.util;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Draws attention to a view by shaking it sideways.
 */
public class ShakeAnimUtil {

    public static void shake(View view) {
        if (view == null) return;
        // Converts 10 dp to pixels: a density of 2 gives 20 px.
        TranslateAnimation shake = new TranslateAnimation(0, 10 * view.getResources().getDisplayMetrics().density, 0, 0);
        shake.setDuration(600);
        // Four cycles over 600 ms, so 150 ms per back-and-forth.
        shake.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(shake);
    }
}

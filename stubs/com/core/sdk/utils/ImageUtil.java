// Stand-in for the maker's base SDK: sizes an ImageView in pixels.
package com.core.sdk.utils;

import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageUtil {

    public static void setLayoutParamsByPX(ImageView view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }
}

// Stand-in for the maker's base SDK: dp to px.
package com.core.sdk.utils;

import android.content.Context;

public class ScreenUtil {

    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}

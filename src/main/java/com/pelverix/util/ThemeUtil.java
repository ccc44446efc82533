/*
 * Derives the skin type from the skin plug-in path saved in SkinPluginConfig's preferences, and
 * picks colour resources by that type.
 */
package com.pelverix.util;

import android.content.Context;

import com.pelverix.R;
import com.pelverix.base.SupperApplication;

import skin.config.SkinPluginConfig;

/**
 * The colours of the current skin: the default one, or a skin plug-in's (skin type 1).
 */
public class ThemeUtil {

    /** 1 while a skin plug-in is set, else 0. */
    public static int getSkinType() {
        String path = SupperApplication.getApp().getSharedPreferences(SkinPluginConfig.PREF_NAME, Context.MODE_PRIVATE)
                .getString(SkinPluginConfig.KEY_PLUGIN_PATH, SkinPluginConfig.EMPTY);
        // Any stored path of at least one character counts as a plug-in: "x.apk" gives 1.
        return path.length() > 0 ? 1 : 0;
    }

    public static int getContentBgColor() {
        // Reads the preference again on every call, so a skin change shows at the next call.
        return SupperApplication.getApp().getResources().getColor(
                getSkinType() > 0 ? R.color.col_content_bg_skin : R.color.col_content_bg);
    }

    /** The tab icons' tints: {selected, normal}. */
    public static int[] getTabColors(Context context) {
        // Index 0 is the selected tint and index 1 the normal tint.
        return new int[]{context.getResources().getColor(R.color.col_tab_selected),
                context.getResources().getColor(R.color.col_tab_normal)};
    }
}

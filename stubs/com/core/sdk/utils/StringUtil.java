// Stand-in for the maker's base SDK: null-safe string helpers.
package com.core.sdk.utils;

import java.util.Locale;

public class StringUtil {

    /** True for null and for blank text. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Drops carriage returns and line feeds, then trims; null stays null. */
    public static String replaceTrim_R_N(String s) {
        return s == null ? null : s.replace("\r", "").replace("\n", "").trim();
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ENGLISH);
    }
}

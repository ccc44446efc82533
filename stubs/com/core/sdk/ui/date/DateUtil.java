// Stand-in for the maker's base SDK: the day ("yyyy-MM-dd") of a time in milliseconds.
package com.core.sdk.ui.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getDateStr(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}

// Stand-in for the maker's base SDK: rounds a number to a few decimals (half up).
package com.core.sdk.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

    /** One decimal. */
    public static float formatNumber(float value) {
        return formatNumber(value, 1);
    }

    public static float formatNumber(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }
}

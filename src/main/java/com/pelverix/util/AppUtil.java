/*
 * Wraps Umeng's MobclickAgent: every onEvent overload ends in one onEventValue call, filling in
 * the application context or the parameters when absent. Also holds a platform-version check.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.Build;

import com.pelverix.base.SupperApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The app's analytics events (through Umeng's MobclickAgent) and device checks.
 */
public class AppUtil {

    /** Ripple backgrounds exist from Android 5.0 on. */
    public static boolean isRippleSupported() {
        // Build.VERSION_CODES.LOLLIPOP is API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void onEvent(String eventId) {
        // Uses the application's context, so callers without a context can log.
        onEvent(SupperApplication.getApp(), eventId, null);
    }

    /** An event with one value (label), sent under the event's own id. */
    public static void onEvent(String eventId, String label) {
        HashMap<String, String> params = new HashMap<>();
        // The label is stored with the event id as its key: ("search", "novel") sends
        // {search=novel}.
        params.put(eventId, label);
        onEvent(SupperApplication.getApp(), eventId, params);
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        // Every event passes 0 as the value argument.
        MobclickAgent.onEventValue(context, eventId, params, 0);
    }
}

/*
 * Gathers fixed screen switches, status-bar and menu colours read from resources, and thin
 * analytics wrappers. Each wrapper forwards its call to the matching AppUtil.onEvent overload.
 */
package com.pelverix.util;

import android.content.Context;
import android.view.Window;

import com.pelverix.R;
import com.pelverix.base.SupperApplication;

import java.util.HashMap;

/**
 * Screen settings shared by the screens, and the analytics events they log (sent by AppUtil).
 */
public class CommonUtil {

    /** The screens keep the system status bar rather than drawing under it. */
    public static boolean isImmersive() {
        // Constant false, so any code branching on it always takes the non-immersive path.
        return false;
    }

    /** No extra "推荐" flow tab in this build. */
    public static boolean hasFlowTab() {
        // Constant false, so callers never add the flow tab.
        return false;
    }

    /** Colours the window's status bar. */
    public static void initWindow(Window window, int statusBarColor) {
        // Window.setStatusBarColor exists from API 21 on.
        window.setStatusBarColor(statusBarColor);
    }

    /** The status bar's colour: the app's colour, or black when not themed. */
    public static int getStatusBarColor(boolean themed) {
        // 0xff000000 is opaque black in ARGB.
        return themed ? SupperApplication.getApp().getResources().getColor(R.color.col_theme) : 0xff000000;
    }

    public static int getMenuBackgroundColor() {
        return SupperApplication.getApp().getResources().getColor(R.color.col_menu_bg);
    }

    public static void logEvent(Context context, String eventId) {
        // The logEvent methods map one to one onto AppUtil.onEvent overloads. logEventWithLabel
        // and logSimpleEvent take no context and get the application's there.
        AppUtil.onEvent(context, eventId);
    }

    public static void logEventWithLabel(String eventId, String label) {
        AppUtil.onEvent(eventId, label);
    }

    public static void logEventWithMap(Context context, String eventId, HashMap<String, String> map) {
        AppUtil.onEvent(context, eventId, map);
    }

    public static void logSimpleEvent(String eventId) {
        AppUtil.onEvent(eventId);
    }
}

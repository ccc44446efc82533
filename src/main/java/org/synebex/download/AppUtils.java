/*
 * Static helpers over a Context: reading a manifest meta-data string, checking whether this app
 * holds a permission, formatting the current time, and finding the package of the top running
 * task, which is gated on that permission check.
 */
package org.synebex.download;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;


import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {


    /**
     * Returns "" for a null context, a missing key or any lookup failure, so callers never get
     * null. The error log appears only when Config.DebugMode is set.
     */
    public static String readMetaData(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                // If the application has no meta-data bundle, metaData is null, and the resulting
                // exception lands in the catch below, still ending in "".
                String appkey = appInfo.metaData.getString(key);
                if (appkey != null) {
                    return appkey;
                } else {
                    if (Config.DebugMode) {
                        Log.e(
                                "zenlavia",
                                "Could not read MY_APPKEY meta-data from AndroidManifest.xml.");

                    }
                }
            }
        } catch (Exception e) {
            if (Config.DebugMode) {
                Log.e(
                        "zenlavia",
                        "Could not read MY_APPKEY meta-data from AndroidManifest.xml.");
                e.printStackTrace();

            }
        }
        return "";
    }

    public static boolean checkPermissions(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        // Checks the permission against this app's own package name.
        return (packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 返回当前系统时间
     */
    public static String currentTime() {
        Date date = new Date();
        // Uses the default time zone and locale, as year-month-day then 24-hour
        // hours:minutes:seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sysTime = sdf.format(date);
        return sysTime;
    }

    public static String getTopPackageName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Without GET_TASKS the method returns null rather than throwing. getRunningTasks(1) asks
        // for at most one task, and get(0) takes it as the top one.
        if (checkPermissions(context, "android.permission.GET_TASKS")) {
            ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
            return componentInfo.getPackageName();
        } else {
            if (Config.DebugMode) {
                Log.e("lost permission", "android.permission.GET_TASKS");
            }
        }
        return null;
    }

}

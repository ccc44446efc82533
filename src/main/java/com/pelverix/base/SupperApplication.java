package com.pelverix.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

/**
 * The application: keeps the static instance, sets up the app folders and the preferences.
 */
public class SupperApplication extends Application {

    /** Guards the database file against copies made while it is in use. */
    public static final Object LOCK = new Object();

    private static SupperApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PathUtil.init(this);
        AppPreferences.initPrefs(this);
    }

    public static SupperApplication getInstance() {
        return instance;
    }

    public static SupperApplication getApp() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** The distribution channel named by the manifest's UMENG_CHANNEL meta-data; "" without one. */
    public static String getChannelName() {
        try {
            ApplicationInfo info = instance.getPackageManager()
                    .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String channel = meta == null ? null : meta.getString("UMENG_CHANNEL");
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

/*
 * Sets up process-wide state when the app starts and exposes it through static getters. onCreate
 * stores the instance first, then initialises paths, preferences, the HTTP service and the plug-in
 * framework in that order. It sets up the image loader once and replaces RoboGuice's application
 * injector with one that binds a single DatabaseHelper, which is the injector TypedTask's
 * constructor injects from. The other statics read the screen width, the current user's id and the
 * manifest's channel.
 */
package com.pelverix.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.core.sdk.core.BaseApplication;
import com.google.inject.AbstractModule;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.http.HttpService;
import com.pelverix.model.User;
import com.pelverix.task.PluginFramework;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import roboguice.RoboGuice;

/**
 * The application: keeps the static instance, sets up the app folders, the preferences, the server
 * link, the plug-in framework, the image loader and the injector (the DAOs get the app's database).
 */
public class SupperApplication extends BaseApplication {

    /** Guards the database file against copies made while it is in use. */
    public static final Object LOCK = new Object();

    /**
     * Null until onCreate runs; every static getter below depends on it.
     */
    private static SupperApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the init calls, so anything they reach through the static getters finds
        // the app.
        instance = this;
        PathUtil.init(this);
        AppPreferences.initPrefs(this);
        HttpService.init(this);
        PluginFramework.getInstance().start(this);
        // The check stops an image loader that is already set up from being configured again.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        }
        // One helper for the whole process: binding this instance makes every injection of
        // DatabaseHelper get the same object.
        final DatabaseHelper databaseHelper = new DatabaseHelper(this);
        RoboGuice.overrideApplicationInjector(this, new AbstractModule() {
            @Override
            protected void configure() {
                bind(DatabaseHelper.class).toInstance(databaseHelper);
            }
        });
    }

    /**
     * getInstance, getApp and getContext all return the same object under different names.
     */
    public static SupperApplication getInstance() {
        return instance;
    }

    public static SupperApplication getApp() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth() {
        return instance.getResources().getDisplayMetrics().widthPixels;
    }

    /** The current user's id; "" without a user. */
    public static String getCurrentUserId() {
        User user = AppPreferences.getUser();
        // A stored user whose id is null gives null here, not the empty string.
        return user == null ? "" : user.getUserID();
    }

    /** Told of the main screen when it opens; nothing asks for it, so none is kept. */
    public static void setMainActivity(MainActivity activity) {
    }

    /** The distribution channel named by the manifest's UMENG_CHANNEL meta-data; "" without one. */
    public static String getChannelName() {
        try {
            ApplicationInfo info = instance.getPackageManager()
                    .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // metaData is null when the manifest declares none, and getString gives null when the
            // key is missing or not a string; both cases return "".
            String channel = meta == null ? null : meta.getString("UMENG_CHANNEL");
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the package also gives "".
            return "";
        }
    }
}

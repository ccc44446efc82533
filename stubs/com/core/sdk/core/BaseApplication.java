// Stand-in for the maker's SDK (com.core.sdk): the application base, owner of the default event sender.
package com.core.sdk.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import roboguice.RoboGuice;

public class BaseApplication extends Application {

    static {
        // RoboGuice 3 looks for a generated annotation database unless told not to; none is generated here.
        RoboGuice.setUseAnnotationDatabases(false);
    }

    private static DefaultMessageSenderListenerImpl defaultMessageSender;

    public BaseApplication() {
        defaultMessageSender = new DefaultMessageSenderListenerImpl();
    }

    public static DefaultMessageSenderListenerImpl getDefaultMessageSender() {
        return defaultMessageSender;
    }

    public void postRunOnUi(UITask task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}

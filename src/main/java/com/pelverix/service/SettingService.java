/*
 * Static helpers and constants with no state of their own. It holds numeric codes for app events
 * (1001 and up) and for messages (2001 and up). It also reads the installed version code and the
 * UTDevice id through the application singleton, and detaches listeners from the SDK's default
 * message sender.
 */
package com.pelverix.service;

import android.content.pm.PackageManager;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.DefaultMessageSenderListenerImpl;
import com.core.sdk.core.MessageSendListener;
import com.pelverix.base.SupperApplication;
import com.ta.utdid2.device.UTDevice;

/**
 * The app's event codes (BaseEvent.getWhat()), message codes, and facts about the installed app.
 */
public class SettingService {

    /**
     * Codes run from 1001 to 1014 in steps of one. A new action takes the next free number, so
     * that no two events share a code.
     */
    public static final int ACTION_AUTO_LOGIN = 1001;
    public static final int ACTION_LOGIN = 1002;
    public static final int ACTION_RELOGIN = 1003;
    public static final int ACTION_SWITCH_TAB = 1004;
    public static final int ACTION_CHECK_REFRESH = 1005;
    public static final int ACTION_THEME_CHANGED = 1006;
    public static final int ACTION_SHAKE_NEW_USER_ENTRANCE = 1007;
    public static final int ACTION_SHOW_READ_TIME_EXCHANGE = 1008;
    public static final int ACTION_PROCESS_LAND_MSG = 1009;
    public static final int ACTION_DRAWER_OPENED = 1010;
    public static final int ACTION_REFRESH_USER_CENTER = 1011;
    public static final int ACTION_ORDER = 1012;
    public static final int ACTION_ORDER_NOTIFY = 1013;
    /** A phone number was bound; the extra map holds it under "bindTel". */
    public static final int ACTION_BIND_TEL = 1014;

    /** Message (sendEmptyMessageDelayed): look for a backup file to restore. */
    public static final int MSG_CHECK_BACKUP = 2001;

    /** The installed app's version code; 0 if it cannot be read. */
    public static int getVersionCode() {
        // Reads versionCode for the app's own package. getPackageInfo declares
        // NameNotFoundException, and mapping it to 0 means callers that send the code to the
        // server, such as CheckStatusTask and CheckVersionTask, send 0 instead of failing.
        SupperApplication app = SupperApplication.getApp();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The device's advertising id (the device id of the app). */
    public static String getIdfa() {
        // The value comes from UTDevice.getUtdid, called with the application object.
        return UTDevice.getUtdid(SupperApplication.getApp());
    }

    /** Stops delivering events to the listener; one that was never registered is ignored. */
    public static void removeListener(MessageSendListener listener) {
        // The null check turns removal into a no-op when there is no default sender.
        DefaultMessageSenderListenerImpl sender = BaseApplication.getDefaultMessageSender();
        if (sender != null) sender.unregister(listener);
    }
}

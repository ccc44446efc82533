package com.zenlavia.Analytics.Imp;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavia.Analytics.Event.Event;
import com.zenlavia.Analytics.common.AnalyticsConstants;

import java.text.ParseException;

import org.osgi.framework.BundleContext;
import org.synebex.download.Md5Util;
import org.synebex.download.AppUtils;

/**
 * Process-wide analytics entry point; the session ID lives in a static field shared by all
 * callers.
 */
public class AnalyticsManager {

    private EventManager eventmanager = null;

    private BundleContext context = null;

    private static String session_id = null;

    public AnalyticsManager(BundleContext context) {

        this.context = context;

        isCreateNewSessionID(context.getAndroidContext());

        eventmanager = new EventManager(this, context.getAndroidContext());

    }

    /**
     * Makes an MD5 of the app ID plus the current time, stores it with its save time and sets the
     * static ID. Without the zenlavia-appid meta-data nothing is stored and "" is returned.
     */
    private String generateSeesion(Context context) throws ParseException {
        String session_id = "";

        String appid = AppUtils.readMetaData(context, "zenlavia-appid");

        if (appid != null) {
            session_id = Md5Util.md5String(appid + AppUtils.currentTime());

            SharedPreferences.Editor editor = context.getSharedPreferences(
                    "ZENLAVIA_Analytics_sessionID", Context.MODE_PRIVATE).edit();

            editor.putString("session_id",
                    session_id);

            editor.commit();

            saveSessionTime(context);

            this.session_id = session_id;
        }
        return session_id;
    }

    private static AnalyticsManager _instance = null;

    /**
     * Only the first call's context is kept; later contexts are ignored.
     */
    public static synchronized AnalyticsManager getInstance(
            BundleContext context) {
        if (_instance == null) {
            _instance = new AnalyticsManager(context);

        }

        return _instance;
    }


    public static String getSession_id() {

        return session_id;
    }

    private void isCreateNewSessionID(Context context) {
        long currentTime = System.currentTimeMillis();

        SharedPreferences session_pref = context.getSharedPreferences(
                "ZENLAVIA_Analytics_session_ID_savetime", Context.MODE_PRIVATE);

        // A missing save time counts as long past, so the first run makes an ID.
        long save_time = session_pref.getLong(
                "session_save_time", 0);
        // A new ID is made only when more than kContinueSessionMillis has passed since the last
        // save; within that time the saved ID is reloaded.
        if ((currentTime - save_time) > AnalyticsConstants.kContinueSessionMillis) {
            try {
                generateSeesion(context);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            session_id = context.getSharedPreferences("ZENLAVIA_Analytics_sessionID", Context.MODE_PRIVATE)
                    .getString("session_id", null);
        }

    }

    private void saveSessionTime(Context context) {

        SharedPreferences session_pref = context.getSharedPreferences(
                "ZENLAVIA_Analytics_session_ID_savetime", Context.MODE_PRIVATE);

        long currentTime = System.currentTimeMillis();

        SharedPreferences.Editor editor = session_pref.edit();
        editor.putLong("session_save_time",
                currentTime);

        editor.commit();
    }

    public void addEvent(Event event) {
        // Events whose ID is already held are dropped; a new one is stamped with the session ID at
        // add time, which may be null.
        if (eventmanager.getEvent(event.getEventid()) == null) {
            event.setSessionid(AnalyticsManager.getSession_id());
            eventmanager.addEvent(event);
        }
    }

    public Event getEvent(String evenid) {
        return eventmanager.getEvent(evenid);
    }
}

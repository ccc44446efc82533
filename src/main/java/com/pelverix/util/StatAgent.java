/*
 * Writes screen resume and pause and page end to the debug log only. Page start is the only call
 * that stores data: a StatRecord added through SFHelper.
 */
package com.pelverix.util;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;

/**
 * The app's own statistics of screens and pages: a page shown queues a view record for upload.
 */
public class StatAgent {

    private static final String TAG = "StatAgent";

    public static void onResume(Context context) {
        LogUtil.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        LogUtil.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(Context context, String page) {
        // A fresh record gets the page, action "view" and target "page_self" before it is added to
        // the database.
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(page);
        record.setAction(StatActionType.view.name());
        record.setTarget(StatPageType.page_self.name());
        SFHelper.addToDB(record);
    }

    public static void onPageEnd(Context context, String page) {
        LogUtil.d(TAG, "page end " + page);
    }
}

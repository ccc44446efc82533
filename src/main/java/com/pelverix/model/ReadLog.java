/*
 * Starts a thread named read-log that loads every read record through ReadRecordDao from the
 * RoboGuice injector. It posts them to api/stat/readlog under the name logs, which encodeForm
 * sends as a single JSON text.
 */
package com.pelverix.model;

import com.core.sdk.core.LogUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.http.HttpService;

import java.util.List;

import roboguice.RoboGuice;

/**
 * The reading log: the read records of the shelf's books, reported to the server.
 */
public class ReadLog {

    private static final String TAG = "ReadLog";

    /** Sends the read records in the background; nothing is sent when there are none, a failure is only logged. */
    public static void sendReadLog() {
        final SupperApplication app = SupperApplication.getApp();
        // Before the application exists there is no injector to use, so the call returns without
        // doing anything.
        if (app == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ReadRecord> logs = RoboGuice.getInjector(app).getInstance(ReadRecordDao.class).listAllReadRecords();
                    if (logs == null || logs.isEmpty()) return;
                    // The answer's data is read as an Integer and only logged; a refusal arrives
                    // as ServerException and ends in the catch like any other error.
                    Integer accepted = HttpService.post("api/stat/readlog", Integer.class, "logs", logs);
                    LogUtil.d(TAG, "read logs sent: " + accepted);
                } catch (Exception e) {
                    LogUtil.e(TAG, "read logs not sent", e);
                }
            }
        }, "read-log").start();
    }
}

/*
 * Checks the statistics upload queue in SFHelper end to end. A record added with addToDB waits in
 * the queue at status 0 with submit count 0. An upload to a port with no listener moves it to
 * status 2 with one failure and holds it back. Once the failure time is moved back past that hold
 * and the URL points at the test server, the next submit uploads it and it leaves the queue. A
 * second test drops the record table and checks that the upload task on SFHelper's pool still
 * ends.
 */
package com.pelverix.model.temp;

import static org.junit.Assert.assertTrue;

import com.pelverix.AppTest;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.db.StatRecordDao;
import com.pelverix.http.HttpService;
import com.pelverix.model.tj.StatRecord;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

public class SFHelperTest extends AppTest {

    /** Whether the queue holds the record with this status and submit count. */
    private static boolean queued(int status, int submitCount, String rid) {
        // Checked exceptions from the DAO are rethrown as AssertionError, so the helper returns a
        // plain boolean and any read failure fails the test.
        try {
            // The DAO is asked for every record with this status and submit count, and the rid
            // picks out the one record this test made.
            for (StatRecord r : StatRecordDao.getRecords(status, submitCount)) if (r.getRid().equals(rid)) return true;
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void recordsAreQueuedUploadedAndAFailedUploadIsKeptAndRetried() throws Exception {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage("shu_jia");
        record.setAction("view");
        String rid = record.getRid();
        SFHelper.addToDB(record);
        // a single record waits for a full batch
        waitFor("the queued record", () -> queued(0, 0, rid));

        // Binding port 0 gets a free port from the OS, and try-with-resources closes the socket
        // again, so nothing listens there and the upload fails to connect.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        HttpService.setBaseUrl("http://127.0.0.1:" + closedPort + "/");
        SFHelper.submitForStatRecord();
        waitFor("the failed upload", () -> queued(2, 1, rid));
        // the back-off after a first failure (10 minutes) holds the record back
        SFHelper.submitForStatRecord();
        // The submit runs in the background, so the sleep gives it time; the record still being at
        // status 2 with one failure shows it was skipped, not retried.
        Thread.sleep(500);
        assertTrue(queued(2, 1, rid));

        HttpService.setBaseUrl(server.getBaseUrl());
        // The failure time is set 11 minutes back, one minute past the 10-minute hold, so the next
        // submit counts the record as due.
        StatRecordDao.markFailed(2, Collections.singletonList(rid), 1, System.currentTimeMillis() - 11 * 60 * 1000L);
        SFHelper.submitForStatRecord();
        // The record must be gone from every state it could fall into: still failed, in flight
        // (status 1), or failed a second time.
        waitFor("the retried upload", () -> !queued(2, 1, rid) && !queued(1, 1, rid) && !queued(2, 2, rid));
    }

    @Test
    public void aQueueThatCannotBeReadEndsTheUploadTask() throws Exception {
        // Reflection reads SFHelper's private static executor field; the cast fails if that field
        // is not a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) getStatic(SFHelper.class, "executor");
        // The baseline is taken only once the pool is idle, so a task left over from another test
        // cannot raise the completed count and pass this test falsely.
        waitFor("an idle pool", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        long done = pool.getCompletedTaskCount();
        DatabaseHelper db = DatabaseHelper.getOrCreateInstance(app);
        // With the table gone, every read of the queue fails inside the upload task.
        db.getWritableDatabase().execSQL("drop table tj_stat_record");
        try {
            SFHelper.submitForStatRecord();
            // The test passes only if the task ends, not if it hangs or loops on the failed read.
            waitFor("the task to end", () -> pool.getCompletedTaskCount() > done);
        } finally {
            // The table is built again even if the wait fails, so later tests still have a queue.
            db.createTable(StatRecord.class);
        }
    }
}

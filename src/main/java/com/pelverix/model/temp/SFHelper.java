/*
 * Runs statistics work on a fixed thread pool: user-source params go straight to the HobbyService
 * uploader, while stat records are stored in the StatRecordDao table, pruned, then sent in
 * batches. Each SaveStatRecordRunnable may store its record and prune rows. Then, unless the
 * network check reports no network, it runs one pass over waiting rows and three retry passes over
 * failed rows at submit counts 1, 2 and 3. Every table call holds the shared db_lock, but the
 * network upload runs outside it. Rows picked for a batch are set to status 1 before sending, then
 * deleted on success or marked failed with a raised submit count.
 */
package com.pelverix.model.temp;

import ad.HobbyService;

import com.core.sdk.core.LogUtil;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.StatRecordDao;
import com.pelverix.model.AppContast;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.util.AppPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class SFHelper implements Serializable {

    private static final String TAG = "SFHelper";

    private static final long serialVersionUID = 1L;

    /**
     * Pool size is fixed at class load; several upload passes can run at once, which is why all
     * table access goes through db_lock.
     */
    private static final ExecutorService executor= Executors.newFixedThreadPool(getMaxPoolSize());

    /**
     * Held only around StatRecordDao calls, never across the upload request.
     */
    private static final Object db_lock = new Object();

    /**
     * Numbers each SaveStatRecordRunnable run so its start and end log lines can be matched.
     */
    private static final AtomicLong runCount = new AtomicLong(0l);

    /**
     * For example, a core size of 4 gives 5 threads in release and 13 in debug.
     */
    private static int getMaxPoolSize(){
        int ret = TaskService.getCorePoolSize();
        if(AppContast.isDebugModel()){
            ret *= 3;
        }
        return ret + 1;
    }

    private static final HobbyService userSourceUploader = new HobbyService();

    /**
     * A null param is ignored; the upload runs on the pool, and exceptions from the uploader are
     * printed, not rethrown.
     */
    public static void submit(final TempUserSourceParam tempUserSourceParam) {
        if (executor == null || tempUserSourceParam == null)
            return;
        executor.submit(new UploadRunnable(tempUserSourceParam));
    }

    /**
     * Records failing isValid are dropped before anything is queued. upload_max makes the
     * upload pass stop early while fewer than one full batch is stored.
     */
    public static void addToDB(final StatRecord statRecord) {
        // Storing the record happens later on the pool, and only when config A18 equals 1.
        if (statRecord == null || executor == null || !statRecord.isValid())
            return;
        try {
            // A rejected submission is printed and the record is lost.
            executor.submit(new SaveStatRecordRunnable(statRecord,Upload_Mode.upload_max));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules a pass with no record to store: it always prunes and uploads due rows without
     * waiting for a full batch.
     */
    public static void submitForStatRecord(){
        if(executor == null)
            return;
        try {
            executor.submit(new SaveStatRecordRunnable(null,Upload_Mode.upload_any));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void uploadToServer(Upload_Mode upload_mode) {
        // Waiting rows are fetched at submit count 0; the summary string is only logged.
        String result = runChild(Upload_Status.upload_wait, 0,upload_mode);
        LogUtil.e(TAG, "============================uploadToServer(),result = "+result);
    }

    private static void retryToServer() {
        // Each iteration is a full runChild loop over failed rows at one submit count, so rows at
        // different counts are never mixed in a batch.
        for (int i = 1; i <= 3; i++) {
            String result = runChild(Upload_Status.upload_fail, i,Upload_Mode.upload_any);
            LogUtil.e(TAG, "=========retryToServer(),result = "+result);
        }
    }

    /**
     * Loops fetching, sending and updating one batch at a time and returns "[status|uploaded]".
     * Status -1 means no rows were left, -2 a short fetch in max mode, -3 nothing was due, -4 the
     * latest batch failed, -5 the ten-batch cap was hit, -6 an unexpected error and -7 two thrown
     * uploads. 0 remains only when a successful max-mode batch leaves fewer than a batch behind,
     * with no earlier failure. For example, "[-1|20]" means 20 rows were sent and then none were
     * left.
     */
    private static String runChild(final Upload_Status upload_status, int submit_count,Upload_Mode upload_mode) {
        int run_index = 0;
        boolean isDebugModel = AppContast.isDebugModel();
        // Waits since the last submit time: count 1 waits 10 min, count 2 waits 1 h, count 3 waits
        // 24 h; in debug these are 1, 2 and 3 min.
        long max_wait_time_1 = isDebugModel ? 60000 : 10 * 60 * 1000;
        long max_wait_time_2 = isDebugModel ? 2 * 60 * 1000 : 1 * 60 * 60 * 1000;
        long max_wait_time_3 = isDebugModel ? 3 * 60 * 1000 : 24 * max_wait_time_2;

        int upload_status_value = upload_status.value;
        UmengAllConfig umengAllConfig = AppPreferences.getUmengConfig();

        // Batch size comes from config A16, or is 1 in debug; clamping to at least 1 keeps a zero
        // or negative config from emptying every batch.
        long mPerUploadMinCount =isDebugModel?1: umengAllConfig.getA16();
        mPerUploadMinCount = Math.max(mPerUploadMinCount, 1);
        boolean upload_max = upload_mode==Upload_Mode.upload_max;
        int uploaded = 0;
        int totalStatus = 0;
        int errorCount = 0;
        // The label lets breaks inside the for loop and the synchronized blocks end the whole
        // pass.
        run_for:
        while (true) {
            try {
                List<String> uploadIds = new ArrayList<>();
                List<String> deleteIds = new ArrayList<>();
                List<StatRecord> uploadRecords = new ArrayList<>();
                int cur_upload_count;
                synchronized (db_lock) {
                    List<StatRecord> records = StatRecordDao.getRecords(upload_status_value, submit_count);
                    if (records == null || records.size() <= 0) {
                        totalStatus=-1;
                        break run_for;
                    }
                    // In max mode single records build up until a full batch is stored; for
                    // example, with A16 = 50 and 30 rows, nothing is sent.
                    if(upload_max&&records.size()<mPerUploadMinCount){
                        totalStatus=-2;
                        break run_for;
                    }
                    long cur_time = System.currentTimeMillis();
                    // The first row's submit count drives the wait rule for every row in this
                    // fetch.
                    cur_upload_count = records.get(0).getSubmitCount();
                    for (StatRecord statRecord : records) {
                        // Math.abs keeps a submit time in the future, such as after a clock
                        // change, from counting as overdue.
                        long delta = Math.abs(cur_time - statRecord.getSubmitTime());
                        if (cur_upload_count == 1 && delta < max_wait_time_1) {
                            continue;
                        }
                        if (cur_upload_count == 2 && delta < max_wait_time_2) {
                            continue;
                        }
                        if (cur_upload_count == 3 && delta < max_wait_time_3) {
                            continue;
                        }
                        // Rows past three attempts are deleted instead of being sent.
                        if (cur_upload_count > 3) {
                            deleteIds.add(statRecord.getRid());
                            continue;
                        }
                        LogUtil.e(TAG, "runChild(),id=" + statRecord.getRid() + ",status=" + statRecord.getStatus() + ",uc=" + statRecord.getSubmitCount() + ",cur_upload_count=" + cur_upload_count);
                        uploadIds.add(statRecord.getRid());
                        uploadRecords.add(statRecord);
                        // Stops at one batch; rows left over are fetched again on the next loop
                        // iteration.
                        if (uploadIds.size() >= mPerUploadMinCount)
                            break;
                    }
                    // Status 1 is written before the lock is released, while the upload itself
                    // runs unlocked.
                    if (uploadIds.size() > 0)
                        StatRecordDao.updateStatus(1, uploadIds);
                    if (deleteIds.size() > 0) {
                        LogUtil.e(TAG, "runChild(),deleteByIds=" + GsonUtil.getGson().toJson(deleteIds));
                        StatRecordDao.deleteByIds(deleteIds);
                    }
                }
                // Without this exit, rows that are all still waiting would be fetched again
                // forever.
                if (uploadRecords.size() <= 0) {
                    totalStatus=-3;
                    break run_for;
                }
                boolean done = false;
                Map<String, String> errMap = new HashMap<>();
                try {
                    // Only thrown exceptions count toward errorCount; a false return counts as a
                    // plain failure.
                    done = userSourceUploader.uploadStatRecords(uploadRecords);
                } catch (Exception e) {
                    errorCount++;
                    errMap.put("err_msg", e.getMessage());
                }
                run_index++;
                LogUtil.e(TAG, "runChild(),uploaded=" + done + ",uploadList.size()=" + uploadRecords.size());
                if (done) {
                    synchronized (db_lock) {
                        uploaded+=uploadIds.size();
                        StatRecordDao.deleteByIds(uploadIds);
                        //如果需要尽量后续批量传输的需要
                        if(upload_max&& StatRecordDao.countByStatus(upload_status_value)<mPerUploadMinCount){
                            break run_for;
                        }
                    }
                } else {
                    totalStatus=-4;
                    synchronized (db_lock) {
                        // Failed rows move to the fail status with the count raised by one and a
                        // fresh time. For example, a waiting row at count 0 becomes count 1 and is
                        // retried after 10 min.
                        StatRecordDao.markFailed(Upload_Status.upload_fail.value, uploadIds, cur_upload_count + 1, System.currentTimeMillis());
                    }
                }
                // Caps one call at ten batches, whether they succeed or fail.
                if (run_index >= 10) {
                    totalStatus=-5;
                    break run_for;
                }
                if (errorCount >= 2) {
                    totalStatus=-7;
                    break run_for;
                }
            } catch (Exception e) {
                // Any table or other error ends the pass with -6.
                String err = ExceptionUtil.getStackTrace(e);
                LogUtil.e(TAG, "runChild(),err=" + err);
                totalStatus=-6;
                break run_for;
            }
        }
        return "[" + totalStatus+"|"+uploaded+ "],UPLOAD_STATUS=" + upload_status.value + ",UPLOAD_MODE="+upload_mode.name();
    }

    /**
     * Carries one param from submit to the uploader on a pool thread.
     */
    private static class UploadRunnable implements Runnable {

        private TempUserSourceParam param;

        private UploadRunnable(TempUserSourceParam param) {
            this.param = param;
        }

        @Override
        public void run() {
            try {
                userSourceUploader.uploadUserSource(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores an optional record, prunes the table, then runs the upload passes in the given mode.
     */
    private static class SaveStatRecordRunnable implements Runnable {

        private StatRecord statRecord;

        private final Upload_Mode mode;

        private SaveStatRecordRunnable(StatRecord statRecord,Upload_Mode mode) {
            this.statRecord = statRecord;
            this.mode=mode;
        }

        @Override
        public void run() {
            long index=runCount.incrementAndGet();
            LogUtil.e(TAG, "=====================================["+index+"_开始]====================================");
            // Defaults to true so that a network check that throws still lets the upload run.
            boolean hasNet = true;
            try {
                hasNet = NetworkUtil.isAvailable(SupperApplication.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            UmengAllConfig umengAllConfig = AppPreferences.getUmengConfig();
            try {
                // With A18 not equal to 1 the record is dropped, but the upload passes still run.
                if (statRecord != null && umengAllConfig.getA18() == 1) {
                    synchronized (SFHelper.db_lock) {
                        boolean success = StatRecordDao.add(statRecord);
                        LogUtil.e(TAG, "run(),added=" + success);
                    }
                }
                long now = System.currentTimeMillis();
                // upload_any always prunes; other runs prune only when the millisecond clock is
                // divisible by 10, roughly one run in ten.
                if(mode==Upload_Mode.upload_any||(now%10==0)) {
                    synchronized (SFHelper.db_lock) {
                        int del = StatRecordDao.deleteInvalidIds();
                        LogUtil.e(TAG, "=========run(),deleteInvalidIds(),del=" + del);
                        del = StatRecordDao.deleteInvalidIdsOnDataTooLarge(umengAllConfig.getA17());
                        LogUtil.e(TAG, "=========run(),deleteInvalidIdsOnDataTooLarge(),del=" + del);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Inside finally, the uploads run even if storing or pruning threw.
                if (hasNet) {
                    SFHelper.uploadToServer(mode);
                    SFHelper.retryToServer();
                }
            }
            LogUtil.e(TAG, "=====================================["+index+"_结束]====================================");
        }

    }

}

/*
 * Static ORMLite queries over the stat records. Each method fetches the DAO from
 * DatabaseHelper.getInstance() and lets any exception pass to the caller. Records are read by
 * status and submit count, oldest first, and moved between statuses by rid. They are pruned when
 * they lack a page or an action, when their count passes MAX_SUBMIT_COUNT, or when the table holds
 * more than a given number.
 */
package com.pelverix.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.pelverix.model.tj.StatRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of stat records (table tj_stat_record) in the app's database. status: 0 waiting, 1 being
 * uploaded, 2 failed; upload_count is how often a record was submitted.
 */
public class StatRecordDao {

    /** Submitted more often than this, a record is given up. */
    private static final int MAX_SUBMIT_COUNT = 3;

    private static Dao<StatRecord, String> getDao() throws Exception {
        return DatabaseHelper.getInstance().getDao(StatRecord.class);
    }

    public static boolean add(StatRecord record) throws Exception {
        // create returns the number of rows inserted, so true means exactly one row was stored.
        return getDao().create(record) == 1;
    }

    /** Records with this status and submit count, oldest first. */
    public static List<StatRecord> getRecords(int status, int submitCount) throws Exception {
        QueryBuilder<StatRecord, String> qb = getDao().queryBuilder();
        // Both conditions must match; for example, status 2 with count 1 gives the failed records
        // that were submitted once.
        qb.where().eq("status", status).and().eq("upload_count", submitCount);
        qb.orderBy("create_time", true);
        return qb.query();
    }

    public static long countByStatus(int status) throws Exception {
        return getDao().queryBuilder().where().eq("status", status).countOf();
    }

    public static void updateStatus(int status, List<String> ids) throws Exception {
        UpdateBuilder<StatRecord, String> ub = getDao().updateBuilder();
        ub.updateColumnValue("status", status);
        ub.where().in("rid", ids);
        ub.update();
    }

    /** A failed upload: the records get the status, their new submit count and the time of the failure. */
    public static void markFailed(int status, List<String> ids, int submitCount, long time) throws Exception {
        UpdateBuilder<StatRecord, String> ub = getDao().updateBuilder();
        ub.updateColumnValue("status", status);
        ub.updateColumnValue("upload_count", submitCount);
        ub.updateColumnValue("upload_time", time);
        ub.where().in("rid", ids);
        ub.update();
    }

    public static void deleteByIds(List<String> ids) throws Exception {
        getDao().deleteIds(ids);
    }

    /** Deletes the records that name no page or action and those given up after too many submits. */
    public static int deleteInvalidIds() throws Exception {
        DeleteBuilder<StatRecord, String> db = getDao().deleteBuilder();
        // The conditions are joined by OR: a record with an upload_count of 3 is kept, one with 4
        // is deleted.
        db.where().isNull("page").or().isNull("action").or().gt("upload_count", MAX_SUBMIT_COUNT);
        return db.delete();
    }

    /** Keeps the newest maxCount records and deletes the older ones; returns how many went. */
    public static int deleteInvalidIdsOnDataTooLarge(int maxCount) throws Exception {
        // A negative maxCount counts as 0, so every record goes; for example, 1200 records with
        // maxCount 1000 give over = 200.
        long over = getDao().countOf() - Math.max(maxCount, 0);
        if (over <= 0) return 0;
        QueryBuilder<StatRecord, String> qb = getDao().queryBuilder();
        // Only the rid column is read, and the oldest records by create_time come first, so the
        // limit picks the 200 oldest in that example.
        qb.selectColumns("rid").orderBy("create_time", true).limit(over);
        List<String> ids = new ArrayList<>();
        for (StatRecord r : qb.query()) ids.add(r.getRid());
        // Returns the count that deleteIds reports.
        return getDao().deleteIds(ids);
    }
}

/*
 * Reads and writes purchase records for users and books through a lazily created, cached ORMLite
 * DAO. An instance comes either from Guice, which injects the helper, or from getInstance, which
 * builds its own object and sets the helper through setHelper; these are separate objects with
 * separate DAO caches. Queries sort by user, match a user and book pair, or insert-or-update a
 * record.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.BuyRecord;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class BuyRecordManager {

    /**
     * Used only by getInstance. It is a different object from the one Guice manages.
     */
    private static BuyRecordManager instance = null;

    @Inject
    DatabaseHelper helper;

    public void setHelper(DatabaseHelper helper) {
        this.helper = helper;
    }

    Dao<BuyRecord, String> buyRecordDao = null;

    public List<BuyRecord> findByUserId(String userId) throws Exception {
        QueryBuilder<BuyRecord, String> b = getBuyRecordDao().queryBuilder();
        Where<BuyRecord, String> w = b.where().eq("userId", userId);
        // Descending createTime puts each user's newest purchase first.
        b.orderBy("createTime", false).setWhere(w);
        return b.query();
    }

    public BuyRecord findByUserAndBook(String userId, String bookId) {
        try {
            Map<String, Object> m = new HashMap<>();
            m.put("userId", userId);
            m.put("bookId", bookId);
            List<BuyRecord> buyRecords = getBuyRecordDao().queryForFieldValues(m);
            // Only the first matching record is returned. The result is null when there is no
            // match or the query fails.
            if (buyRecords != null && buyRecords.size() > 0) {
                return buyRecords.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean save(BuyRecord buyRecord) throws Exception {
        boolean success = false;
        // Returns false for a null record or when the database reports that nothing was created or
        // updated.
        if (buyRecord != null) {
            Dao.CreateOrUpdateStatus s = getBuyRecordDao().createOrUpdate(buyRecord);
            if (s != null && (s.isCreated() || s.isUpdated())) {
                success = true;
            }
        }
        return success;
    }

    private Dao<BuyRecord, String> getBuyRecordDao() throws Exception {
        if (buyRecordDao == null) {
            buyRecordDao = helper.getDao(BuyRecord.class);
        }
        return buyRecordDao;
    }

    public static BuyRecordManager getInstance() {
        // Created on first call with the helper from DatabaseHelper.getInstance(). Later calls
        // return the same object.
        if (instance == null) {
            instance = new BuyRecordManager();
            instance.setHelper(DatabaseHelper.getInstance());
        }
        return instance;
    }
}

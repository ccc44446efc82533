/*
 * Stores and looks up BookExtraInfo rows and checks purchase records for a book through ORMLite
 * DAOs. Each DAO is fetched from the injected DatabaseHelper on first use and then cached in a
 * field, so the helper must be injected before any method runs. save and getById catch every
 * exception and report it as false or null, while hasBuyRecord lets failures reach the caller.
 */
package com.pelverix.db;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.model.BookExtraInfo;
import com.pelverix.model.BookExtraInfoBuyRecord;
import com.j256.ormlite.dao.Dao;

public class BookExtraInfoManager {

    @Inject
    DatabaseHelper helper;


    Dao<BookExtraInfo, String> bookExtraInfoDao = null;

    Dao<BookExtraInfoBuyRecord, String> buyRecordDao = null;

    public Dao<BookExtraInfo, String> getBookExtraInfoDao() throws Exception {
        // Lazy creation: the DAO is built once per manager, and later calls reuse the cached one.
        if (bookExtraInfoDao == null) {
            bookExtraInfoDao = helper.getDao(BookExtraInfo.class);
        }
        return bookExtraInfoDao;
    }

    public boolean save(BookExtraInfo bookExtraInfo) {
        boolean success = false;
        try {
            // createOrUpdate inserts a new row or overwrites the row with the same id, so a
            // repeated save never fails on a duplicate.
            getBookExtraInfoDao().createOrUpdate(bookExtraInfo);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public BookExtraInfo getById(String bookId) {
        BookExtraInfo b = null;
        try {
            // Returns null both when no row has this id and when the lookup throws.
            b = getBookExtraInfoDao().queryForId(bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public Dao<BookExtraInfoBuyRecord, String> getBuyRecordDao() throws Exception {
        if (buyRecordDao == null) {
            buyRecordDao = helper.getDao(BookExtraInfoBuyRecord.class);
        }
        return buyRecordDao;
    }

    public boolean hasBuyRecord(String bookId, String userId) throws Exception {
        boolean b = false;
        String book_id_lower = StringUtil.toLowerCase(bookId);
        // Lower-casing both the column and the argument makes the match case-insensitive, so
        // "AB12" and "ab12" count as the same book.
        String sql = "select count(1) from _bk_extra_info_buy_record where LOWER(bookId)=?";
        long count = getBuyRecordDao().queryRawValue(sql, book_id_lower);
        // Any count of one or more gives true.
        b =count>0;
        return b;
    }

}

/*
 * Stores and checks book purchase records in _bk_extra_info_buy_record through an ORMLite Dao
 * fetched lazily from DatabaseHelper.
 */
package com.pelverix.db;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.model.BookExtraInfoBuyRecord;
import com.j256.ormlite.dao.Dao;

public class BookExtraInfoBuyRecordDao {

	@Inject
	DatabaseHelper databaseHelper;

	Dao<BookExtraInfoBuyRecord, String> dao = null;

	public Dao<BookExtraInfoBuyRecord, String> getDao() throws Exception {
		if (dao == null) {
			dao = databaseHelper.getDao(BookExtraInfoBuyRecord.class);
		}
		return dao;
	}

	public boolean saveRecord(BookExtraInfoBuyRecord record) {
		try {
			getDao().createOrUpdate(record);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the write is printed and reported as false.
			return false;
		}
		return true;
	}

	public boolean hasBuyRecord(String bookId, String userId) {
		long count = 0;
		try {
			String ubookId = StringUtil.toLowerCase(bookId);
			String uuserId = StringUtil.toLowerCase(userId);
			// Both sides are lower-cased, so ids match regardless of case; any failure leaves
			// count at 0, which reports no record.
			count = getDao().queryRawValue(
					"select count(1) from _bk_extra_info_buy_record where LOWER(bookId)=? and LOWER(userId)=?",
					ubookId, uuserId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count > 0;
	}
}

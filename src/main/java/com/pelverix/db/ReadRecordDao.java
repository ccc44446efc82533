/*
 * Stores one reading-progress record per book in _book_read_record, using an injected helper and a
 * lazily cached DAO. saveReadRecord stamps the current time as a "yyyy-MM-dd HH:mm:ss" string,
 * deletes the book's old rows, then writes the new one. The other methods read records by book or
 * list book ids by recency. backupReadRecords dumps the table as JSON to the file that
 * DatabaseHelper.onCreate reads back into a new database.
 */
package com.pelverix.db;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.core.ReadRecord;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class ReadRecordDao {
	@Inject
	DatabaseHelper dbHelper;

	Dao<ReadRecord, String> dao = null;

	/**
	 * The query has no ORDER BY, so "last" is the final row in the order the database returns. Any
	 * exception is swallowed and gives null, the same as no record.
	 */
	public ReadRecord findLastReadRecord(String bookID) throws Exception {
		try
		{
			QueryBuilder<ReadRecord, String>qb=getDao().queryBuilder();
			Where<ReadRecord,String>where=qb.where();
			where.eq("bookID", bookID);
			qb.setWhere(where);
			List<ReadRecord> list = qb.query();
			if(list!=null&& list.size()>0)
			{
			    int listSize=list.size();
			    return list.get(listSize-1);
			}
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
		return null;
	}

	public List<ReadRecord> findReadRecordsByBookIds(List<String> bookIdList)
			throws Exception {
		QueryBuilder<ReadRecord, String> qb = getDao().queryBuilder();
		Where<ReadRecord, String> where = qb.where();
		where.in("bookID", bookIdList);
		qb.setWhere(where);
		return qb.query();
	}

	public void deleteByBookId(String bookID) throws Exception {
		DeleteBuilder<ReadRecord, String> dr = getDao().deleteBuilder();
		dr.setWhere(dr.where().eq("bookID", bookID));
		dr.delete();
	}

	/**
	 * Deleting first keeps at most one row per bookID after a save; the delete must run before
	 * createOrUpdate, or it would remove the new row too.
	 */
	public void saveReadRecord(ReadRecord readRecord) throws Exception {
		readRecord.setLastReadDate(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		deleteByBookId(readRecord.getBookID());
		getDao().createOrUpdate(readRecord);
	}

	public List<ReadRecord> listAllReadRecords() throws Exception {
		return getDao().queryForAll();
	}

	public String getLastReadBookId() throws Exception {
		// Returns "bookID,bookTitle" for the most recent read, or null when none qualifies. Only
		// books also present in _book count. A zero-padded date string sorts in time order, so
		// DESC on the text gives the newest first.
		String sql = "select b.bookID,b.bookTitle from _book_read_record r,_book b "
				+ "where r.bookID=b.bookID and r.lastReadDate is not null "
				+ "order by r.lastReadDate desc limit 1";
		String str = null;
		List<String[]> results = getDao().queryRaw(sql).getResults();
		if (results != null && results.size() > 0) {
			for (String[] items : results) {
				str = items[0] + "," + items[1];
				break;
			}
		}
		return str;
	}

	public List<String> listReadBookIds() throws Exception {
		String sql = "select bookID from _book_read_record ";
		List<String[]> results = getDao().queryRaw(sql).getResults();
		List<String> bookIdList = new ArrayList<String>();
		if (results != null && results.size() > 0) {
			for (String[] items : results) {
				bookIdList.add(items[0]);
			}
		}
		return bookIdList;
	}

	public List<String> listReadBookIdsByDate() throws Exception
	{
		// Sorts by the millisecond column, not the string, and logs each date at error level.
		String sql = "select bookID,lastReadDate from _book_read_record order by lastReadDate_millis desc";
		List<String[]> results = getDao().queryRaw(sql).getResults();
		List<String> bookIdList = new ArrayList<String>();
		LogUtil.e("ReadRecordDao","=========================");
		if (results != null && results.size() > 0) {
			for (String[] items : results) {
				bookIdList.add(items[0]);
				LogUtil.e("ReadRecordDao","lastReadDate="+items[1]);
			}
		}
		return bookIdList;
	}

	// 备份阅读记录表
	public void backupReadRecords(){
		// An empty table writes nothing, so an earlier backup file is left as it was.
		try{
			List<ReadRecord> list = getDao().queryForAll();
			if(list==null || list.size()==0){
				return;
			}

			String listJson = GsonUtil.getGson().toJson(list);
			IOUtil.saveFileForText(PathUtil.getReadRecordBackupPath(), listJson);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private Dao<ReadRecord, String> getDao() throws Exception {
		if (dao == null) {
			dao = dbHelper.getDao(ReadRecord.class);
		}
		return dao;
	}
}

/*
 * Keeps per-book position records in _PageInfoPositionRecord through a lazily fetched ORMLite Dao,
 * with opState 2 marking a record as deleted without removing the row. The markDeleted methods set
 * that state and bump lastModifyTime, the listing methods skip such rows, and deleteById and
 * deleteByBookId remove rows outright. updateRecord writes only when the stored row is older than
 * the given record. listLocalRecords asks the injected BookDao for a record's book when the record
 * has no bookFrom, and getSampleBooks groups live records by book into TempSampleBook entries.
 */
package com.pelverix.db;

import ad.ImageUrlBuilder;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@Singleton
public class PageInfoPositionRecordDao {

	@Inject
	DatabaseHelper databaseHelper;

	@Inject
	BookDao bookDao;
	
	Dao<PageInfoPositionRecord, String> dao = null;

	public List<PageInfoPositionRecord> listByBookId(String bookId)
			throws Exception {
		Map<String, Object> fv = new HashMap<String, Object>();
		fv.put("bookId", bookId);
		List<PageInfoPositionRecord> list = getDao().queryForFieldValues(fv);
		// A null or empty result is returned as it is; otherwise the list is rebuilt in reverse
		// order without records whose opState is 2.
		if (list == null || list.size() == 0)
			return list;
		List<PageInfoPositionRecord> returnList = new ArrayList<PageInfoPositionRecord>();
		for (int i = list.size() - 1; i >= 0; i--) {
			PageInfoPositionRecord line = list.get(i);
			if (line.getOpState() == 2)
				continue;
			returnList.add(line);
		}
		return returnList;
	}

	public Map<String, String> getRecordIds() throws Exception {
		GenericRawResults<String[]> gr = getDao().queryRaw(
				"select rid from _PageInfoPositionRecord");
		List<String[]> sets = gr.getResults();
		Map<String, String> map = new HashMap<String, String>();
		if (sets == null || sets.size() <= 0)
			return map;
		for (String[] ss : sets)
			map.put(ss[0], null);
		return map;
	}

	public int updateRecord(PageInfoPositionRecord record) throws Exception {
		// Builds the SET clause from the map, so column order follows HashMap iteration; values
		// are added in the same loop, which keeps each ? aligned with its value.
		StringBuilder sqlBuilder = new StringBuilder(
				"update _PageInfoPositionRecord set ");
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("originalText", record.getOriginalText());
		keyValues.put("remarksText", record.getRemarksText());

		// createTime and lastModifyTime are written only when positive, so a zero leaves the
		// stored value alone.
		if (record.getCreateTime() > 0)
			keyValues.put("createTime", record.getCreateTime() + "");
		if (record.getLastModifyTime() > 0)
			keyValues.put("lastModifyTime", record.getLastModifyTime() + "");

		keyValues.put("lastSyncTime", record.getLastSyncTime() + "");
		keyValues.put("startShowableIndex", record.getStartShowableIndex() + "");
		keyValues.put("startIndexOfShowable",
				record.getStartIndexOfShowable() + "");
		keyValues.put("endShowableIndex", record.getEndShowableIndex() + "");
		keyValues.put("endIndexOfShowable", record.getEndIndexOfShowable() + "");

		keyValues.put("pageStartShowableIndex",
				record.getPageStartShowableIndex() + "");
		keyValues.put("pageStartIndexOfShowable",
				record.getPageStartIndexOfShowable() + "");

		Set<String> keys = keyValues.keySet();
		int size = keys.size();
		int i = 0;
		List<String> valueStrings = new ArrayList<String>();
		for (String k : keys) {
			sqlBuilder.append(k).append("=?");
			valueStrings.add(keyValues.get(k));
			// The last pair is followed by a space and the others by a comma, giving for example
			// "a=?,b=? ".
			if (i == (size - 1))
				sqlBuilder.append(" ");
			else
				sqlBuilder.append(",");
			i++;
		}
		// only overwrite rows that are older than the given record
		sqlBuilder.append(" where rid = ? and lastModifyTime < ?");
		// The rid and the record's lastModifyTime fill the two WHERE placeholders after the SET
		// values. Example: with a stored time of 1000 and a record time of 1500 the row is
		// updated; with a stored time of 2000 nothing changes and 0 is returned.
		valueStrings.add(record.getRid());
		valueStrings.add(record.getLastModifyTime() + "");

		return getDao().updateRaw(sqlBuilder.toString(),
				valueStrings.toArray(new String[valueStrings.size()]));
	}

	public boolean deleteById(String id) {
		int res = 0;
		try {
			res = getDao().deleteById(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res > 0 ? true : false;
	}

	public boolean markDeletedByRid(String rid) {
		int res = 0;
		try {
			// Soft delete: opState becomes 2 and lastModifyTime the current time, so the row stays
			// but the listing methods skip it.
			res = getDao().updateRaw(
					"update _PageInfoPositionRecord set opState=?,lastModifyTime=? where rid=?",
					"2", System.currentTimeMillis() + "", rid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res <= 0 ? false : true;
	}

	public boolean markDeletedByBookId(String bookId) {
		int res = 0;
		try {
			// The same soft delete for every record of the book; returns false when no row matched
			// or the update threw.
			res = getDao().updateRaw(
					"update _PageInfoPositionRecord set opState=?,lastModifyTime=? where bookId=?",
					"2", System.currentTimeMillis() + "", bookId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res <= 0 ? false : true;
	}

	public boolean deleteByBookId(String bookId) throws Exception {
		DeleteBuilder<PageInfoPositionRecord, String> db = getDao().deleteBuilder();
		db.setWhere(db.where().eq("bookId", bookId));
		return db.delete()>0;
	}

	public boolean exists(PageInfoPositionRecord record) {
		// A null record or an empty rid gives false without a query.
		if (record == null || StringUtil.isEmpty(record.getRid()))
			return false;
		boolean exists = false;
		try {
			exists = (getDao().queryForId(record.getRid()) != null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	public boolean saveOrUpdate(PageInfoPositionRecord record) {
		if (record == null)
			return false;
		try {
			// Only a null rid gets a new random UUID; an empty one is kept as it is.
			if (record.getRid() == null)
				record.setRid(UUID.randomUUID().toString());
			Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(record);
			if (status == null)
				return false;
			// True only when ORMLite reports a create or an update; exceptions are printed and
			// give false.
			if (status.isCreated() || status.isUpdated())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private Dao<PageInfoPositionRecord, String> getDao() throws Exception {
		if (dao == null) {
			dao = databaseHelper.getDao(PageInfoPositionRecord.class);
		}
		return dao;
	}

	public List<PageInfoPositionRecord> listLocalRecords() throws Exception {
		List<PageInfoPositionRecord> list = getDao().queryForAll();
		List<PageInfoPositionRecord> returnList = new ArrayList<PageInfoPositionRecord>();
		for (PageInfoPositionRecord record : list) {
			if (record.getOpState() == 2)
				continue;
			String bookFrom = record.getBookFrom();
			// A record without a bookFrom takes it from its book; if the book is not found, the
			// record is skipped.
			if (bookFrom == null) {
				Book book = bookDao.getBookById(record.getBookId());
				if (book == null)
					continue;
				bookFrom = resolveBookFrom(book);
			}
			if (bookFrom.equals("1"))
				returnList.add(record);
		}
		return returnList;
	}
	
	private String resolveBookFrom(Book book) {
		int bookFrom = book.getBookFrom();
		// bookFrom 0 and 1 both resolve to "1", and anything else to "0".
		if (bookFrom == 1 || bookFrom == 0)
			return "1";
		return "0";
	}

	public Map<String, TempSampleBook> getSampleBooks() throws Exception {
		// Groups live records with bookFrom 0 by bookId, so count(bookId) gives the number of
		// records per book.
		String sql ="select bookId ,bookTitle,bookAuthor,bookCoverUrl,bookFrom,count(bookId),actionType,opState,lastModifyTime from _PageInfoPositionRecord where opState != 2 and bookFrom = 0 group by bookId";
		GenericRawResults<String[]> gr = getDao().queryRaw(sql);
		List<String[]> sets = gr.getResults();
		Map<String, TempSampleBook> tsbs = new HashMap<String, TempSampleBook>();
		// Returns null, not an empty map, when no rows come back.
		if (sets == null || sets.size() == 0)
			return null;
		for (String[] ss : sets) {
			String opStateStr=ss[7];
			if (opStateStr.equals("2"))
				continue;
			TempSampleBook tsb = new TempSampleBook();
			tsb.setBookId(ss[0]);
			tsb.setBookTitle(ss[1]);
			tsb.setBookAuthor(ss[2]);
			tsb.setBookCoverUrl(ss[3]);
			tsb.setBookFrom(ss[4]);

			// Parsing stops at the first bad field, leaving that field and the later numeric
			// fields at their defaults.
			try {
				tsb.setCount(Integer.parseInt(ss[5]));
				tsb.setActionType(Integer.parseInt(ss[6]));
				tsb.setOpState(Integer.valueOf(opStateStr));
				tsb.setLastModifyTime(Long.parseLong(ss[8]));
			} catch (Exception e) {
			}

			// Entries with an empty title are left out; the map is keyed by bookId.
			if (StringUtil.isEmpty(tsb.getBookTitle()))
				continue;
			tsbs.put(ss[0], tsb);
		}
		return tsbs;
	}

	/**
	 * One entry of getSampleBooks: a book's details plus how many live position records it has.
	 */
	public static class TempSampleBook implements AdapterEntity, Serializable {
		private static final long serialVersionUID = 1L;

		public static long getDefaultVersion() {
			return 1L;
		}

		private String bookId;
		private String bookTitle;
		private String bookAuthor;
		private String bookCoverUrl;
		private String bookFrom;
		private int actionType;
		private int opState;
		private int count;
		private long lastModifyTime;
		/**
		 * Starts enabled; only setEnabled changes it.
		 */
		private boolean enabled=true;

		public String getBookId() {
			return bookId;
		}

		public void setBookId(String bookId) {
			this.bookId = bookId;
		}

		public String getBookTitle() {
			return bookTitle;
		}

		public void setBookTitle(String bookTitle) {
			this.bookTitle = bookTitle;
		}

		public String getBookAuthor() {
			return bookAuthor;
		}

		public void setBookAuthor(String bookAuthor) {
			this.bookAuthor = bookAuthor;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public String getBookCoverUrl() {
			return bookCoverUrl;
		}

		public void setBookCoverUrl(String bookCoverUrl) {
			this.bookCoverUrl = bookCoverUrl;
		}

		public String getBookFrom() {
			return bookFrom;
		}

		public void setBookFrom(String bookFrom) {
			this.bookFrom = bookFrom;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}

		public int getOpState() {
			return opState;
		}

		public void setOpState(int opState) {
			this.opState = opState;
		}

		public long getLastModifyTime() {
			return lastModifyTime;
		}

		public void setLastModifyTime(long lastModifyTime) {
			this.lastModifyTime = lastModifyTime;
		}

		public String getDisplayCoverUrl(){
			// Converts the stored cover url through ImageUrlBuilder for display.
			return ImageUrlBuilder.toDisplayUrl(this.bookCoverUrl);
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}
}

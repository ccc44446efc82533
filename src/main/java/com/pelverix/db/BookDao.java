/*
 * Reads and writes book rows in the _book table through an ORMLite Dao that getDao fetches from
 * the injected DatabaseHelper on first use and caches for every later call. Queries go either
 * through the Dao's builders or through raw SQL, whose String[] rows become lists, maps used as
 * key sets (values left null), or BookStatusInfo records. Group membership lives in the groupId
 * column, and 0 is the group that listBooksByGroup and resetGroupIds move books back to. saveBook
 * and insertBookInGroup blank the description while writing and restore it on the caller's object
 * afterwards.
 */
package com.pelverix.db;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.Book;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class BookDao {

	@Inject
	DatabaseHelper databaseHelper;

	/**
	 * Cached Dao; null until getDao first runs.
	 */
	Dao<Book, String> dao = null;

	/**
	 * list books by group Id
	 */
	public List<Book> listBooksByGroup(int groupId, Map<String, String> groupIds)
			throws Exception {
		Map<String, Object> fv = new HashMap<String, Object>();
		// The group filter is applied only when groupId appears as a key of groupIds; otherwise,
		// or when groupIds is null, every book is queried. Example: groupId 5 with keys {"0","5"}
		// filters on 5, while groupId 7 with the same keys lists all books.
		if (groupIds != null && groupIds.containsKey(groupId + ""))
			fv.put("groupId", groupId);
		List<Book> list = null;
		
		// move books whose group is not in the map back to group 0
		if (groupIds != null && groupIds.size() > 0) {
			try {
				// Builds one placeholder per key: three keys give ",?,?,?", and substring(1) drops
				// the leading comma to give "?,?,?". The size check above keeps an empty map from
				// producing "not in()". Any failure of this update is printed, and the listing
				// still goes on.
				StringBuilder sBuilder = new StringBuilder();
				int size = groupIds.size();
				for (int i = 0; i < size; i++)
					sBuilder.append(",?");
				String sql = "update _book set groupId = '0' where groupId not in("
						+ sBuilder.substring(1) + ")";
				getDao().updateRaw(sql, groupIds.keySet().toArray(new String[size]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (fv.size() > 0) {
			list = getDao().queryForFieldValues(fv);
		} else {
			list = getDao().queryForAll();
		}
		List<Book> returnList = new ArrayList<Book>();
		if (list != null && list.size() > 0) {
			// Walks the result from last to first, so the returned list is in reverse of the Dao's
			// order, and leaves out books whose primaryCategory is "0".
			for (int i = list.size() - 1; i >= 0; i--) {
				Book book = list.get(i);
				String primaryCategory = book.getPrimaryCategory();
				if ("0".equals(primaryCategory))
					continue;
				returnList.add(book);
			}
		}
		return returnList;
	}

	public List<String> listBookIdsInWriteStatus() throws Exception {
		// Collects the first column of each row; the result is an empty list, never null, when
		// nothing matches.
		GenericRawResults<String[]> gr = getDao().queryRaw(
				"select bookID from _book where writestatus=101 or writestatus=102");
		List<String[]> results = gr.getResults();
		List<String> ids = new ArrayList<String>();
		if (results != null && results.size() > 0) {
			for (String[] id : results)
				ids.add(id[0]);
		}
		return ids;
	}

	public Map<String, Integer> countBooksByGroup() throws Exception {
		GenericRawResults<String[]> gr = getDao().queryRaw(
				"select groupId,count(groupId) from _book group by groupId");
		Map<String, Integer> map = new HashMap<String, Integer>();
		List<String[]> results = gr.getResults();
		if (results == null || results.size() <= 0)
			return map;
		for (String[] row : results) {
			// Keys are groupId as text from the raw result; for example, a row {"3","12"} maps "3"
			// to 12.
			map.put(row[0], Integer.parseInt(row[1]));
		}
		return map;
	}

	public int updateBookId(String oldBookId, String newBookId) {
		int ret = 0;
		try {
			// Changes the primary key in place with raw SQL and returns the number of rows
			// changed, or 0 if the update throws.
			ret = getDao().updateRaw("update _book set bookID=? where bookID=?",
					newBookId, oldBookId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public List<Book> listBooksByIds(List<String> ids) throws Exception {
		// A null list gives null, not an empty list.
		if (ids == null)
			return null;
		QueryBuilder<Book, String> qb = getDao().queryBuilder();
		qb.setWhere(qb.where().in("bookID", ids));
		return qb.query();
	}

	public List<Book> listBooksByIdsAndWriteStatus(List<String> ids,
			int[] writeStatus) throws Exception {
		// Boxes the int array so it can go into the IN clause; a row must match both IN
		// conditions.
		List<Integer> ws = new ArrayList<Integer>();
		for (int w : writeStatus)
			ws.add(w);
		QueryBuilder<Book, String> qb = getDao().queryBuilder();
		qb.setWhere(qb.where().in("bookID", ids).and()
				.in("writestatus", ws));
		return qb.query();
	}

	public Book getBookById(String id) throws Exception {
		Book book = null;
		try {
			book = getDao().queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return book;
	}

	/**
	 * Static, so every BookDao instance shares one lock for saveBook.
	 */
	private static final Object bookLock = new Object();

	/**
	 * save book to db
	 */
	public boolean saveBook(Book book) throws Exception {
		synchronized (bookLock) {
			if (book == null)
				return false;
			if (book.getBookID() == null
					|| book.getBookID().trim().length() == 0)
				return false;
			// The description is blanked for the write and put back afterwards, so the stored row
			// holds an empty description while the in-memory book keeps its text.
			String desc = book.getBookDesc();
			book.setBookDesc("");
			try {
				// Stamps the download time only when it is unset (zero or negative), so a resave
				// keeps the first time.
				if (book.getDownloadTime() <= 0)
					book.setDownloadTime(System.currentTimeMillis());
				getDao().createOrUpdate(book);
			} catch (Exception e) {
				e.printStackTrace();
			}
			book.setBookDesc(desc);
			// A failed createOrUpdate is only printed. The result comes from reading the id back,
			// so true means a row with this id exists.
			return getDao().queryForId(book.getBookID()) != null;
		}
	}

	/**
	 * insert book to group
	 */
	public boolean insertBookInGroup(Book bk, int groupdId) throws Exception {
		// Unlike saveBook, bad input and failures here throw RuntimeException instead of returning
		// false.
		if (bk == null)
			throw new RuntimeException("book is null");
		if (bk.getBookID() == null || bk.getBookID().trim().length() == 0)
			throw new RuntimeException("book.id is null");
		String desc = bk.getBookDesc();
		bk.setBookDesc("");
		getDao().createOrUpdate(bk);
		// The group is set by a separate update after the save, so the row is reread below to
		// check that the groupId took effect.
		updateGroupIdByIds(Arrays.asList(bk.getBookID()), groupdId);
		bk.setBookDesc(desc);
		// bk now points at the reread row; the caller's object already had its description
		// restored above.
		bk = getDao().queryForId(bk.getBookID());
		if (bk == null)
			throw new RuntimeException("book insert failed");
		if (bk.getGroupId() != groupdId) {
			throw new RuntimeException("bk.getGroupId() != groupdId");
		}
		return true;
	}

	public long countBooks() {
		long count = 0;
		try {
			count = getDao().countOf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public Map<String, String> getLocalBookKeys() throws Exception {
		String sql = "select bookID from _book where primaryCategory = '1'";
		GenericRawResults<String[]> gr = getDao().queryRaw(sql);
		List<String[]> results = gr.getResults();
		Map<String, String> map = new HashMap<String, String>();
		if (results != null && results.size() > 0) {
			for (String[] row : results) {
				// Ids are lower-cased and stored as keys with null values, so a lookup must use a
				// lower-cased id.
				map.put(StringUtil.toLowerCase(row[0]), null);
			}
		}
		return map;
	}

	public int deleteBooksByIds(List<String> ids) throws Exception {
		// Null or empty input returns 0 without touching the database.
		if (ids == null || ids.size() == 0)
			return 0;
		return getDao().deleteIds(ids);
	}

	public boolean deleteBookById(String id) throws Exception {
		int res = getDao().deleteById(id);
		return res > 0 ? true : false;
	}

	public boolean deleteBooksBySize(long bookSize) throws Exception {
		DeleteBuilder<Book, String> db = getDao().deleteBuilder();
		// Deletes only rows of the given size whose bookFrom is 2, 3 or 10003, and reports whether
		// any row was removed.
		db.setWhere(db
				.where()
				.eq("bookSize", bookSize)
				.and()
				.in("bookFrom", Integer.valueOf(2), Integer.valueOf(3),
						Integer.valueOf(10003)));
		return db.delete() > 0;
	}

	public String getBookKey2(String bookId) {
		try {
			GenericRawResults<String[]> gr = getDao().queryRaw(
					"select bookKey2 from _book where bookID=?", bookId);
			List<String[]> results = gr.getResults();
			if (results != null && results.size() > 0) {
				// Returns the first column of the first row, or null when there is no row or the
				// query throws.
				for (String[] row : results) {
					return row[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int updateGroupIdByIds(List<String> ids, int groupId)
			throws Exception {

		if (ids == null || ids.size() == 0)
			return 0;
		UpdateBuilder<Book, String> ub = getDao().updateBuilder();

		// Sets groupId for all listed ids in a single UPDATE and returns the row count; null or
		// empty input returns 0 first.
		Where<Book, String> where = ub.where().in("bookID", ids);
		ub.updateColumnValue("groupId", groupId);
		ub.setWhere(where);
		return ub.update();
	}

	public void resetGroupIds(List<Integer> groupIds) throws Exception {
		if (groupIds == null || groupIds.size() == 0)
			return;
		UpdateBuilder<Book, String> ub = getDao().updateBuilder();

		// Moves every book in any of the given groups back to group 0.
		Where<Book, String> where = ub.where().in("groupId", groupIds);
		ub.updateColumnValue("groupId", 0);
		ub.setWhere(where);
		ub.update();
	}

	public List<Book> listBooksByGroupIds(List<Integer> groupIds)
			throws Exception {
		// Null or empty input returns null.
		if (groupIds == null || groupIds.size() == 0)
			return null;
		QueryBuilder<Book, String> qb = getDao().queryBuilder();
		qb.setWhere(qb.where().in("groupId", groupIds));
		return qb.query();
	}

	public Map<String, String> getBookUrlKeys() throws Exception {
		GenericRawResults<String[]> gr = getDao().queryRaw(
				"select bookID,bookURL,ebookCoverURL from _book");
		List<String[]> values = gr.getResults();
		Map<String, String> bookUrlKeys = new HashMap<String, String>();
		if (values == null || values.size() <= 0)
			return bookUrlKeys;
		// Each row adds up to three keys: the book id, and the file names without suffix of
		// bookURL and ebookCoverURL. Blank names are skipped, and duplicates collapse in the map.
		for (String[] v : values) {
			bookUrlKeys.put(v[0], null);
			String name = IOUtil.getFileNameNoSuffix(v[1]);
			if (name != null && name.trim().length() > 0) {
				bookUrlKeys.put(name, null);
			}
			name = IOUtil.getFileNameNoSuffix(v[2]);
			if (name != null && name.trim().length() > 0) {
				bookUrlKeys.put(name, null);
			}
		}
		return bookUrlKeys;
	}

	public Map<String, BookStatusInfo> getBookStatusMap() throws Exception {
		Map<String, BookStatusInfo> bookKeys = new HashMap<String, BookStatusInfo>();
		GenericRawResults<String[]> gr = getDao().queryRaw(
				"select bookURL,bookFrom,bookID,writestatus from _book");

		List<String[]> values = gr.getResults();
		if (values == null || values.size() == 0)
			return bookKeys;
		for (String[] arr : values) {
			BookStatusInfo item = new BookStatusInfo();
			// A blank writestatus counts as 0; a value that fails to parse is printed and also
			// leaves 0.
			String ws = arr[3];
			int writeStatus = 0;
			if (ws == null || ws.trim().length() == 0)
				writeStatus = 0;
			else {
				try {
					writeStatus = Integer.parseInt(ws);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			item.setWriteStatus(writeStatus);
			item.setBookId(arr[2]);
			try {
				// A bookFrom that fails to parse is ignored silently, leaving 0.
				item.setBookFrom(Integer.valueOf(arr[1]));
			} catch (Exception e) {
			}
			String url = arr[0];
			// without a url the book id serves as the key
			if (url == null || url.trim().length() == 0)
				url = item.getBookId();
			item.setUrl(url);
			// The map key is the url's file name without suffix. Rows whose name comes out blank
			// are dropped, and a later row with the same name replaces an earlier one.
			String name = IOUtil.getFileNameNoSuffix(url);
			if (name == null || name.trim().length() == 0)
				continue;
			item.setFileName(name);
			bookKeys.put(name, item);
		}
		return bookKeys;
	}

	public List<Book> listBooksWithKeys() throws Exception {
		List<Book> list = new ArrayList<Book>();
		GenericRawResults<String[]> gr = getDao()
				.queryRaw(
						"select bookID,bookKey2,bookURL from _book where bookFrom=0 or bookFrom=1");
		List<String[]> values = gr.getResults();
		if (values != null && values.size() > 0) {
			for (String[] s : values) {
				// Only the three selected fields are filled; all other Book fields keep their
				// defaults.
				Book book = new Book();
				book.setBookID(s[0]);
				book.setBookKey2(s[1]);
				book.setBookURL(s[2]);
				list.add(book);
			}
		}
		return list;
	}
	
	public List<Map<String, String>> listLocalBookInfos() throws Exception {
		List<Map<String, String>> infos = new ArrayList<Map<String, String>>();
		GenericRawResults<String[]> gr = getDao().queryRaw(
				"select bookTitle,bookSize from _book where bookFrom=4");
		List<String[]> sets = gr.getResults();
		if (sets == null || sets.size() <= 0)
			return infos;
		for (String[] ss : sets) {
			Map<String, String> bi = new HashMap<String, String>();
			bi.put("name", ss[0]);
			String size = "未知";
			try {
				// bookSize is divided by 1024 for KB, and again for MB above 1024 KB. Example:
				// 2048 gives 2, labelled KB; 3145728 gives 3072, which is above 1024, so 3 is
				// labelled MB. If the value does not parse, the default label stays.
				float nsize = Float.valueOf(ss[1]) / 1024;
				size = NumberUtil.formatNumber(nsize, 1) + " KB";
				if (nsize > 1024) {
					size = NumberUtil.formatNumber(nsize / 1024, 1) + "MB";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			bi.put("size", size);
			infos.add(bi);
		}
		return infos;
	}

	public Book getBookByTitle(String name) throws Exception {
		Map<String, Object> fv = new HashMap<String, Object>();
		fv.put("bookTitle", name);
		// bookFrom is matched as the string "4". Only the first match is returned, or null when
		// there is none.
		fv.put("bookFrom", "4");
		List<Book> list = getDao().queryForFieldValues(fv);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Per-book status built by getBookStatusMap, which keys each entry by its fileName.
	 */
	public static class BookStatusInfo {
		private String fileName;
		private String bookId;
		private String url;
		private int bookFrom;
		private int writeStatus;

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public void setBookFrom(int bookFrom) {
			this.bookFrom = bookFrom;
		}

		public String getBookId() {
			return bookId;
		}

		public void setBookId(String bookId) {
			this.bookId = bookId;
		}

		public void setWriteStatus(int writeStatus) {
			this.writeStatus = writeStatus;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getBookFrom() {
			return bookFrom;
		}

		public int getWriteStatus() {
			return writeStatus;
		}

		/**
		 * True for bookFrom 2, 3, 4 or 10003; deleteBooksBySize uses the same values except 4.
		 */
		public boolean isSpecialSource() {
			if (bookFrom == 4 || bookFrom == 2
					|| bookFrom == 3
					|| bookFrom == 10003)
				return true;
			return false;
		}
	}

	public Dao<Book, String> getDao() throws Exception {
		// Fetched once from the DatabaseHelper and reused for the life of this DAO.
		if (dao == null) {
			dao = databaseHelper.getDao(Book.class);
		}
		return dao;
	}

	public Map<String, String> getBookIdMap() throws Exception {
		GenericRawResults<String[]> gr = getDao().queryRaw(
				"select bookID from _book");
		List<String[]> list = gr.getResults();
		Map<String, String> map = new HashMap<String, String>();
		if (list == null || list.size() <= 0)
			return map;
		for (String[] temp : list) {
			// Ids become keys with null values, so the map works as a set of existing book ids.
			map.put(temp[0], null);
		}
		return map;
	}
	
	public List<Book> listBooksOfTypes() throws Exception {
		QueryBuilder<Book, String> builder=getDao().queryBuilder();
		// Books whose bookFrom is 2 or 4.
		builder.setWhere(builder.where().eq("bookFrom",2).or().eq("bookFrom",4));
		return builder.query();
	}
}

/*
 * Keeps the app's SQLite database through OrmLite. On first open it creates every entity table,
 * then reloads book groups, bookmarks and read records from JSON backup files. On an older schema
 * it steps the tables forward in onUpgrade. One static helper is kept: the constructor and
 * getOrCreateInstance both set it, so getInstance returns null until one of them has run. The DAO
 * classes in this package hold an injected helper and fetch their OrmLite DAOs from it.
 * restoreDatabaseFromBackup copies the database file on disk directly rather than going through a
 * connection.
 */
package com.pelverix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.model.BookExtraInfo;
import com.pelverix.model.BookExtraInfoBuyRecord;
import com.pelverix.model.BookGroup;
import com.pelverix.model.Bookmark;
import com.pelverix.model.BuyRecord;
import com.pelverix.model.FontTheme;
import com.pelverix.model.OtherConfig;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.RechargeRecord;
import com.pelverix.model.UpdateExtraInfo;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

import org.zeroturnaround.zip.commons.FileUtils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Log tag, used only when a table fails to be created.
	 */
	private static final String TAG = "DBHelper";

	/**
	 * File name inside the app's database directory; getDatabaseName returns it whatever context
	 * is passed.
	 */
	public static final String DB_NAME = "ireader.db";

	/**
	 * Holds the most recently constructed helper; each constructor call overwrites it.
	 */
	private static DatabaseHelper instance = null;

	/**
	 * The Android open helper compares DB_VERSION with the version stored in the file on first
	 * open and calls onCreate or onUpgrade. Assigning instance here means a helper built directly,
	 * not through getOrCreateInstance, is also what getInstance returns.
	 */
	public DatabaseHelper(Context context) {
		super(context, getDatabaseName(context), null, DB_VERSION);
		instance = this;
	}

	public static DatabaseHelper getInstance() {
		return instance;
	}

	/**
	 * Once an instance exists, the passed context is ignored and the existing helper is returned.
	 */
	public static DatabaseHelper getOrCreateInstance(Context context) {
		if (instance != null)
			return instance;
		instance = new DatabaseHelper(context);
		return instance;
	}

	// 用备份文件覆盖本地数据库（强制或本地数据库不存在时）
	public static boolean restoreDatabaseFromBackup(Context context, boolean isForce) {
		// Runs under the application-wide lock, so it cannot interleave with other code
		// synchronized on SupperApplication.LOCK. It returns true only when the copy happened. A
		// missing backup, a backup of 10 bytes or less, or an existing local file without isForce
		// all return false, and so does any exception from the copy.
		synchronized (SupperApplication.LOCK) {
			try {
				String dbfilename = getDatabaseName(context);
				String filelocalname = context.getDatabasePath(dbfilename).getAbsolutePath();
				File localDatabaseFile = new File(filelocalname);
				File dbBakFile = new File(PathUtil.DB_BACKUP_PATH);
				if (dbBakFile.exists()) {
					// The size floor keeps an empty or nearly empty backup from replacing the
					// local database.
					if (dbBakFile.length() > 10) {
						if (isForce || !localDatabaseFile.exists()) {
							FileUtils.copyFile(dbBakFile, localDatabaseFile);
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private static String getDatabaseName(Context context) {
		return DB_NAME;
	}

	// 数据库的版本号
	private static final int DB_VERSION = 53902;

	/**
	 * IF NOT EXISTS makes this a no-op for a table that is already there, so onCreate and
	 * onUpgrade can both call it.
	 */
	public <T> void createTable(Class<T> c) throws SQLException {
		TableUtils.createTableIfNotExists(getConnectionSource(), c);
	}

	/**
	 * The true flag makes OrmLite ignore errors, so dropping a table that does not exist does not
	 * throw.
	 */
	public <T> void dropTable(Class<T> c) throws SQLException {
		TableUtils.dropTable(getConnectionSource(), c, true);
	}

	/**
	 * Deletes every row but keeps the table and its columns.
	 */
	public <T> void clearTable(Class<T> c) throws SQLException {
		TableUtils.clearTable(getConnectionSource(), c);
	}

	/**
	 * The Integer id type comes only from this signature; use it for entities whose id column is
	 * an integer.
	 */
	public <T> Dao<T, Integer> getIntegerIdDao(Class<T> c) throws SQLException {
		return super.getDao(c);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// There are 17 entity tables. Each is created in its own try, so a class that fails is
		// logged and the rest still get tables.
		Class<?> cs[] = {User.class, ReadRecord.class, Book.class, ReaderStyle.class, BookGroup.class, FontTheme.class,
				Bookmark.class, OtherConfig.class, UpdateProgressParam.class, ProgressSyncDate.class,
				PageInfoPositionRecord.class, RechargeRecord.class, BuyRecord.class,BookExtraInfo.class, BookExtraInfoBuyRecord.class,
				StatRecord.class,UpdateExtraInfo.class
				};
		for (Class<?> c : cs) {
			try {
				createTable(c);
			} catch (Exception e) {
				LogUtil.e(TAG, "create table[" + c.getSimpleName() + "] Exception:", e);
			}
		}

		// The three restores below run only after all tables exist, because they insert rows. Each
		// backup has its own try, so a broken file for one table does not stop the others.
		String backupFilePath="";

		backupFilePath=PathUtil.getBookGroupBackupPath();
		if(IOUtil.fileExist(backupFilePath))
		{
			try {
				String fileText=readFileText(backupFilePath);
				// The anonymous TypeToken subclass keeps the generic element type at runtime, so
				// Gson builds BookGroup objects rather than maps.
				Type bookGroupListType = new TypeToken<List<BookGroup>>()
				{}.getType();
				// If readFileText returned null, Gson returns null for it, and the check below
				// skips the insert.
				List<BookGroup> bookGroupList = GsonUtil.getGson().fromJson(fileText,bookGroupListType);
				if(bookGroupList!=null&& bookGroupList.size()>0) {
					Dao dao = getDao(BookGroup.class);
					for (BookGroup bookGroup : bookGroupList) {
						// create inserts each object as a new row. If one insert throws, the catch
						// skips the remaining items of this list.
						dao.create(bookGroup);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		backupFilePath=PathUtil.getBookmarkBackupPath();
		if(IOUtil.fileExist(backupFilePath))
		{
			try {
				String fileText=readFileText(backupFilePath);
				Type bookMarkListType = new TypeToken<List<Bookmark>>()
				{}.getType();
				List<Bookmark> bookMarkList = GsonUtil.getGson().fromJson(fileText,bookMarkListType);
				if(bookMarkList!=null&& bookMarkList.size()>0) {
					Dao dao = getDao(Bookmark.class);
					for (Bookmark bookMark : bookMarkList) {
						dao.create(bookMark);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// This file is the JSON that ReadRecordDao.backupReadRecords writes from the read-record
		// table.
		backupFilePath=PathUtil.getReadRecordBackupPath();
		if(IOUtil.fileExist(backupFilePath))
		{
			try {
				String fileText=readFileText(backupFilePath);
				Type readRecordListType = new TypeToken<List<ReadRecord>>()
				{}.getType();
				List<ReadRecord> readRecordList = GsonUtil.getGson().fromJson(fileText,readRecordListType);
				if(readRecordList!=null&& readRecordList.size()>0) {
					Dao dao = getDao(ReadRecord.class);
					for (ReadRecord readRecord : readRecordList) {
						dao.create(readRecord);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null instead of throwing when the file cannot be read, and the callers treat that as
	 * nothing to restore.
	 */
	private String readFileText(String filePath)
	{
		String fileText=null;
		try {
			fileText=IOUtil.getFileForText(filePath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return  fileText;
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Every upgrade, whatever the old version, empties the rows of _font_theme and
		// _book_chapter before the versioned steps.
		try {
			database.delete("_font_theme", null, null);
			database.delete("_book_chapter", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The steps are separate if blocks tested with "<", so they add up. A database at 51001
		// skips every block up to 51001 and runs 51002, 51101 and each later one, ending with
		// 53902, which equals DB_VERSION. This first step drops OtherConfig, so its rows are lost
		// and the table is recreated from the current class.
		if (oldVersion < 423) {
			try {
				TableUtils.dropTable(connectionSource, OtherConfig.class, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				createTable(OtherConfig.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (oldVersion < 430) {
			// Each ALTER has its own try, so one that fails, for example because the column
			// already exists, does not stop the rest. SQLite fills the new column with null for
			// existing rows.
			try {
				String sql = "alter table _bookmark add column showableIndex integer";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String sql = "alter table _bookmark add column indexOfShowable integer";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String sql = "alter table _book_read_record add column showableIndex integer";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String sql = "alter table _book_read_record add column indexOfShowable integer";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String sql = "alter table _book add column tmpImportFilePath string";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String sql = "alter table _user add column AndroidGoldNum float";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String sql = "alter table _user add column extra1 string";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String sql = "alter table _user add column extra2 string";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// IF NOT EXISTS leaves these tables alone when they were already created.
			try {
				TableUtils.createTableIfNotExists(connectionSource, PageInfoPositionRecord.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				TableUtils.createTableIfNotExists(connectionSource, RechargeRecord.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		if (oldVersion<43001){
			//添加字段
			try {
				String sql = "alter table _book add column writestatus integer";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String sql = "alter table _book add column purchaseFlag integer";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String sql = "alter table _book add column bookWords integer";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String sql = "alter table _book add column last_update_chapter_order integer";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//添加BookKey2字段
		if(oldVersion<43501)
		{
			try
			{
				String sql = "alter table _book add column bookKey2 string";
				database.execSQL(sql);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// 添加旧书名字段
			try
			{
				String sql = "alter table _book add column oldBookFileName string";
				database.execSQL(sql);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		//新增充值记录支付渠道字段
		if(oldVersion < 43701) {
			try {
				String sql = "alter table _recharge_record add column payChannel integer";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//消费记录
		if(oldVersion < 43702) {
			try {
				TableUtils.createTableIfNotExists(connectionSource, BuyRecord.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (oldVersion < 43801) {
			try {
				String sql = "alter table _user add column tel string";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (oldVersion < 44201) {
			try {
				String sql = "alter table _user add column lastLoginDeviceID string";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (oldVersion < 44601) {
			try {
				String sql = "alter table _bookmark add column descStr string";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (oldVersion < 44602) {
			// Unlike the blocks above, these four ALTERs share one try. If one fails, the ones
			// after it in this block do not run.
			try {
				String sql;
				sql = "alter table _book add column bookTag integer";
				database.execSQL(sql);
				sql = "alter table _book add column bookPartner string";
				database.execSQL(sql);
				sql = "alter table _book add column endDate string";
				database.execSQL(sql);
				sql = "alter table _book add column BookOriginalScore integer";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (oldVersion < 45101) {
			try {
				String sql = "alter table _user add column IsLogin string";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (oldVersion < 46101) {
			try {
				String sql = "alter table _book add column bk3 string";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (oldVersion < 46301) {
			try {
				String sql = "alter table _book add column last_update_time_online string";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (oldVersion < 46501) {
			try {
				String sql = "alter table _user add column gender string";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String sql = "alter table _user add column userIntro string";
				database.execSQL(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(oldVersion<46601){
			try {
				String sql="alter table _PageInfoPositionRecord add column bookTitle string";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				String sql="alter table _PageInfoPositionRecord add column bookAuthor string";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				String sql="alter table _PageInfoPositionRecord add column bookCoverUrl string";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				String sql="alter table _PageInfoPositionRecord add column bookFrom string";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				String sql="alter table _PageInfoPositionRecord add column extraInfo string";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				String sql="alter table _PageInfoPositionRecord add column opState integer";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				String sql="alter table _PageInfoPositionRecord add column lastModifyTime integer";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}

			try {
				String sql="alter table _bookmark add column opState integer";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				String sql="alter table _bookmark add column lastModifyTime integer";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}

		}

		if(oldVersion<50101){
			try {
				String sql="alter table _book add column bookIdBak string";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if (oldVersion < 51001) {
			// Same per-class create-and-log loop as onCreate, for the two extra-info tables.
			Class<?> cs[] = { BookExtraInfo.class,BookExtraInfoBuyRecord.class};
			for (Class<?> c : cs) {
				try {
					createTable(c);
				} catch (Exception e) {
					LogUtil.e(TAG, "create table[" + c.getSimpleName() + "] Exception:", e);
				}
			}
		}

		if (oldVersion < 51002) {
			try {
				String sql="alter table _PageInfoPositionRecord add column lastSyncTime integer";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if (oldVersion < 51101) {
			try {
				String sql="alter table _book add column bookIntre string";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if (oldVersion < 51601) {
			// These three ALTERs share one try, like the 44602 block, so a failure skips the ones
			// that follow.
			try {
				String sql="alter table _book add column tags string";
				database.execSQL(sql);

				sql="alter table _book add column bookCommentsNum integer";
				database.execSQL(sql);

				sql="alter table _book add column categoryName string";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion<52201)
		{
			try {
				String sql="alter table _book_group add column tagId string";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion<53401)
		{
			try {
				String sql="alter table _book add column nbk string";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion<53701)
		{
			try {
				// The four price-related ALTERs share one try; the first failure ends the block.
				String sql="alter table _book add column discount integer";
				database.execSQL(sql);

				sql="alter table _book add column preferentialChapterPrice integer";
				database.execSQL(sql);

				sql="alter table _book add column freeChaperNum integer";
				database.execSQL(sql);

				sql="alter table _book add column preferentialBookGoldNum integer";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion<53801)
		{
			try
			{
				TableUtils.createTableIfNotExists(connectionSource, StatRecord.class);
			} catch (SQLException e)
			{
				e.printStackTrace();
			}
		}

		if(oldVersion<53802)
		{
			try {
				// Both columns are added in one try, so if upload_count fails, upload_time is not
				// added.
				String sql="alter table tj_stat_record add column upload_count integer";
				database.execSQL(sql);
				sql="alter table tj_stat_record add column upload_time integer";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion<53803)
		{
			try {
				String sql="alter table tj_stat_record add column parentPageParams string";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion<53806)
		{
			try {
				String sql="alter table _book add column requestId string";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion<53807)
		{
			try {
				String sql="alter table tj_stat_record add column create_time integer";
				database.execSQL(sql);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		if (oldVersion < 53901)
		{
			try {
				TableUtils.createTableIfNotExists(connectionSource, UpdateExtraInfo.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if(oldVersion<53902)
		{
			// Adds the millisecond column, then fills it from the existing date strings. Both
			// share the outer try, so if the ALTER fails the backfill is skipped too.
			try {
				String sql="alter table _book_read_record add column lastReadDate_millis integer";
				database.execSQL(sql);
				// 更新旧数据
				Dao dao = getDao(ReadRecord.class);
				// The query runs after the ALTER, so the new column is present when rows are read
				// and rewritten.
				List<ReadRecord> list = dao.queryForAll();
				if (list!=null&&list.size()>0){
					for (ReadRecord record:list){
						String lastReadDateStr = record.getLastReadDate();
						// Records with an empty date string are left without a millisecond value.
						if (!StringUtil.isEmpty(lastReadDateStr)){
							// A per-record try means a date that does not match the pattern skips
							// only that record.
							try {
								long millis = DateUtil.getMillonsByDateStr(lastReadDateStr, "yyyy-MM-dd HH:mm:ss");
								record.setLastReadDateMillis(millis);
								// createOrUpdate matches the record's id and rewrites the existing
								// row rather than adding one.
								dao.createOrUpdate(record);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}

}

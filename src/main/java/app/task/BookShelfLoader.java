/*
 * Loads the books of one group as a context task, and when that group's id is 0 also loads all
 * groups with their book counts. Each run stores the total book count and copies every read record
 * into the shared ReadRecordCache map. Callers read the groups and total through getters once the
 * task has run. Static helpers keep a capped list of banner strings as JSON in a data-directory
 * file, reading it back as a list and appending to it on a background thread.
 */
package app.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.ContextTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupManager;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.task.ReadRecordCache;
import com.pelverix.util.PathUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 书架任务
 */
public class BookShelfLoader extends ContextTask {

	@Inject
	BookDao bookDao;

	@Inject
	BookGroupManager groupDao;

	@Inject
	ReadRecordDao readRecordDao;

	/**
	 * Stays null unless a run was made for group id 0; it is filled during runTask and read
	 * through getGroups.
	 */
	List<BookGroup> groups = null;

	long bookTotal = 0;

	private BookGroup group;

	public BookShelfLoader(Context context, BookGroup group) {
		super(context);
		this.group = group;
	}

	@Override
	protected Object runTask() throws Exception {
		return loadBooks();
	}

	/**
	 * Any exception from loading is printed and swallowed, so the result is null rather than a
	 * thrown error, despite the throws clause.
	 */
	protected List<Book> loadBooks() throws Exception{
		List<Book> data=null;
		try {
			data =loadBookShelf();
		}catch (Exception e){
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Each call starts a new thread and returns before the write happens. The load, trim, append
	 * and write steps run under the class lock.
	 */
	public static void saveAdvBanner(final String banner){
		new Thread(){
			@Override
			public void run() {
				String bannerPath = PathUtil.getDataDir() +"adv_banner.dat";

				// One save at a time, so a save never rereads the file before another has written it.
				synchronized (BookShelfLoader.class) {
					List<String> banners=loadAdvBanners();
					// Drops the oldest entry only when more than 10 are stored. With 11 stored,
					// one is removed and one added, so the list stays at 11. With 10 stored,
					// nothing is removed and it grows to 11.
					if (banners.size() > 10 ) {
						banners.remove(0);
					}

					banners.add(banner);

					String json = GsonUtil.getGson().toJson(banners);

					try {
						FileUtil.saveTextToFilePath(bannerPath, json);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Never returns null: a read failure, an empty file or JSON that does not parse all yield a
	 * new empty list.
	 */
	public static List<String> loadAdvBanners(){
		String bannerPath = PathUtil.getDataDir() +"adv_banner.dat";
		String json=null;
		try{
			json= FileUtil.getTextByFilePath(bannerPath);
		}catch (Exception e){
			e.printStackTrace();
		}
		List<String> banners = null;
		if (StringUtil.isNotEmpty(json)) {
			try{
				Type type = new TypeToken<List<String>>(){}.getType();
				banners = GsonUtil.getGson().fromJson(json,type);
			}catch (JsonSyntaxException e){
				e.printStackTrace();
			}
		}

		if (banners == null) {
			banners = new ArrayList<String>();
		}

		return banners;
	}

	public List<BookGroup> getGroups() {
		return groups;
	}

	public long getBookTotal() {
		return bookTotal;
	}

	public BookGroup getGroup() {
		return group;
	}

	/**
	 * Declared final, so subclasses cannot enable caching again.
	 */
	@Override
	protected final boolean isCacheEnabled() {
		return false;
	}

	private List<Book> loadBookShelf() throws Exception{
		if(group.getGroupId() == 0){
			groups = groupDao.getAll();
			if(groups !=null && groups.size()>0){
				Map<String, Integer> groupCount = bookDao.countBooksByGroup();
				if(groupCount !=null && groupCount.size()>0){
					for(BookGroup bookGroup : groups){
						// The count map is keyed by group id as a string, so the id is converted
						// before lookup. Groups absent from the map keep their existing count.
						String gid = bookGroup.getGroupId()+"";
						if(groupCount.containsKey(gid)){
							bookGroup.setBookCount(groupCount.get(gid));
						}
					}
				}
			}
		}

		bookTotal = bookDao.countBooks();
		// Books are filtered by this loader's group id, together with the full id list from the
		// group manager.
		List<Book> books = bookDao.listBooksByGroup(group.getGroupId(), groupDao.getGroupIds());
		List<ReadRecord> lst = readRecordDao.listAllReadRecords();
		if(lst != null && lst.size() >0){
			// Records go into a static map by key. A later record with the same key replaces an
			// earlier one, and nothing is removed here.
			for(ReadRecord record : lst){
				ReadRecordCache.getRecordMap().put(record.getKey(), record);
			}
		}
		return books;
	}

}

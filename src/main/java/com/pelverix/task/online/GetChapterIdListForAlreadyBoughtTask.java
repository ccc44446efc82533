/*
 * Builds the set of bought chapter ids for one book, as a map whose values are all null. It starts
 * from the locally cached ids. In automatic mode it reads the "buyed_cfg" online parameter, with
 * defaults of need_request 1 and cache_time 4 hours, to choose between the cached file and the
 * server by file age. A non-empty server list replaces the result and overwrites the cached file.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.http.BookService;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取已购买的章节id
 */
public class GetChapterIdListForAlreadyBoughtTask extends BaseRoboAsyncTask {

	@Inject
	BookService bookService;

	/**
	 * Default mode before the constructor assigns the caller's value.
	 */
	Request_Type_For_Buyed_List requestType = Request_Type_For_Buyed_List.load_by_server;// 不取缓存

	String bookId;

	public GetChapterIdListForAlreadyBoughtTask(Context context, String bookId, Request_Type_For_Buyed_List requestType) {
		super(context);
		this.bookId = bookId;
		this.requestType = requestType;
	}

	protected HashMap<String, String> loadBoughtChapterIds() throws Exception {

		User user = ShareRefrenceUtil.getUser();
		String userId = user != null ? user.getUserID() : "";

		List<String> localList = DownloadOnLineFreeBookTask.loadBuyedChapterIds(bookId);
		if (localList == null) {
			localList = new ArrayList<String>();
		}
		HashMap<String, String> result = new HashMap<String, String>();
		if (localList.size() > 0) {
			for (String cid : localList) {
				result.put(cid, null);
			}
		}

		if (requestType == Request_Type_For_Buyed_List.load_by_auto) {
			String configTemp = "";
			try {
				configTemp = MobclickAgent.getConfigParams(getContext(), "buyed_cfg");
			} catch (Exception e) {
			}
			Map<String, Long> cfg = null;
			if (StringUtil.isNotEmpty(configTemp)) {
				try {
					cfg = GsonUtil.getGson().fromJson(configTemp, new TypeToken<Map<String, Long>>() {
					}.getType());
				} catch (Exception e) {
				}
			}
			if (cfg == null || cfg.size() == 0) {
				cfg = new HashMap<String, Long>();
				cfg.put("need_request", 1L);
				cfg.put("cache_time", 4 * 60 * 60 * 1000L);
			}
			// Any need_request value other than 1 returns the local ids without contacting the
			// server.
			if (cfg.get("need_request") != 1L) {
				return result;
			}
			String bookChaptersFilePath = PathUtil.getBoughtChapterIdsFilePath(bookId);
			File tempFile = new File(bookChaptersFilePath);
			long cache_time = cfg.get("cache_time");
			// Age of the cached file. For example, with a 4-hour cache_time, a file written 3
			// hours ago is used as is, while a missing file reports lastModified 0, so its age
			// exceeds any cache time.
			long modify_time_jg = System.currentTimeMillis() - tempFile.lastModified();
			if (modify_time_jg <= cache_time) {
				requestType = Request_Type_For_Buyed_List.load_by_file;
			} else
				requestType = Request_Type_For_Buyed_List.load_by_server;
		}

		if (requestType != Request_Type_For_Buyed_List.load_by_file) {
			List<String> buyedIdListTemp = bookService.getBoughtChapterIds(bookId, userId,
					localList.size());
			// An empty or null server answer keeps the local ids and leaves the file untouched.
			if (buyedIdListTemp != null && buyedIdListTemp.size() > 0) {
				result.clear();
				for (String cid : buyedIdListTemp) {
					result.put(cid, null);
				}
				DownloadOnLineFreeBookTask.saveBuyedChapterIds(buyedIdListTemp, bookId);
			}
		}

		return result;
	}

	@Override
	protected boolean allowRetry() {

		return true;
	}

	@Override
	protected Object call() throws Exception {

		return loadBoughtChapterIds();
	}

}

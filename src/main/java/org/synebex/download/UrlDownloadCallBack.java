/*
 * Receives the URL for an app looked up by ID, creates a file named after the app's MD5 in the
 * shared cache directory, and starts the download with that MD5. Passing the MD5 lets the finished
 * file be stored in the cache. Failures are passed on as -2 without logging.
 */
package org.synebex.download;

import android.content.Context;

import com.zenlavia.CloudService.Download.AppDownloadCallBack;
import com.zenlavia.CloudService.Download.AppURLCallBack;
import com.zenlavia.CloudService.Model.AppModel;

import java.io.File;
import java.io.IOException;

class UrlDownloadCallBack implements AppURLCallBack {

	final AppDownloaderImpl downloader;
	final Context context;
	final AppModel model;
	final AppDownloadCallBack callBack;

	UrlDownloadCallBack(AppDownloaderImpl downloader, Context context, AppModel model, AppDownloadCallBack callBack) {
		this.downloader = downloader;
		this.context = context;
		this.model = model;
		this.callBack = callBack;
	}

	@Override
	public void onFailure(int statusCode, String content) {
		callBack.onFailure(-2, content);
	}

	@Override
	public void onSuccess(int statusCode, String url) {

		FileCache cached = downloader.getCache(context);
		File saveFile = new File(cached.getDirectory(), model.getMd5());
		// An existing file of the same name is kept and reused as the target, and a failed create
		// is only logged.
		if (!saveFile.exists()) {
			try {
				saveFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The MD5 lets FileDownloadHandler cache the file under the same key that download()
		// checks first.
		downloader.startDownload(context, url, saveFile, model.getMd5(), callBack);
	}

}

/*
 * Receives the URL looked up by app name, creates a file named after that name in the shared cache
 * directory, and starts the download into it. Because it passes no MD5, FileDownloadHandler
 * neither adds the finished file to the cache nor deletes it.
 */
package org.synebex.download;

import android.content.Context;
import android.util.Log;

import com.zenlavia.CloudService.Download.AppDownloadCallBack;
import com.zenlavia.CloudService.Download.AppURLCallBack;

import java.io.File;
import java.io.IOException;

class AppNameUrlCallBack implements AppURLCallBack {

	final AppDownloaderImpl downloader;
	final Context context;
	final String fileName;
	final AppDownloadCallBack callBack;

	AppNameUrlCallBack(AppDownloaderImpl downloader, Context context,
			String fileName, AppDownloadCallBack callBack) {
		this.downloader = downloader;
		this.context = context;
		this.fileName = fileName;
		this.callBack = callBack;
	}

	@Override
	public void onFailure(int statusCode, String content) {
		Log.e("download url", "onFailure:" + content);
		// The service's status code is replaced with -2, the generic failure code used across
		// these callbacks.
		callBack.onFailure(-2, content);
	}

	@Override
	public void onSuccess(int statusCode, String url) {

		FileCache cached = downloader.getCache(context);
		File saveFile = new File(cached.getDirectory(), fileName);
		// A failed createNewFile is only logged, and the download is started anyway.
		if (!saveFile.exists()) {
			try {
				saveFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		downloader.startDownload(context, url, saveFile, null, callBack);
	}

}

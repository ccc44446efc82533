/*
 * Receives the outcome of one file transfer submitted by AppDownloaderImpl.startDownload. Progress
 * events are turned into a speed string and forwarded. Success is reported with code 1; when an
 * MD5 was given and the caller accepts the file, the file is stored in the FileCache under that
 * MD5 and the downloaded file is then deleted. Failures delete the partial file.
 */
package org.synebex.download;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.Formatter;

import com.zenlavia.CloudService.Download.AppDownloadCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

class FileDownloadHandler extends FileResponseHandler {

	final AppDownloaderImpl downloader;
	final Context context;
	final AppDownloadCallBack callBack;
	final String md5;

	// statistics of download
	int lastPercent = 0;
	String speedText = "0B/s";
	int percent = 0;
	/**
	 * The clock starts at construction, so the first speed sample covers the time since the
	 * handler was created.
	 */
	long lastTime = SystemClock.elapsedRealtime();

	FileDownloadHandler(AppDownloaderImpl downloader, File file, Context context, AppDownloadCallBack callBack, String md5) {
		super(file);
		this.downloader = downloader;
		this.context = context;
		this.callBack = callBack;
		this.md5 = md5;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, File file) {
		// file download success
		if (callBack.onDownLoadSuccess(1, file.getAbsolutePath()) && md5 != null) {
			// Reached only when the callback returned true and an MD5 exists. Code 1 tells the
			// callback the file came from the network, while code 0 means it came from the cache.
			FileCache cached = downloader.getCache(context);
			try {
				cached.put(md5, file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// remove temp file
			file.delete();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
		e.printStackTrace();
		file.delete();
		callBack.onFailure(statusCode, "downloadfile An unexpected network error occurred.");
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		// Assumes totalSize is positive.
		percent = (int) (bytesWritten * 100L / totalSize);
		long now = SystemClock.elapsedRealtime();
		// Speed is estimated from whole-percent steps. With totalSize 1,000,000, a jump from 20 to
		// 25 percent in 500 ms gives 5 * 1,000,000 / 100 * 1000 / 500 = 100,000 B/s. Progress
		// within the same percent gives 0. Math.max keeps the divisor at least 1 when two events
		// share a millisecond.
		long speed = (percent - lastPercent) * (long) totalSize / 100 * 1000 / Math.max(1, now - lastTime);
		lastTime = now;
		// Negative speeds are clamped to 0 before formatting with Android's Formatter.
		speedText = Formatter.formatFileSize(context, speed > 0 ? speed : 0) + "/s";
		lastPercent = percent;
		callBack.onProgress(bytesWritten, totalSize, speedText);
	}

}

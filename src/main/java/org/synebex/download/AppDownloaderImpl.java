/*
 * Implements the AppDownload service. Each download call first looks for a cached file keyed by
 * the app's MD5 and returns it without network access if the file's digest matches and the caller
 * accepts it. Otherwise it creates the AppURL service client on first use and asks it for a
 * download URL. It hands one of the URL callbacks this instance so that the callback can later
 * reach getCache and startDownload. That callback creates the target file inside the shared cache
 * directory and submits the transfer to DownloadExecutor with a FileDownloadHandler.
 */
package org.synebex.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zenlavia.CloudService.Bean.AppGroupBean;
import com.zenlavia.CloudService.Download.AppDownload;
import com.zenlavia.CloudService.Download.AppDownloadCallBack;
import com.zenlavia.CloudService.Download.AppURL;
import com.zenlavia.CloudService.Model.AppModel;

import java.io.File;
import java.io.IOException;

import org.zenlavia.Bundle.BundleControl;
import org.osgi.framework.BundleContext;

public class AppDownloaderImpl implements AppDownload {
	private ServiceClient<BundleControl> controlClient = null;
	private ServiceClient<AppURL> urlClient = null;
	private FileCache cache = null;
	private BundleContext mcontext = null;

	/**
	 * A downloader implement
	 */
	public AppDownloaderImpl(BundleContext context) {
		this.mcontext = context;
	}

	/**
	 * Chooses the cache folder once. External storage is used when it is mounted, then a folder
	 * under the filesystem root, then the app's own cache directory. Each fallback is tried only
	 * when the previous folder still does not exist after mkdirs. Later calls return the same
	 * FileCache whatever Context they pass.
	 */
	final FileCache getCache(Context context) {
		if (cache == null) {
			File folder = null;
			if (isExternalStorageMounted()) { // sdcard
				folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/zenlavia/BundleCache/");
				if (!folder.exists()) {
					folder.mkdirs();
				}
			}
			if (folder == null ) {
				folder = new File("/", "zenlavia/BundleCache/");
				if (!folder.exists()) {
					folder.mkdirs();
				}

				if (!folder.exists()) {
					folder = new File(context.getCacheDir(), "/zenlavia/BundleCache/");
					if (!folder.exists()) {
						folder.mkdirs();
					}
				}
			} else if (!folder.exists()) {
				folder = new File("/", "zenlavia/BundleCache/");
				if (!folder.exists()) {
					folder.mkdirs();
				}

				if (!folder.exists()) {
					folder = new File(context.getCacheDir(), "/zenlavia/BundleCache/");
					if (!folder.exists()) {
						folder.mkdirs();
					}
				}
			}
			cache = new FileCache(folder.getAbsoluteFile());
		}
		return cache;
	}

	final void startDownload(Context context, String url, File saveFile, String md5, AppDownloadCallBack callBack) {
		DownloadExecutor.getInstance().submit(url, new FileDownloadHandler(this, saveFile, context, callBack, md5));
	}

	public boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public void download(AppModel app, Context context, AppDownloadCallBack callback) throws IOException {
		FileCache cache = this.getCache(context);
		try {
			File file = cache.get(app.getMd5());
			// The recomputed MD5 must equal the expected one, so a truncated or altered cached
			// file is not reused.
			if (file != null && file.exists() && Md5Util.md5File(file).equals(app.getMd5())) {
				Log.d("AppDownload", "从缓存中找到文件");
				// If the callback returns false it rejects the cached copy, and control falls
				// through to fetch a fresh URL.
				if (callback.onDownLoadSuccess(0, file.getAbsolutePath())) {
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (null == urlClient) {
			urlClient = new ServiceClient<AppURL>(mcontext, AppURL.class.getName());
		}
		try {
			urlClient.getService().getdownloadUrl(app.getAppid(), new UrlDownloadCallBack(this, context, app, callback));
		} catch (Exception e) {
			e.printStackTrace();
			// -2 is the same code the URL callbacks use for their failures, so callers see service
			// lookup errors and URL errors alike.
			callback.onFailure(-2, e.getMessage());
		}
	}

	@Override
	public void download(AppModel app, AppGroupBean group, Context context, AppDownloadCallBack callback)
			throws IOException {
		FileCache cache = this.getCache(context);
		try {
			File file = cache.get(app.getMd5());
			if (file != null && file.exists() && Md5Util.md5File(file).equals(app.getMd5())) {
				Log.d("AppDownload", "从缓存中找到文件");
				if (callback.onDownLoadSuccess(0, file.getAbsolutePath())) {
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null == urlClient) {
			urlClient = new ServiceClient<AppURL>(mcontext, AppURL.class.getName());
		}
		try {
			// Only the group is sent to the URL service. The app model travels in the callback,
			// which names the saved file after the model's MD5.
			urlClient.getService().getdownloadUrl(group, new UrlDownloadWithLogCallBack(this, context, app, callback));
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(-2, e.getMessage());
		}
	}

	@Override
	public void download(String app_name, Context context, AppDownloadCallBack callback) throws IOException {
		if (null == urlClient) {
			urlClient = new ServiceClient<AppURL>(mcontext, AppURL.class.getName());
		}
		try {
			// The cache check is skipped because no MD5 is known. The callback saves the file
			// under app_name and never stores it in the cache.
			urlClient.getService().getdownloadUrlNolyAppid(app_name, new AppNameUrlCallBack(this, context, app_name, callback));
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(-2, e.getMessage());
		}
	}
	
}

/*
 * Opens a PDF book in a dynamically loaded reader plugin, or offers to download the plugin when
 * its file is absent. openPdfBook gets the plugin from loadPluginItem. With none, it shows a
 * confirm dialog whose OK starts the download, carrying the book along. Otherwise it resolves the
 * book file and launches the plugin's first declared activity, passing book details as extras.
 */
package com.pelverix.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.PluginItem;
import com.pelverix.task.ReadRecordAllListLoadTask;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.utils.DLUtils;

import java.io.File;

public class PDFReaderUtil {

    public static final String pluginName = "PdfReaderPlugin_v1";

    /**
     * Bundle key under which the Book travels with the plugin download request.
     */
    public static final String downloadCompletedAction = "ACTION_DOWNLOAD_COMPLETED";

    private static final String pluginDownloadUrl = "http://cdn.example" +
            "/PdfReaderPlugin_v1.apk";

    public static void openPdfBook(Context context, Book book) {

        PluginItem pluginItem = loadPluginItem(context);

        // Null means no file at PathUtil.getPdfPluginPath(), so this call only shows the dialog
        // and never opens the book.
        if (pluginItem == null) {

            Bundle bundle = new Bundle();

            bundle.putSerializable(downloadCompletedAction, book);

            SupperActivity.showConfirmDialog(context, "下载提示",
                    "PDF格式的书籍需要下载插件后才能阅读，点击确定开始下载", bundle,
                    new ProxyOnClickListener.DialogCallBack() {
                        @Override
                        public void onOK(Bundle data) {

                            String pluginPath = PathUtil.getPdfPluginPath();

                            // The download target is the same path that loadPluginItem checks.
                            MainActivity.startDownload(pluginDownloadUrl, new File(pluginPath), data);
                        }

                        @Override
                        public void onCancel(Bundle data) {

                        }
                    });
            return;
        }
        // 打开pdf书籍

        String importFilepath = PathUtil.getBookFilePath(book);

        // Falls back to the temporary import path when the regular book file is missing. That path
        // may be empty or also missing, and the next two checks reject both cases with the same
        // toast.
        if (!IOUtil.fileExist(importFilepath)) {

            importFilepath = book.getTmpImportFilePath();
        }

        if (TextUtils.isEmpty(importFilepath)) {

            ToastUtil.show(context, "书籍不存在!");

            return;
        }

        if (!IOUtil.fileExist(importFilepath)) {

            ToastUtil.show(context, "书籍不存在!");

            return;
        }

        DLPluginManager dlPluginManager = DLPluginManager.getInstance(context);

        DLIntent dlIntent = new DLIntent(pluginItem.packageInfo.packageName,
                pluginItem.launcherActivityName);

        dlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // An empty ID stops the launch, since the ID is also the key for the last read page below.
        if (TextUtils.isEmpty(book.getBookID())) {

            ToastUtil.show(context, "获取书籍信息失败!");

            return;
        }

        dlIntent.putExtra("bookId", book.getBookID());
        dlIntent.putExtra("bookTitle", book.getBookTitle());
        dlIntent.putExtra("bookURL", book.getBookURL());
        dlIntent.putExtra("importFilepath", importFilepath);
        dlIntent.putExtra("bookKe2", book.getBookKey2());
        // Resume position is the last read page recorded for this book ID.
        dlIntent.putExtra("pageNow", ReadRecordAllListLoadTask.getLastReadPage(book.getBookID()));

        dlPluginManager.startPluginActivity(context, dlIntent);
    }


    /**
     * Returns null unless the plugin file exists; otherwise reads its package info and preloads
     * the APK into DLPluginManager.
     */
    private static PluginItem loadPluginItem(Context context){

        File file = new File(PathUtil.getPdfPluginPath());

        PluginItem pluginItem = null;

        if (file.exists()){

            pluginItem = new PluginItem();

            pluginItem.pluginPath = file.getAbsolutePath();

            pluginItem.packageInfo = DLUtils.getPackageInfo(context, pluginItem.pluginPath);

            // With no declared activities, launcherActivityName stays unset.
            if (pluginItem.packageInfo.activities != null && pluginItem.packageInfo.activities.length > 0) {

                pluginItem.launcherActivityName = pluginItem.packageInfo.activities[0].name;
            }

            // preload
            DLPluginManager.getInstance(context).loadApk(pluginItem.pluginPath);
        }

        return pluginItem;
    }
}

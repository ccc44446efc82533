/*
 * Registers a downloaded book file in the local book database. It fills in the Book's file path,
 * size and download time, saves it, and asks the shelf to reload after a successful save.
 */
package com.pelverix.util;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.pelverix.db.BookDao;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;

import org.osgi.framework.BundleContext;

import java.io.File;

import roboguice.RoboGuice;

/**
 * Puts downloaded book files on the shelf.
 */
public class CheckableItem {

    /** Stores the book with the downloaded file at path as its file, and marks the shelf for reload. */
    public static void importBook(Context context, BundleContext bundleContext, String path, Book book) throws Exception {
        File file = new File(path);
        book.setTmpImportFilePath(file.getAbsolutePath());
        // The length is cast to int. A missing file gives 0, since File.length returns 0 then.
        book.setBookSize((int) file.length());
        book.setDownloadTime(System.currentTimeMillis());
        // BookDao comes from the RoboGuice injector of the given context.
        boolean saved = RoboGuice.getInjector(context).getInstance(BookDao.class).saveBook(book);
        LogUtil.d("CheckableItem", "imported " + book.getBookID() + " from " + path + ": " + saved);
        // The shelf is marked only when saveBook reported success; the log line above records
        // either outcome.
        if (saved) BookShelfFragment.setNeedReload(true);
    }
}

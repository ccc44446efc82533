/*
 * Builds every file path from two base folders set by init: rootDir, which is the external files
 * folder or else the internal one, and internalDir, which is always internal. Folder paths end
 * with "/" and names are appended to them. The static fields stay null and the getters build on a
 * null rootDir until init has run, so init must come first.
 */
package com.pelverix.util;

import android.content.Context;

import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.HashUtil;

/**
 * Paths of the app's files. Everything lives under the app's own writable folders: the external
 * files folder when there is one (it outlives a cleared database), else the internal files folder.
 */
public class PathUtil {

    /** Distribution channels that keep their own flags in AppPreferences. */
    public enum AppType {
        market_other
    }

    /** Copy of the database file, written when the main screen closes and used by restore. */
    public static String DB_BACKUP_PATH;

    /** Folder of saved book covers; ends with "/". */
    public static String coverDir;

    private static String rootDir;

    private static String internalDir;

    /** Called once by the application before anything reads a path. */
    public static void init(Context context) {
        File ext = context.getExternalFilesDir(null);
        File in = context.getFilesDir();
        // Example: an external folder "/ext/files" gives rootDir "/ext/files/", DB_BACKUP_PATH
        // "/ext/files/backup/ireader.db.bak" and coverDir "/ext/files/cover/".
        rootDir = (ext != null ? ext : in).getAbsolutePath() + "/";
        internalDir = in.getAbsolutePath() + "/";
        // Set after rootDir, because getBackupDir reads it.
        DB_BACKUP_PATH = getBackupDir() + "ireader.db.bak";
        coverDir = rootDir + "cover/";
    }

    private static String getBackupDir() {
        // DB_BACKUP_PATH, restore.db and the three JSON backups all share this folder.
        return rootDir + "backup/";
    }

    /** Folder of small data files; ends with "/". */
    public static String getDataDir() {
        return rootDir + "data/";
    }

    /**
     * A backup brought from elsewhere (another install, a transfer), which the main screen offers to
     * restore. Apart from DB_BACKUP_PATH, which the app writes itself on leaving.
     */
    public static String getBackupFilePath() {
        return getBackupDir() + "restore.db";
    }

    /** Folder of downloaded app packages; ends with "/". */
    public static String getApkDir() {
        return rootDir + "apk/";
    }

    /** Folder of downloaded images kept as files; ends with "/". */
    public static String getImageCacheDir() {
        return rootDir + "image/";
    }

    /** Folder of data the app fetched and may fetch again (lists kept for a while); ends with "/". */
    public static String getCacheDir() {
        return rootDir + "cache/";
    }

    /** The hot search keywords last fetched. */
    public static String getHotKeywordsCachePath() {
        return getCacheDir() + "hot_keywords.data";
    }

    /** The text file of a book on the device (its format's extension, txt by default). */
    public static String getBookFilePath(Book book) {
        String format = book.getBookFormat();
        // Book "42" with format "epub" gives rootDir + "book/42.epub"; a null or empty format
        // gives "book/42.txt".
        return rootDir + "book/" + book.getBookID() + "." + (format == null || format.isEmpty() ? "txt" : format);
    }

    /** The cover the app saved for a book after loading it. */
    public static String getBookCoverPath(Book book) {
        // Lies in the same folder as coverDir.
        return rootDir + "cover/" + book.getBookID() + ".jpg";
    }

    /** The cover that came with the book's own file, kept beside it. */
    public static String getOriginalCoverPath(Book book) {
        // Sits beside the book file in "book/"; the "_cover" suffix keeps it apart from "42.txt".
        return rootDir + "book/" + book.getBookID() + "_cover.jpg";
    }

    /** The saved cover of a shelf advert, named by its URL. */
    public static String getAdvertCoverPath(AdvertLocationItem item) {
        // The file name is HashUtil.hash of the cover URL plus ".jpg", inside the image cache
        // folder.
        return getImageCacheDir() + HashUtil.hash(item.getCoverUrl()) + ".jpg";
    }

    public static String getBookGroupBackupPath() {
        return getBackupDir() + "book_group.json";
    }

    public static String getBookmarkBackupPath() {
        return getBackupDir() + "bookmark.json";
    }

    public static String getReadRecordBackupPath() {
        return getBackupDir() + "read_record.json";
    }

    /** Copies of the device id, read in this order. */
    public static List<String> getDeviceIdFilePaths() {
        // The first copy lies under rootDir's data folder, the second at the internal root.
        // Without external storage both are internal but remain two distinct files.
        List<String> paths = new ArrayList<>();
        paths.add(getDataDir() + "device_id.dat");
        paths.add(internalDir + "device_id.dat");
        return paths;
    }
}

/*
 * Walks restoreDatabaseFromBackup through its cases with the helper closed. These are: no backup
 * file, a backup too small to count, a live database that is kept unless the restore is forced, a
 * forced restore that brings back an earlier state, and a restore into a deleted database without
 * forcing. The helper is reopened with open, and the DAO fetched again, each time the database is
 * used.
 */
package com.pelverix.db;

import static org.junit.Assert.*;

import com.core.sdk.utils.IOUtil;
import com.pelverix.util.PathUtil;

import org.junit.Test;

import java.io.File;

public class DatabaseHelperTest extends DbTest {

    @Test
    public void databaseFileBackupAndRestore() throws Exception {
        get(BookDao.class).saveBook(BookDaoTest.book("A", "Alpha", 2, "1"));
        helper.close();
        File db = ctx.getDatabasePath(DatabaseHelper.DB_NAME);
        assertFalse("no backup yet", DatabaseHelper.restoreDatabaseFromBackup(ctx, true));
        // Five characters, below the size the assertion message names.
        IOUtil.saveFileForText(PathUtil.DB_BACKUP_PATH, "short");
        assertFalse("a backup of 10 bytes or less is none", DatabaseHelper.restoreDatabaseFromBackup(ctx, true));

        // the main screen's DatabaseBackupTask: the live database is copied to the backup
        assertTrue(IOUtil.copyFile(PathUtil.DB_BACKUP_PATH, db.getAbsolutePath()));
        assertFalse("a live database is kept unless forced", DatabaseHelper.restoreDatabaseFromBackup(ctx, false));

        open();
        BookDao books = get(BookDao.class);
        books.deleteBookById("A");
        books.saveBook(BookDaoTest.book("B", "Beta", 2, "1"));
        helper.close();
        // Forced, so the copy taken while A was stored replaces the database that now holds only
        // B.
        assertTrue(DatabaseHelper.restoreDatabaseFromBackup(ctx, true));
        open();
        books = get(BookDao.class);
        assertNotNull(books.getBookById("A"));
        assertNull(books.getBookById("B"));
        helper.close();

        ctx.deleteDatabase(DatabaseHelper.DB_NAME);
        // With no database file, even an unforced restore goes ahead.
        assertTrue(DatabaseHelper.restoreDatabaseFromBackup(ctx, false));
        open();
        assertEquals(1, get(BookDao.class).countBooks());
    }
}

/*
 * Tests ReadRecordDao: the last read book reported as its id and title, the current time stamped
 * on a save, and a second save of one book adding no row. It also covers the lookup of a book's
 * last record and the backup reloaded after a reinstall.
 */
package com.pelverix.db;

import static org.junit.Assert.*;

import com.pelverix.core.ReadRecord;

import org.junit.Test;

public class ReadRecordDaoTest extends DbTest {

    @Test
    public void readRecordsSaveLastReadListAndComeBackFromTheBackup() throws Exception {
        BookDao books = get(BookDao.class);
        books.saveBook(BookDaoTest.book("A", "Alpha", 2, "1"));
        books.saveBook(BookDaoTest.book("B", "Beta", 2, "1"));
        ReadRecordDao rd = get(ReadRecordDao.class);
        // Created through the helper's dao so its fixed 2001 date is kept instead of a time
        // stamped by a save.
        helper.getDao(ReadRecord.class).create(json("{\"bookID\":\"A\",\"lastReadDate\":\"2001-01-01 08:00:00\"}", ReadRecord.class));
        assertEquals("A,Alpha", rd.getLastReadBookId());

        ReadRecord b = json("{\"bookID\":\"B\"}", ReadRecord.class);
        rd.saveReadRecord(b);
        assertTrue(b.getLastReadDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // B's stamped date is later than A's 2001 date, so B is now the last read.
        assertEquals("B,Beta", rd.getLastReadBookId());
        rd.saveReadRecord(json("{\"bookID\":\"B\"}", ReadRecord.class));
        // A's record and one for B: the second save of B adds no third row.
        assertEquals(2, rd.listAllReadRecords().size());
        // The record's key is its book id.
        assertEquals("B", rd.findLastReadRecord("B").getKey());
        assertNull(rd.findLastReadRecord("Z"));

        rd.backupReadRecords();
        reinstall();
        assertEquals(2, get(ReadRecordDao.class).listAllReadRecords().size());
    }
}

/*
 * Tests that BookmarkManager lists a book's bookmarks with the last saved first and keeps a newly
 * saved bookmark live whatever its opState. Rows stored with opState 2 are left out of the list.
 * The bookmarks that remain come back from the backup after a reinstall.
 */
package com.pelverix.db;

import static org.junit.Assert.*;

import com.pelverix.model.Bookmark;

import org.junit.Test;

import java.util.List;

public class BookmarkManagerTest extends DbTest {

    static Bookmark mark(String uuid, String bookId, int opState) {
        return json("{\"uuid\":\"" + uuid + "\",\"bookId\":\"" + bookId + "\",\"opState\":" + opState + "}", Bookmark.class);
    }

    @Test
    public void bookmarksListAddDeleteAndComeBackFromTheBackup() throws Exception {
        BookmarkManager bm = get(BookmarkManager.class);
        bm.save(mark("m1", "A", 0));
        bm.save(mark("m2", "A", 0));
        bm.save(mark("m3", "B", 0));
        // Written through the helper's dao directly, not through the manager's save.
        helper.getDao(Bookmark.class).create(mark("m4", "A", 2)); // deleted, not yet synced
        bm.save(mark("m5", "A", 2)); // a new bookmark is stored as live
        List<Bookmark> list = bm.findByBookId("A");
        // m1, m2 and m5: m4 is left out, and m3 belongs to B.
        assertEquals(3, list.size());
        assertEquals("m5", list.get(0).getUuid());
        for (Bookmark b : list)
            assertNotEquals("m4", b.getUuid());

        bm.deleteById("m2");
        assertEquals(2, bm.findByBookId("A").size());
        // The count is still two after the reinstall, so the backup already reflects the delete of
        // m2.
        reinstall();
        assertEquals(2, get(BookmarkManager.class).findByBookId("A").size());
        assertEquals(1, get(BookmarkManager.class).findByBookId("B").size());
    }
}

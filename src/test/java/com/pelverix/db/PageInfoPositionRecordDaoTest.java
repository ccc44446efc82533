/*
 * Exercises PageInfoPositionRecordDao. Saves assign an id, and updates win only with a newer
 * lastModifyTime. Soft deletes hide a record from lists and counts, and hard deletes remove it.
 * The local-record list takes a source from the book row when a record has none. Records are built
 * from JSON so the helper can leave rid or bookFrom out entirely.
 */
package com.pelverix.db;

import static org.junit.Assert.*;

import com.pelverix.model.PageInfoPositionRecord;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class PageInfoPositionRecordDaoTest extends DbTest {

    /**
     * A null rid or bookFrom leaves the key out of the JSON, so the field keeps its default
     * instead of becoming an empty string.
     */
    static PageInfoPositionRecord note(String rid, String bookId, String bookFrom, String remark, long modified) {
        return json("{" + (rid == null ? "" : "\"rid\":\"" + rid + "\",") + "\"bookId\":\"" + bookId + "\","
                + (bookFrom == null ? "" : "\"bookFrom\":\"" + bookFrom + "\",")
                + "\"bookTitle\":\"T\",\"remarksText\":\"" + remark + "\",\"lastModifyTime\":" + modified + "}",
                PageInfoPositionRecord.class);
    }

    @Test
    public void notesSaveUpdateOnlyWhenNewerSoftAndHardDelete() throws Exception {
        PageInfoPositionRecordDao d = get(PageInfoPositionRecordDao.class);
        PageInfoPositionRecord n1 = note(null, "A", "0", "first", 1000);
        // With no rid, the DAO assigns one and writes it back into n1.
        assertTrue(d.saveOrUpdate(n1));
        String rid = n1.getRid();
        assertNotNull(rid);
        assertTrue(d.saveOrUpdate(note("n2", "A", "0", "second", 1000)));
        // getSampleBooks counts the records per book id: n1 and n2 give 2 for A.
        assertEquals(2, d.getSampleBooks().get("A").getCount());

        // 900 is older than the stored 1000, so no row changes; 1500 is newer and changes one.
        assertEquals(0, d.updateRecord(note(rid, "A", "0", "older", 900)));
        assertEquals(1, d.updateRecord(note(rid, "A", "0", "newer", 1500)));
        // Index 1 is the first note, so n2 lists before it.
        assertEquals("newer", d.listByBookId("A").get(1).getRemarksText());

        assertTrue(d.markDeletedByRid(rid));
        List<PageInfoPositionRecord> live = d.listByBookId("A");
        assertEquals(1, live.size());
        assertEquals("n2", live.get(0).getRid());
        assertEquals(1, d.getSampleBooks().get("A").getCount());
        // Even at 2000, later than the stored 1500, the soft-deleted record takes no update.
        assertEquals("a soft delete is not undone by an older copy", 0, d.updateRecord(note(rid, "A", "0", "late", 2000)));

        assertTrue(d.deleteById("n2"));
        // exists goes by the rid. n2 is gone after the hard delete, while the soft-deleted rid
        // still counts.
        assertFalse(d.exists(note("n2", "A", "0", "", 0)));
        assertTrue(d.exists(note(rid, "A", "0", "", 0)));
    }

    @Test
    public void localRecordsTakeTheSourceOfTheirBookWhenTheyHaveNone() throws Exception {
        BookDao books = get(BookDao.class);
        // L comes from source 1, F from source 2.
        books.saveBook(BookDaoTest.book("L", "Local", 1, "1"));
        books.saveBook(BookDaoTest.book("F", "File", 2, "1"));
        PageInfoPositionRecordDao d = get(PageInfoPositionRecordDao.class);
        // r1 to r3 carry no bookFrom and r4 carries 1. Only r1, whose book L has source 1, and r4
        // end up local; r2's book has source 2, and r3 has no book.
        d.saveOrUpdate(note("r1", "L", null, "", 1));
        d.saveOrUpdate(note("r2", "F", null, "", 1));
        d.saveOrUpdate(note("r3", "gone", null, "", 1));
        d.saveOrUpdate(note("r4", "F", "1", "", 1));
        Map<String, String> rids = d.getRecordIds();
        // getRecordIds returns all four, whatever their source.
        assertEquals(4, rids.size());
        List<PageInfoPositionRecord> local = d.listLocalRecords();
        assertEquals(2, local.size());
        assertEquals("r1", local.get(0).getRid());
        assertEquals("r4", local.get(1).getRid());
        assertTrue(d.markDeletedByRid("r4"));
        assertEquals("a deleted record is left out", 1, d.listLocalRecords().size());
    }
}

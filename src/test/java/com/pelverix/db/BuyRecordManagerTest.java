/*
 * Covers chapter purchase records per user and book, the extra book info table, and whole-book
 * purchase records whose lookups ignore case in both ids.
 */
package com.pelverix.db;

import static org.junit.Assert.*;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.model.BookExtraInfo;
import com.pelverix.model.BookExtraInfoBuyRecord;
import com.pelverix.model.BuyRecord;

import org.junit.Test;

import java.util.List;

public class BuyRecordManagerTest extends DbTest {

    @Test
    public void chapterBuyRecordsNewestFirstAndByBook() throws Exception {
        BuyRecordManager m = get(BuyRecordManager.class);
        assertTrue(m.save(new BuyRecord("u", "b1", 5, "c1", "c1", "T1")));
        // The pause gives the second record a later time, so it sorts first in findByUserId.
        Thread.sleep(5);
        assertTrue(m.save(new BuyRecord("u", "b2", 3, "c2", "c2", "T2")));
        m.save(new BuyRecord("v", "b1", 3, "c1", "c1", "T1"));
        List<BuyRecord> mine = m.findByUserId("u");
        assertEquals(2, mine.size());
        // The newest record, b2, is recognised through its JSON form rather than through a getter.
        assertTrue(GsonUtil.getGson().toJson(mine.get(0)).contains("\"b2\""));
        assertNotNull(m.findByUserAndBook("v", "b1"));
        assertNull(m.findByUserAndBook("v", "b2"));
        // A null record is not saved and the call returns false.
        assertFalse(m.save(null));
    }

    @Test
    public void bookExtraInfoAndWholeBookPurchases() throws Exception {
        BookExtraInfoManager info = get(BookExtraInfoManager.class);
        assertTrue(info.save(json("{\"bookId\":\"B1\"}", BookExtraInfo.class)));
        assertNotNull(info.getById("B1"));
        assertNull(info.getById("B2"));

        BookExtraInfoBuyRecordDao d = get(BookExtraInfoBuyRecordDao.class);
        assertTrue(d.saveRecord(json("{\"bookId\":\"BK\",\"userId\":\"Ux\"}", BookExtraInfoBuyRecord.class)));
        // Ids stored as BK and Ux match bk and UX.
        assertTrue(d.hasBuyRecord("bk", "UX"));
        assertFalse(d.hasBuyRecord("bk", "other"));
        // The manager's check is true for Bk even for a user with no record of it, and false for
        // B1, which has no purchase row at all.
        assertTrue(info.hasBuyRecord("Bk", "other"));
        assertFalse(info.hasBuyRecord("B1", "Ux"));
    }
}

/*
 * Checks that ProgressSyncDateDao gives each user id, matched without regard to case, a sync date
 * that starts at the epoch text. It also checks that a changed date is stored and that
 * resetLastUpdateDates sets every stored date back.
 */
package com.pelverix.db;

import static org.junit.Assert.*;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.model.ProgressSyncDate;

import org.junit.Test;

public class ProgressSyncDateDaoTest extends DbTest {

    /**
     * Reads the date through Gson's JSON tree, so only the serialized field name is needed.
     */
    static String dateOf(ProgressSyncDate p) {
        return GsonUtil.getGson().toJsonTree(p).getAsJsonObject().get("lastUpdateDate").getAsString();
    }

    @Test
    public void syncDatePerUserIgnoringCaseAndReset() throws Exception {
        ProgressSyncDateDao d = get(ProgressSyncDateDao.class);
        // An unknown user gets an object carrying the default date.
        ProgressSyncDate p = d.findProgressSyncDate("User1");
        assertEquals("1970-01-01 00:00:00", dateOf(p));
        p.setLastUpdateDate("2020-05-01 10:00:00");
        d.saveProgressSyncDate(p);
        assertEquals("2020-05-01 10:00:00", dateOf(d.findProgressSyncDate("USER1")));
        assertEquals("1970-01-01 00:00:00", dateOf(d.findProgressSyncDate("User2")));
        d.resetLastUpdateDates();
        assertEquals("1970-01-01 00:00:00", dateOf(d.findProgressSyncDate("user1")));
    }
}

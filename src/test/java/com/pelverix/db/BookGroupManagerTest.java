/*
 * Checks BookGroupManager on one database. Saving gives a group an id, a second group with an
 * existing name reuses that id, and groups are renamed by tag id. After a delete and a reinstall,
 * only the surviving group comes back from the backup, under its latest name.
 */
package com.pelverix.db;

import static org.junit.Assert.*;

import com.pelverix.model.BookGroup;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class BookGroupManagerTest extends DbTest {

    @Test
    public void groupsSaveOnceRenameDeleteAndComeBackFromTheBackup() throws Exception {
        BookGroupManager gm = get(BookGroupManager.class);
        BookGroup novels = new BookGroup();
        novels.setGroupName("Novels");
        gm.saveGroup(novels);
        assertTrue(novels.getGroupId() > 0);
        BookGroup again = new BookGroup();
        again.setGroupName("Novels");
        // For a duplicate name saveGroup returns a group with the first one's id, so getAll below
        // still counts two.
        assertEquals(novels.getGroupId(), gm.saveGroup(again).getGroupId());

        // Built from JSON so that it carries the tag id that renameGroup looks groups up by.
        BookGroup poems = json("{\"groupName\":\"Poems\",\"tagId\":\"t7\"}", BookGroup.class);
        gm.saveGroup(poems);
        assertEquals(2, gm.getAll().size());
        // The id map holds the key 0 besides the ids of the saved groups.
        assertTrue(gm.getGroupIds().keySet().containsAll(Arrays.asList("0", "" + poems.getGroupId())));
        assertTrue(gm.renameGroup("t7", "Verse"));
        assertFalse("a change of case only is no rename", gm.renameGroup("t7", "VERSE"));
        assertFalse("the name of another group is not taken", gm.renameGroup("t7", "Novels"));
        assertEquals("Verse", gm.getById(poems.getGroupId()).getGroupName());

        gm.deleteByIds(Arrays.asList(novels.getGroupId()));
        // The new empty database is refilled from the group backup, which by now holds only Poems
        // under its new name.
        reinstall();
        List<BookGroup> reloaded = get(BookGroupManager.class).getAll();
        assertEquals(1, reloaded.size());
        assertEquals(poems.getGroupId(), reloaded.get(0).getGroupId());
        assertEquals("Verse", reloaded.get(0).getGroupName());
    }
}

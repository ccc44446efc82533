/*
 * Exercises BookDao against the database that DbTest opens. Books built by the book helper are
 * saved, looked up, moved between groups, counted and deleted, and each assertion pins down one
 * rule of the DAO. The groups helper builds the map of existing group ids that listBooksByGroup
 * takes, with null values. The first test runs every step on one database, so later counts depend
 * on the earlier saves and moves.
 */
package com.pelverix.db;

import static org.junit.Assert.*;

import com.pelverix.model.Book;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDaoTest extends DbTest {

    /**
     * Fills only the four fields the assertions read; every other field keeps the Book default.
     */
    static Book book(String id, String title, int from, String category) {
        Book b = new Book();
        b.setBookID(id);
        b.setBookTitle(title);
        b.setBookFrom(from);
        b.setPrimaryCategory(category);
        return b;
    }

    static Map<String, String> groups(String... ids) {
        Map<String, String> m = new HashMap<>();
        for (String id : ids)
            m.put(id, null);
        return m;
    }

    @Test
    public void shelfBooksSaveLookUpMoveCountAndDelete() throws Exception {
        BookDao dao = get(BookDao.class);
        Book a = book("A1", "Alpha", 4, "1");
        a.setBookDesc("long text");
        // saveBook stamps a download time on the passed object and keeps its description there,
        // yet getBookById returns an empty description, so the stored row does not carry the long
        // text.
        assertTrue(dao.saveBook(a));
        assertEquals("long text", a.getBookDesc());
        assertTrue(a.getDownloadTime() > 0);
        assertEquals("", dao.getBookById("A1").getBookDesc());
        // A blank id is refused, which is why countBooks later finds three books and not four.
        assertFalse(dao.saveBook(book(" ", "blank id", 4, "1")));
        dao.saveBook(book("B2", "Beta", 2, "1"));
        // C3 has bookFrom 0: getLocalBookKeys leaves it out, while the count of group 0 still
        // includes it.
        dao.saveBook(book("C3", "Cached online", 0, "0"));

        assertEquals("A1", dao.getBookByTitle("Alpha").getBookID());
        assertNull("only imported books (bookFrom 4) are found by title", dao.getBookByTitle("Beta"));

        // Returns the number of rows changed. Group 0 then keeps A1 and C3, giving the counts 2
        // and 1 checked below.
        assertEquals(1, dao.updateGroupIdByIds(Arrays.asList("B2"), 5));
        List<Book> inGroup = dao.listBooksByGroup(5, groups("0", "5"));
        assertEquals(1, inGroup.size());
        assertEquals("B2", inGroup.get(0).getBookID());
        // Group -1 returns two of the three books; which two is not checked.
        assertEquals(2, dao.listBooksByGroup(-1, groups("0", "5")).size());
        Map<String, Integer> counts = dao.countBooksByGroup();
        assertEquals(Integer.valueOf(2), counts.get("0"));
        assertEquals(Integer.valueOf(1), counts.get("5"));
        // group 5 no longer exists: its books go back to group 0
        dao.listBooksByGroup(0, groups("0"));
        assertEquals(0, dao.getBookById("B2").getGroupId());

        // Keys come back lower-cased with null values, and C3 is not among them.
        assertEquals(groups("a1", "b2"), dao.getLocalBookKeys());
        // Both saved books are returned for the write statuses 0 and 101.
        assertEquals(2, dao.listBooksByIdsAndWriteStatus(Arrays.asList("A1", "B2"), new int[]{0, 101}).size());

        // Three rows, because the blank-id book was never stored.
        assertEquals(3, dao.countBooks());
        assertTrue(dao.deleteBookById("A1"));
        assertEquals(2, dao.deleteBooksByIds(Arrays.asList("B2", "C3")));
        assertEquals(0, dao.countBooks());
    }

    @Test
    public void aBookInsertedInAGroupIsStoredInThatGroup() throws Exception {
        BookDao dao = get(BookDao.class);
        assertTrue(dao.insertBookInGroup(book("G1", "Gamma", 4, "1"), 3));
        // insertBookInGroup keeps the group id it is given, where saveBook left books in group 0.
        assertEquals(3, dao.getBookById("G1").getGroupId());
    }
}

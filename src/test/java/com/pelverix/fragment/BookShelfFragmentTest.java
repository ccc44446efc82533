/*
 * Drives MainActivity's shelf tab and the reader it opens through the AppTest base. The shelf
 * helper reads the screen back as one line of text, so each expectation is a single string compare
 * that waitForShelf polls until it matches. Books are saved through the running app's injector, so
 * the screens read the same database. The last two tests build BookShelfAdapter cells directly and
 * rebind them, holding or finishing image loads. They check that a late cover load never replaces
 * what the cell shows by then.
 */
package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.IOUtil;
import com.pelverix.AppTest;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupManager;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.holder.BookShelfStatus;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.task.ReadRecordCache;
import com.pelverix.util.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import roboguice.RoboGuice;

/** The shelf tab (MainActivity's first tab) and the reader it opens. */
public class BookShelfFragmentTest extends AppTest {

    @Before
    public void clearRecords() {
        // Records are reached through a static method, so entries from an earlier test would
        // otherwise still show.
        ReadRecordCache.getRecordMap().clear();
    }

    private <T> T dao(Class<T> c) {
        // Uses the running app's injector, so the data lands in the database the screens read.
        return RoboGuice.getInjector(app).getInstance(c);
    }

    /** A book of the stand-in server, saved on the shelf (its file is not on the device). */
    private Book saveBook(String id, String title, String author) throws Exception {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(title);
        book.setBookAuthor(author);
        // Path and format are what the reader works from when the book is opened; a later test
        // checks that the file exists after opening.
        book.setBookURL("book/" + id + ".txt");
        book.setBookFormat("txt");
        dao(BookDao.class).saveBook(book);
        return book;
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /** The shelf's title, then each cell: title/status/progress, and the last-read tag when shown. */
    private static String shelf(MainActivity a) {
        // Lets pending UI work run first, so the grid reflects the latest load.
        idleFor(50);
        GridView grid = a.findViewById(R.id.fg_book_shelf_grid);
        // The line stays empty until the fragment's grid exists, and waitForShelf keeps polling.
        if (grid == null) return "";
        StringBuilder sb = new StringBuilder(((TextView) a.findViewById(R.id.fg_book_shelf_title)).getText());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            ProgressBar bar = cell.findViewById(R.id.item_book_shelf_read_progress_bar);
            // A hidden progress bar leaves an empty last field. Cells without one, such as the
            // group and add-books tiles, therefore end in two slashes, as in "武侠//".
            sb.append(" | ").append(text(cell, R.id.item_book_shelf_title_and_author)).append('/')
                    .append(text(cell, R.id.item_book_shelf_read_state_and_download_status)).append('/')
                    .append(bar.getVisibility() == View.VISIBLE ? bar.getProgress() : "");
            if (cell.findViewById(R.id.item_book_shelf_last_read_tag_tv).getVisibility() == View.VISIBLE) sb.append(" 最近阅读");
        }
        return sb.toString();
    }

    private static void waitForShelf(MainActivity a, String expected) throws InterruptedException {
        try {
            // If the wait fails, the message gets the last line shown appended, so expected and
            // actual can be compared.
            waitFor("the shelf " + expected, () -> shelf(a).equals(expected));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", shown: " + shelf(a));
        }
    }

    private static void tap(MainActivity a, int position) {
        GridView grid = a.findViewById(R.id.fg_book_shelf_grid);
        // The child view serves as the clicked view, and the position also as the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Group 武侠 (b103, b104); b101 read to 42.5 %, b102 unread. */
    private void saveShelf() throws Exception {
        saveBook("b101", "星河远航", "林远舟");
        saveBook("b102", "机甲黎明", "林远舟");
        saveBook("b103", "长安灯火", "苏晚晴");
        saveBook("b104", "大明商路", "顾北辰");
        BookGroup group = new BookGroup();
        group.setGroupName("武侠");
        dao(BookGroupManager.class).saveGroup(group);
        // The group has its id only after saveGroup, so the books are moved after the save.
        dao(BookDao.class).updateGroupIdByIds(Arrays.asList("b103", "b104"), group.getGroupId());
        ReadRecord record = new ReadRecord();
        record.setBookID("b101");
        // Shown on the shelf as read at 42.5%, with the bar at 42.
        record.setReadPercent(42.5f);
        dao(ReadRecordDao.class).saveReadRecord(record);
    }

    @Test
    public void theShelfShowsItsGroupsBooksAndProgressAndAGroupShowsItsBooksUntilBack() throws Exception {
        saveShelf();
        MainActivity a = launch().get();
        // Top level: the group tile first, then b102 before b101, then the add-books tile. b103
        // and b104 show only inside the group.
        waitForShelf(a, "书架 · 共4本 | 武侠// | 机甲黎明-林远舟/未读/0 | 星河远航-林远舟/已读 42.5%/42 | 添加更多书籍//");
        tap(a, 0);
        // Inside the group, the title gets a back mark and the count of its two books.
        waitForShelf(a, "‹ 武侠 · 2本 | 大明商路-顾北辰/未读/0 | 长安灯火-苏晚晴/未读/0");
        // Back inside a group returns to the top level and is consumed, so the activity does not
        // finish.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitForShelf(a, "书架 · 共4本 | 武侠// | 机甲黎明-林远舟/未读/0 | 星河远航-林远舟/已读 42.5%/42 | 添加更多书籍//");
        assertFalse(a.isFinishing());
    }

    @Test
    public void aBookOpensWithItsTextFromTheServerAndTheShelfThenShowsItLastRead() throws Exception {
        Book book = saveBook("b105", "都市之巅", "叶知秋");
        ActivityController<MainActivity> main = launch();
        waitForShelf(main.get(), "书架 · 共1本 | 都市之巅-叶知秋/未读/0 | 添加更多书籍//");
        tap(main.get(), 0);
        // Robolectric records the started intent without starting the screen, so the reader is
        // built from that intent here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BookReadingActivityNew.class.getName(), intent.getComponent().getClassName());

        ActivityController<BookReadingActivityNew> reader = Robolectric.buildActivity(BookReadingActivityNew.class, intent).setup();
        TextView text = reader.get().findViewById(R.id.act_book_reading_text);
        // The text arrives asynchronously, hence the polling; once it shows, the file is on disk
        // at the book's path.
        waitFor("the book's text", () -> text.getText().toString().startsWith("第一章 辞退\n周一早上九点"));
        assertTrue(IOUtil.fileExist(PathUtil.getBookFilePath(book)));
        reader.pause().stop().destroy();
        // After pause and resume, the shelf shows the progress the reader left, 100, with the
        // last-read tag.
        main.pause().resume();
        waitForShelf(main.get(), "书架 · 共1本 | 都市之巅-叶知秋/已读 100.0%/100 最近阅读 | 添加更多书籍//");

        // the reader backed the record up: the app installed again (a new database) reloads it
        assertTrue(IOUtil.getFileForText(PathUtil.getReadRecordBackupPath()).contains("\"b105\""));
        main.pause().stop().destroy();
        // The app's database is closed and deleted and onCreate is run again, as a fresh install
        // would do. The cache is cleared again, so the record can come only from the backup file.
        dao(DatabaseHelper.class).close();
        app.deleteDatabase(DatabaseHelper.DB_NAME);
        app.onCreate();
        ReadRecordCache.getRecordMap().clear();
        // The book row went with the database and is saved again. The read record is not saved
        // again, yet it still shows.
        saveBook("b105", "都市之巅", "叶知秋");
        waitForShelf(launch().get(), "书架 · 共1本 | 都市之巅-叶知秋/已读 100.0%/100 最近阅读 | 添加更多书籍//");
    }

    /** The add-books tile alone on an empty shelf; a backup at start restored on OK; then notifyRefresh. */
    @Test
    public void theShelfReloadsAfterARestoreAndOnNotifyRefresh() throws Exception {
        saveBook("r1", "备份里的书", "某人");
        // The database holding r1 is copied to the backup path and r1 is then deleted, so the
        // backup holds a book the live shelf lacks.
        assertTrue(IOUtil.copyFile(PathUtil.getBackupFilePath(), app.getDatabasePath("ireader.db").getAbsolutePath()));
        dao(BookDao.class).deleteBookById("r1");
        MainActivity a = launch().get();
        waitForShelf(a, "书架 · 共0本 | 添加更多书籍//");

        // The restore dialog comes after the first shelf, so time is allowed to pass before
        // looking for it.
        idleFor(1500);
        final AlertDialog[] restore = new AlertDialog[1];
        waitFor("the restore dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Found by its title among all dialogs shown, taking the last one still showing.
                if (d.isShowing() && d instanceof AlertDialog && "书籍恢复".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) restore[0] = (AlertDialog) d;
            }
            return restore[0] != null;
        });
        // OK restores from the backup. The shelf then shows r1, a toast reports success, the
        // restore flag is 1, and the backup file is gone.
        restore[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForShelf(a, "书架 · 共1本 | 备份里的书-某人/未读/0 | 添加更多书籍//");
        assertEquals("恢复成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.getRestoreFlag());
        assertFalse(new File(PathUtil.getBackupFilePath()).exists());

        saveBook("b106", "重生之小城医生", "叶知秋");
        // A static call, with no handle on the fragment needed; the new book then lists before r1.
        BookShelfFragment.notifyRefresh();
        waitForShelf(a, "书架 · 共2本 | 重生之小城医生-叶知秋/未读/0 | 备份里的书-某人/未读/0 | 添加更多书籍//");
    }

    /** Shelf cells over the items, the first cell bound to each item but the last, then rebound to the last. */
    private ImageView[] reboundCovers(AdapterEntity... entities) {
        List<AdapterItem<AdapterEntity, BookShelfStatus>> items = new ArrayList<>();
        for (AdapterEntity e : entities) items.add(new AdapterItem<AdapterEntity, BookShelfStatus>(e, new BookShelfStatus()));
        BookShelfAdapter adapter = new BookShelfAdapter(app, 90);
        adapter.setItems(items);
        GridView grid = new GridView(app);
        // One cover per item but the last, since the last item is where every cell ends up.
        ImageView[] covers = new ImageView[items.size() - 1];
        for (int i = 0; i < covers.length; i++) {
            // A cell is made for item i, which starts its cover load, and is at once reused for
            // the last item. Any load for i therefore finishes after the cell already shows
            // something else.
            View cell = adapter.getView(i, null, grid);
            adapter.getView(covers.length, cell, grid);
            covers[i] = cell.findViewById(R.id.item_book_shelf_iv);
        }
        return covers;
    }

    private static Book onlineBook(String id) {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(id);
        // The path ends in the id plus .png, which is what holdImages matches on in the next test.
        book.setEbookCoverURL("img/cover/" + id + ".png");
        return book;
    }

    private static BookGroup group() {
        BookGroup group = new BookGroup();
        group.setGroupId(7);
        return group;
    }

    @Test
    public void aBookOrGroupCoverLoadFinishingAfterTheCellShowsTheAddTileLeavesTheTile() throws Exception {
        Book tile = new Book();
        // The id DEFAULT marks the add-books tile, as the expected drawable below shows.
        tile.setBookID("DEFAULT");
        ImageView[] covers = reboundCovers(onlineBook("b101"), group(), tile);
        // Every load, the group's included, finishes after each cell shows the tile, and each
        // cover must still hold the tile's drawable.
        finishTasks();
        for (ImageView cover : covers) {
            assertEquals(R.drawable.bookshelf__add_book_view_bg, shadowOf(cover.getDrawable()).getCreatedFromResId());
        }
    }

    /** b101's cover loads after the cell shows the group's; b101x's fails after it shows b102's. */
    @Test
    public void aCoverLoadFinishingAfterTheCellShowsAnotherLoadedCoverLeavesIt() throws Exception {
        AdapterEntity[][] cases = {{onlineBook("b101"), group()}, {onlineBook("b101x"), onlineBook("b102")}};
        for (AdapterEntity[] c : cases) {
            // The latch holds only the image whose path ends with the first item's file, so the
            // second item's cover can load first.
            CountDownLatch go = holdImages("/" + ((Book) c[0]).getBookID() + ".png");
            ImageView cover = reboundCovers(c)[0];
            // The cell shows the second item's loaded bitmap before the held load is let go.
            waitFor("the loaded cover", () -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null);
            Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
            // Releasing the held load must leave that same bitmap in place, not recycled.
            go.countDown();
            finishTasks();
            assertTrue(cover.getDrawable() instanceof BitmapDrawable);
            assertSame(shown, ((BitmapDrawable) cover.getDrawable()).getBitmap());
            assertFalse(shown.isRecycled());
        }
    }
}

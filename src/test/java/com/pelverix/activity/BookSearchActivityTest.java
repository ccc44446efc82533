/*
 * Drives BookSearchActivity against the test server. It covers hot words and their groups, typed
 * suggestions, search results with paging and pull-down refresh, recommendations for a word with
 * no results, history, adding to the shelf from a row or from the details screen, the back key,
 * and cover loads that finish after a cell has been reused. The tests read the activity's fields
 * directly and wait on adapter contents, because each action's results reach the main looper from
 * background tasks. The shelf is read and written through the BookDao from the app's RoboGuice
 * injector, and the expected words and ids come from the server's fixed data.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.AppTest;
import com.pelverix.R;
import com.pelverix.adapter.BaseItemAdapter;
import com.pelverix.adapter.BookItemAdapter;
import com.pelverix.db.BookDao;
import com.pelverix.holder.AddableItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookSearchRecommendItem;
import com.pelverix.model.StringItem;
import com.pelverix.model.bookdetail.BookItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import listadapter.AdapterItem;
import roboguice.RoboGuice;

public class BookSearchActivityTest extends AppTest {

    /**
     * setup() creates and resumes the screen. The hot words come from a server call, so the grid
     * stays empty until waitFor has idled the looper through the reply.
     */
    private BookSearchActivity open() throws InterruptedException {
        BookSearchActivity a = Robolectric.buildActivity(BookSearchActivity.class, BookSearchActivity.buildIntent(app)).setup().get();
        waitFor("the hot words", () -> a.hotKeyGrid.getAdapter().getCount() > 0);
        return a;
    }

    /** The texts of the rows (StringItem data) or, for books, their titles. */
    private static List<String> texts(BaseItemAdapter adapter) {
        // Each row becomes one string: a StringItem gives its text, a Book gives "book:" plus its
        // title, a BookItem gives its id, and any other data gives "related". For example, a
        // heading followed by a shelf match gives [heading, book:title].
        List<String> out = new ArrayList<>();
        for (AdapterItem item : adapter.getItems()) {
            Object d = item.getData();
            out.add(d instanceof StringItem ? ((StringItem) d).getStr() : d instanceof Book ? "book:" + ((Book) d).getBookTitle()
                    : d instanceof BookItem ? ((BookItem) d).getId() : "related");
        }
        return out;
    }

    private static int bookRows(BaseItemAdapter adapter) {
        int n = 0;
        // Only BookItem rows are counted, so headings and related-book rows do not add to the page
        // sizes checked below.
        for (AdapterItem item : adapter.getItems()) if (item.getData() instanceof BookItem) n++;
        return n;
    }

    private void search(BookSearchActivity a, String word, int rows) throws InterruptedException {
        // Setting the text only drives the suggestions; the search itself runs on the search
        // button.
        a.searchEdit.setText(word);
        a.searchImg.performClick();
        // the list is hidden while the search runs
        waitFor(word + " results", () -> a.resultList.getVisibility() == View.VISIBLE && a.resultAdapter.getCount() >= rows);
    }

    private BookDao bookDao() {
        // The same injector the app uses, so the books saved here are the ones the screen sees.
        return RoboGuice.getInjector(app).getInstance(BookDao.class);
    }

    @Test
    public void hotWordsShowInGroupsOfTenAndOneWithALandingOpensIt() throws Exception {
        BookSearchActivity a = open();
        BaseItemAdapter words = (BaseItemAdapter) a.hotKeyGrid.getAdapter();
        // The first group shows ten words, and the change button moves to the next group of four.
        // Pressing it again wraps to the first group, so the server's list holds 14 words, 10 plus
        // 4.
        assertEquals(10, words.getCount());
        assertEquals("江湖夜雨", texts(words).get(0));
        a.findViewById(R.id.act_book_search_change_new_keyword_tmp).performClick();
        assertEquals(4, words.getCount());
        assertFalse(texts(words).contains("江湖夜雨"));
        a.findViewById(R.id.act_book_search_change_new_keyword_tmp).performClick();
        assertEquals("江湖夜雨", texts(words).get(0));

        // "星河远航" lands on its book instead of searching
        a.hotKeyGrid.performItemClick(null, texts(words).indexOf("星河远航"), 0);
        // getNextStartedActivity pops the intent Robolectric recorded, so this check reads the
        // screen the click just opened.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("b101", next.getStringExtra(BookDetailsActivity.EXTRA_BOOK_ID));
    }

    @Test
    public void typingShowsMatchingShelfBooksAndOnlineSuggestions() throws Exception {
        // The shelf book is saved before the screen opens, so the local half of the suggestions
        // has a match.
        Book shelf = new Book();
        shelf.setBookID("b101");
        shelf.setBookTitle("星河远航");
        shelf.setPrimaryCategory("1");
        bookDao().saveBook(shelf);
        BookSearchActivity a = open();
        a.searchEdit.setText("星河");
        waitFor("the online suggestions", () -> texts(a.suggestAdapter).contains("在线书库"));
        // Order: the shelf heading, the shelf match, the online heading, then the server's
        // suggestion.
        assertEquals("[本地书架, book:星河远航, 在线书库, 星河远航]", texts(a.suggestAdapter).toString());
        // While suggestions show, the hot words are hidden and the clear button appears.
        assertEquals(View.VISIBLE, a.lenovoList.getVisibility());
        assertEquals(View.GONE, a.hotKeyLayout.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_actionbar_delete_search_img_new).getVisibility());
    }

    @Test
    public void searchShowsResultsTheEndLoadsTheNextPageAndPullDownReloads() throws Exception {
        BookSearchActivity a = open();
        // Page 1 holds 50 books.
        search(a, "江湖", 50);
        assertEquals(50, a.resultAdapter.getCount());
        assertEquals(View.GONE, a.hotKeyLayout.getVisibility());

        // scrolled to the last book, the list asks for page 2 (11 more, the last page)
        idleFor(100);
        // Selects the last row before the footer. The idle passes before and after let the list
        // lay out, so the position is real when the scroll-state callback runs.
        a.resultList.setSelection(a.resultList.getCount() - 1 - a.resultList.getFooterViewsCount());
        idleFor(100);
        // The idle scroll state at the bottom is what asks for the next page. It is called
        // directly because no touch scroll happens.
        a.resultList.onScrollStateChanged(a.resultList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 50 + 11 = 61 book rows.
        waitFor("page 2", () -> bookRows(a.resultAdapter) == 61);
        // After the last page the test expects false, so no third page is asked for.
        assertFalse(a.onBottomRefresh());

        // A top refresh replaces the list with page 1, so the count drops back to 50.
        a.onTopRefresh();
        waitFor("page 1 again", () -> a.resultAdapter.getCount() == 50);
    }

    @Test
    public void aWordWithoutResultsShowsTheRecommendedBooks() throws Exception {
        BookSearchActivity a = open();
        // The server has no books for this word. search waits for at least one row, which here is
        // a recommended book.
        search(a, "末日废土", 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.act_book_search_result_msg).getVisibility());
        // Every row is a BookItem, so no heading or related row sits among the recommendations.
        assertEquals(bookRows(a.resultAdapter), a.resultAdapter.getCount());
    }

    @Test
    public void anEmptyBoxSearchesTheLoadedHintOrToastsTheDefaultHint() throws Exception {
        BookSearchActivity a = open();
        // Tapping the box loads a hint, which is the first hot word.
        a.searchEdit.performClick();
        waitFor("the hint", () -> "江湖夜雨".equals(String.valueOf(a.searchEdit.getHint())));
        // With the box empty, the search uses the hint as its word and records it first in the
        // history.
        a.searchImg.performClick();
        waitFor("the hint's results", () -> a.resultList.getVisibility() == View.VISIBLE && bookRows(a.resultAdapter) > 0);
        assertEquals("江湖夜雨", texts(a.historyAdapter).get(0));

        a.searchEdit.setText("x");
        // The clear button empties the box and brings back the hot words. The test then expects a
        // search from the empty box to toast the default hint instead of searching.
        a.deleteSearchImg.performClick();
        assertEquals(View.VISIBLE, a.hotKeyLayout.getVisibility());
        a.searchImg.performClick();
        assertEquals("搜我的书架或在线书库", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsTheWordsNewestFirstAndClearingAsksThenEmptiesIt() throws Exception {
        BookSearchActivity a = open();
        search(a, "江湖", 1);
        search(a, "机甲", 1);
        search(a, "江湖", 1);
        // Searching again for a word moves it to the front instead of adding a duplicate: searches
        // A, B, A give [A, B].
        waitFor("the history", () -> texts(a.historyAdapter).equals(List.of("江湖", "机甲")));
        // Back from the results shows the history list again.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, a.historyList.getVisibility());

        // Tapping the history heading asks before clearing, and the positive button confirms.
        a.findViewById(R.id.act_book_search_his_head_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("清除提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor lets the clearing that was posted to the main looper run.
        idleFor(10);
        assertEquals(0, a.historyAdapter.getCount());
        assertEquals(View.GONE, a.historyList.getVisibility());

        // A new screen shows no history, so clearing removed the stored words as well as the rows.
        BookSearchActivity again = open();
        idleFor(100);
        assertEquals(0, again.historyAdapter.getCount());
    }

    @Test
    public void addingAResultPutsItOnTheShelfAndMarksTheRow() throws Exception {
        BookSearchActivity a = open();
        search(a, "机甲", 2);
        // the book, then the row of related books
        assertTrue(a.resultAdapter.getAdapterItem(1).getData() instanceof BookSearchRecommendItem);
        // getView with no convert view builds and binds row 0 from scratch.
        View row = a.resultAdapter.getView(0, null, a.resultList);
        TextView add = row.findViewById(R.id.item_book_list_search_add_shelf);
        // The add button's label before the book is added.
        assertEquals("书架", add.getText().toString());
        add.performClick();
        waitFor("the add", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("添加成功"));
        // Rebinding into the same row view updates the same TextView, so add's text now follows
        // the item's new state.
        a.resultAdapter.getView(0, row, a.resultList);
        assertEquals("已在书架", add.getText().toString());
        assertTrue(bookDao().getLocalBookKeys().containsKey("b102"));
        // listBooksByGroup(-1, null) is expected to list the added book first.
        assertEquals("机甲黎明", bookDao().listBooksByGroup(-1, null).get(0).getBookTitle());

        // a new search knows the shelf's books
        BookSearchActivity b = open();
        search(b, "机甲", 1);
        // The new screen marks the row as added from the shelf alone, and the row's state is an
        // AddableItem.
        assertTrue(((AddableItem) b.resultAdapter.getAdapterItem(0).getState()).isAdded());
    }

    /** A cover cell rebound while its book's cover loads (b101's, or b101x's that fails) keeps the next book's cover. */
    @Test
    public void aCoverLoadFinishingAfterTheCellShowsAnotherBookLeavesThatCover() throws Exception {
        // In each case the first book's cover is held and the second book's cover is the one the
        // reused cell must keep.
        String[][] cases = {{"b101", "b102"}, {"b101x", "b103"}};
        for (String[] c : cases) {
            // Only URIs ending in the first id's file wait on the latch.
            CountDownLatch go = holdImages("/" + c[0] + ".png");
            BookItemAdapter covers = new BookItemAdapter(app);
            for (String id : c) covers.addItem(new BookItem(id, id, "", "", null, "img/cover/" + id + ".png"), null);
            GridView grid = new GridView(app);
            // The cell is bound to item 0, which starts the held load, and is then reused for item
            // 1. Item 0's load therefore finishes on a view that now shows another book.
            View cell = covers.getView(0, null, grid);
            covers.getView(1, cell, grid);
            ImageView cover = cell.findViewById(R.id.item_other_user_bf_iv);
            // Item 1's cover is not held, so it arrives first.
            waitFor(c[1] + "'s cover", () -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null);
            Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
            // Opening the latch lets item 0's load finish; finishTasks waits for it and runs its
            // posted result.
            go.countDown();
            finishTasks();
            assertTrue(c[0], cover.getDrawable() instanceof BitmapDrawable);
            // The same bitmap object, still not recycled, shows that the late load neither
            // replaced nor recycled the cover now showing.
            assertSame(c[0], shown, ((BitmapDrawable) cover.getDrawable()).getBitmap());
            assertFalse(c[0], shown.isRecycled());
        }
    }

    @Test
    public void aResultOpensItsDetailsAndAddingThereMarksItOnReturn() throws Exception {
        BookSearchActivity a = open();
        search(a, "机甲", 1);
        // The list's positions count header views, so the first result sits at
        // getHeaderViewsCount().
        a.resultList.performItemClick(null, a.resultList.getHeaderViewsCount(), 0);
        // The details screen is started for a result, so an add there can be reported back.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("b102", intent.getStringExtra(BookDetailsActivity.EXTRA_BOOK_ID));

        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        TextView add = details.findViewById(R.id.act_book_details_add);
        // The add button is enabled once the details have loaded.
        waitFor("the details", () -> add.isEnabled());
        assertEquals("机甲黎明", ((TextView) details.findViewById(R.id.act_book_details_title)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.act_book_details_desc)).getText().length() > 0);
        add.performClick();
        // The result code RESULT_OK shows that the details screen reported the add.
        waitFor("the add", () -> shadowOf(details).getResultCode() == Activity.RESULT_OK);
        assertTrue(bookDao().getLocalBookKeys().containsKey("b102"));

        // Delivers that result to the search screen as if details had finished, which marks row 0
        // as added without a new search.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(((AddableItem) a.resultAdapter.getAdapterItem(0).getState()).isAdded());
    }

    @Test
    public void backFromResultsReturnsToTheHotWordsAndBackAgainCloses() throws Exception {
        BookSearchActivity a = open();
        search(a, "江湖", 1);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is handled (true) and returns to the hot words without finishing; the
        // second finishes the screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.VISIBLE, a.hotKeyLayout.getVisibility());
        assertEquals(View.GONE, a.resultList.getVisibility());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}

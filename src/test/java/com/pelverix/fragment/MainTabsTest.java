/*
 * Launches MainActivity on a chosen tab and checks each tab through its fragment's views, found by
 * the fragment's simple class name as tag. Rows are counted without list headers and footers, taps
 * are shifted by the header count, and the next started activity is checked for its class and
 * extras. Answers come from the base's server; pointing HttpService at a port where nothing
 * answers brings out the error and cache paths. The drawer test follows the temporary user and
 * then two logins, the last one refreshed from a background thread.
 */
package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelverix.AppTest;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.http.HttpService;
import com.pelverix.util.AppPreferences;

import org.junit.Test;

import netconfig.SocialConfigProvider;

/** The featured, library, discover and social tabs of MainActivity, and the user centre in its drawer. */
public class MainTabsTest extends AppTest {

    /** A base URL where no server answers. */
    private static final String SERVER_DOWN = "http://127.0.0.1:1/";

    private MainActivity launchTab(int tab) {
        MainActivity a = launch().get();
        a.selectTab(tab);
        // A short idle lets the newly selected tab's fragment attach before its views are looked
        // up.
        idleFor(10);
        return a;
    }

    /** The view of the tab's fragment. */
    private static <T extends View> T view(MainActivity a, Class<?> tab, int id) {
        // Each tab's fragment is looked up by its simple class name as tag.
        return a.getSupportFragmentManager().findFragmentByTag(tab.getSimpleName()).getView().findViewById(id);
    }

    /** Rows of a list or grid, without the list's header and footer. */
    private static int rows(AdapterView<?> list) {
        // Only a ListView has header and footer counts; for a grid, the adapter count is taken
        // whole.
        int extra = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
        return list.getAdapter().getCount() - extra;
    }

    private static void tapRow(AdapterView<?> list, int row) {
        int position = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        // No view is passed; the position also serves as the id.
        list.performItemClick(null, position, position);
    }

    private Intent started(Class<?> screen) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void featuredListsTheRecommendedBooksAndABookOpensItsDetails() throws Exception {
        MainActivity a = launchTab(1);
        ListView list = view(a, BookHotFragment.class, R.id.fg_book_list_lv);
        waitFor("the recommended books", () -> rows(list) == 7);
        idleFor(10);
        // getChildAt counts the headers, so the first book row sits after them.
        View first = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("星河远航", ((TextView) first.findViewById(R.id.item_book_list_title)).getText().toString());
        assertEquals("林远舟", ((TextView) first.findViewById(R.id.item_book_list_author)).getText().toString());
        tapRow(list, 0);
        // The first book, b101, is what the details screen receives as its id.
        assertEquals("b101", started(BookDetailsActivity.class).getStringExtra(BookDetailsActivity.EXTRA_BOOK_ID));
    }

    private static void scrollToEnd(ListView list) {
        // Selects the last row before the footers. The list itself is the scroll listener, and the
        // idle state is sent to it directly, which starts the next page.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        idleFor(10);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void theLibraryListsCategoriesACategorysBooksPageAfterPageAndBackReturns() throws Exception {
        MainActivity a = launchTab(2);
        ListView list = view(a, BookLibraryFragment.class, R.id.fg_book_list_lv);
        TextView title = view(a, BookLibraryFragment.class, R.id.fg_book_list_title);
        waitFor("the categories", () -> rows(list) == 6);
        tapRow(list, 1);
        assertEquals("‹ 武侠", title.getText().toString());
        waitFor("the first page", () -> rows(list) == 20);
        // Pages of 20 give 40 and then 60; the last page holds one book, for 61.
        for (int n : new int[] {40, 60, 61}) {
            scrollToEnd(list);
            waitFor("the books up to " + n, () -> rows(list) == n);
        }
        scrollToEnd(list);
        // Gives a further request time to come back, if one were made.
        idleFor(300);
        assertEquals("no page after the last", 61, rows(list));
        // a tap on the selected tab takes the list back to its top
        ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        idleFor(10);
        assertTrue("the first row shows", list.getFirstVisiblePosition() <= list.getHeaderViewsCount());

        // Row 60 is the single book of the final page.
        tapRow(list, 60);
        assertTrue(started(BookDetailsActivity.class).hasExtra(BookDetailsActivity.EXTRA_BOOK_ID));
        // Back in a category returns to the category list rather than leaving the app.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("书库", title.getText().toString());
        waitFor("the categories again", () -> rows(list) == 6);
        assertFalse(a.isFinishing());
    }

    @Test
    public void discoverListsTheHotWordsAWordSearchesItAndTheBoxOpensTheSearch() throws Exception {
        MainActivity a = launchTab(3);
        AdapterView<?> grid = view(a, BookSearchFragment.class, R.id.fg_book_search_grid);
        waitFor("the hot words", () -> rows(grid) == 14);
        tapRow(grid, 0);
        // The first of the 14 hot words is the keyword the search screen receives.
        assertEquals("江湖夜雨", started(BookSearchActivity.class).getStringExtra("keyWords"));
        view(a, BookSearchFragment.class, R.id.fg_book_search_box).performClick();
        // The search box opens the same screen with no keyword extra.
        assertNull(started(BookSearchActivity.class).getStringExtra("keyWords"));
    }

    @Test
    public void discoverShowsAnErrorWithoutServerOrCacheThenTheCachedWordsWithoutServer() throws Exception {
        // Nothing answers here and no words are cached yet, so the message shows.
        HttpService.setBaseUrl(SERVER_DOWN);
        MainActivity a = launchTab(3);
        View msg = view(a, BookSearchFragment.class, R.id.fg_book_search_msg);
        waitFor("the error", () -> msg.getVisibility() == View.VISIBLE);
        // the server is back: a tap on the message loads the words (and keeps them)
        HttpService.setBaseUrl(server.getBaseUrl());
        msg.performClick();
        AdapterView<?> grid = view(a, BookSearchFragment.class, R.id.fg_book_search_grid);
        waitFor("the hot words", () -> rows(grid) == 14);

        // With the server down again, a new launch still shows the 14 words kept from the last
        // load and hides the message.
        HttpService.setBaseUrl(SERVER_DOWN);
        MainActivity again = launchTab(3);
        AdapterView<?> kept = view(again, BookSearchFragment.class, R.id.fg_book_search_grid);
        waitFor("the kept words", () -> rows(kept) == 14);
        assertEquals(View.GONE, view(again, BookSearchFragment.class, R.id.fg_book_search_msg).getVisibility());
    }

    @Test
    public void theSocialTabShowsTheConfiguredPage() throws Exception {
        // The social configuration is loaded before launch; the page shown is built on the
        // server's base URL.
        SocialConfigProvider.load();
        MainActivity a = launchTab(4);
        WebView page = view(a, SocialFragment.class, R.id.act_webview_wv);
        assertEquals(server.getBaseUrl() + "social/page", shadowOf(page).getLastLoadedUrl());
    }

    private static boolean defaultIcon(ImageView icon) {
        // Compares the resource the drawable was made from with the default user icon.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_user_default;
    }

    @Test
    public void theDrawerShowsTheTempUserThenTheLoggedInUsersAndTheDefaultIconWithoutOne() throws Exception {
        MainActivity a = launch().get();
        // A temporary user is signed in at launch; the test waits until the preferences hold it.
        waitFor("the temp user", () -> AppPreferences.getUser() != null);
        View menu = a.getMenuDrawer().getMenuContainer();
        TextView name = menu.findViewById(R.id.fg_user_center_name);
        TextView gold = menu.findViewById(R.id.fg_user_center_gold);
        ImageView icon = menu.findViewById(R.id.fg_user_center_icon);
        a.openMenuDrawer();
        // Time for the drawer to open and fill its views.
        idleFor(500);
        assertEquals(AppPreferences.getUser().getUserName(), name.getText().toString());
        assertTrue(name.getText().toString().startsWith("游客"));
        assertEquals("金币：0", gold.getText().toString());
        assertTrue(defaultIcon(icon));

        a.closeMenuDrawer();
        // The preferences hold u1001 once the login completes, which the next line waits for.
        MainActivity.sendLoginEventWithCredentials(a, a.getLocation(), "u1001", "123456");
        waitFor("u1001", () -> "u1001".equals(AppPreferences.getUser().getUserID()));
        a.openMenuDrawer();
        idleFor(500);
        assertEquals("书友小林", name.getText().toString());
        assertEquals("金币：120", gold.getText().toString());
        // The icon loads after the name and gold, so it is polled.
        waitFor("u1001's icon", () -> !defaultIcon(icon));

        // a refresh asked from a background task (after a sync) while the drawer is open
        MainActivity.sendLoginEventWithCredentials(a, a.getLocation(), "u1002", "abc123");
        waitFor("u1002", () -> "u1002".equals(AppPreferences.getUser().getUserID()));
        // The event is sent from another thread, as a background sync would send it, and the new
        // name must still reach the drawer's view.
        Thread sync = new Thread(MainActivity::sendUserCenterEvent);
        sync.start();
        sync.join();
        waitFor("u1002 in the drawer", () -> "阿青".equals(name.getText().toString()));
        // u1002 has no icon, so the default comes back in place of u1001's.
        assertTrue(defaultIcon(icon));
    }
}

package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelverix.AppTest;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.http.HttpService;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bookserver.BookServer;

public class WebViewTCBannerActivityTest extends AppTest {

    /**
     * The activity adds its own query parameters to this URL before loading it.
     */
    private WebViewTCBannerActivity open() {
        Intent intent = WebViewTCBannerActivity.createIntent(app, "活动", HttpService.getAbsoluteUrl("banner"));
        return Robolectric.buildActivity(WebViewTCBannerActivity.class, intent).setup().get();
    }

    private static WebView web(WebViewTCBannerActivity a) {
        return a.findViewById(R.id.act_webview_wv);
    }

    /**
     * This is the client the activity installed; the tests call it directly to fake page events
     * without a browser engine.
     */
    private static WebViewClient client(WebViewTCBannerActivity a) {
        return shadowOf(web(a)).getWebViewClient();
    }

    @Test
    public void loadsThePageWithDateIdfaAndUid() throws Exception {
        AppPreferences.setUser(HttpService.post("api/user/login", User.class, "uid", "u1001", "pwd", "123456"));
        WebViewTCBannerActivity wb = open();
        // The query must hold the date as yyyy-MM-dd HH:mm:ss, with the space encoded as %20 and
        // colons as %3A, then a non-empty idfa and the logged-in uid, in that order.
        String url = shadowOf(web(wb)).getLastLoadedUrl();
        assertTrue(url, url.matches(Pattern.quote(HttpService.getAbsoluteUrl("banner"))
                + "\\?date=\\d{4}-\\d\\d-\\d\\d%20\\d\\d%3A\\d\\d%3A\\d\\d&idfa=[^&]+&uid=u1001"));
        assertEquals("活动", wb.getActionBar().getTitle().toString());
        // The loading dialog appears when the page starts and is dismissed when it finishes.
        client(wb).onPageStarted(web(wb), url, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client(wb).onPageFinished(web(wb), url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOrdinaryWebLinkLoadsInThePage() {
        WebViewTCBannerActivity wb = open();
        // Returning false lets the WebView load an ordinary http link itself, and no screen is
        // started.
        assertFalse(client(wb).shouldOverrideUrlLoading(web(wb), server.getBaseUrl() + "social/page"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loadErrorShowsRetryAndTapReloads() {
        WebViewTCBannerActivity wb = open();
        View retry = wb.findViewById(R.id.fg_book_list_all_retry);
        assertEquals(View.GONE, retry.getVisibility());
        // The retry tap must reload whichever URL failed, not the original banner URL.
        String failing = HttpService.getAbsoluteUrl("banner?date=x");
        client(wb).onReceivedError(web(wb), WebViewClient.ERROR_CONNECT, "refused", failing);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(failing, shadowOf(web(wb)).getLastLoadedUrl());
        assertEquals(View.GONE, retry.getVisibility());
    }

    /** The app links of the page at url (as a browser sends it), the first of each action. */
    private static Map<String, String> links(String url) throws Exception {
        // Fetches the page with a plain URL stream, without a WebView, and decodes it as UTF-8.
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> links = new HashMap<>();
        Matcher m = Pattern.compile("href=\"(protocol://(\\w+)[^\"]*)\"").matcher(page);
        while (m.find()) links.putIfAbsent(m.group(2), m.group(1));
        return links;
    }

    /** The next started screen of the class, skipping others. */
    private Intent waitForStarted(Class<?> screen) throws InterruptedException {
        // Each poll takes one intent off the queue and throws it away unless it targets the wanted
        // class, so screens started earlier are skipped.
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theActivityPopupOpensTheBannerWhoseLoginLinkOpensTheLoginForm() throws Exception {
        launch();
        // The update dialog shown on launch is closed first, and only then does the activity popup
        // appear.
        waitFor("the update dialog", () -> shownDialogWith(R.id.layout_app_update_close) != null);
        shownDialogWith(R.id.layout_app_update_close).findViewById(R.id.layout_app_update_close).performClick();
        waitFor("the activity popup", () -> shownDialogWith(R.id.dialog_image_desc) != null);
        AlertDialog popup = (AlertDialog) shownDialogWith(R.id.dialog_image_desc);
        assertEquals("新书季开启，签到领金币看好书", ((TextView) popup.findViewById(R.id.dialog_image_desc)).getText().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent page = waitForStarted(WebViewTCBannerActivity.class);
        // Confirming the popup starts the banner screen with tan_chuang as its stat source.
        assertEquals("tan_chuang", page.getStringExtra(SupperActivity.EXTRA_STAT_FROM));
        WebViewTCBannerActivity wb = Robolectric.buildActivity(WebViewTCBannerActivity.class, page).setup().get();
        String url = shadowOf(web(wb)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "banner?date="));
        // The login link is scraped from the URL the screen really loaded, including its date,
        // idfa and uid query; true means the app handles the link instead of the WebView.
        assertTrue(client(wb).shouldOverrideUrlLoading(web(wb), links(url).get("login")));
        waitForStarted(LoginActivityNew.class);
    }

    @Test
    public void pageLinksOpenTheirScreens() throws Exception {
        // Links are scraped once from the bare banner URL, independent of the screen under test.
        Map<String, String> links = links(HttpService.getAbsoluteUrl("banner"));
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("login", LoginActivityNew.class);
        screens.put("openbook", BookDetailsActivity.class);
        screens.put("seriesbook", SpecialBookDetailsActivity.class);
        screens.put("partnerbook", BookListActivity.class);
        screens.put("searchbook", BookSearchActivity.class);
        WebViewTCBannerActivity wb = open();
        for (Map.Entry<String, Class<?>> e : screens.entrySet()) {
            assertTrue(client(wb).shouldOverrideUrlLoading(web(wb), links.get(e.getKey())));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(e.getKey(), e.getValue().getName(), started.getComponent().getClassName());
            // A non-null result from resolveActivity proves the target is declared in the
            // manifest, so a real start would succeed.
            assertNotNull(e.getKey() + " declared", app.getPackageManager().resolveActivity(started, 0));
            // For a link with jsondata, the first value of its JSON object must appear among the
            // intent's extras under any key; links without jsondata are checked only for their
            // target.
            String json = Uri.parse(links.get(e.getKey())).getQueryParameter("jsondata");
            if (json == null) continue;
            String value = JsonParser.parseString(json).getAsJsonObject().entrySet().iterator().next().getValue().getAsString();
            List<String> extras = new ArrayList<>();
            for (String k : started.getExtras().keySet()) extras.add(String.valueOf(started.getExtras().get(k)));
            assertTrue(e.getKey() + " " + extras, extras.contains(value));
        }
        assertFalse(wb.isFinishing());
        // The exit link finishes the banner screen instead of starting another.
        client(wb).shouldOverrideUrlLoading(web(wb), links.get("exit"));
        assertTrue(wb.isFinishing());
    }

    /** The list screen of the started intent, once its books came. */
    private BookListActivity openList(Intent intent, int books) throws Exception {
        // asSubclass throws, and so fails the test, if the started class is not BookListActivity
        // or a subclass.
        Class<? extends BookListActivity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(BookListActivity.class);
        BookListActivity list = Robolectric.buildActivity(screen, intent).setup().get();
        // The row count must match exactly; with 0 the wait ends at once, leaving the caller to
        // wait for the error view.
        waitFor(screen.getSimpleName() + "'s books", () -> rows(list).size() == books);
        return list;
    }

    /** The book titles the list's rows show. */
    private static List<String> rows(BookListActivity list) {
        ListView lv = list.findViewById(R.id.fg_book_list_lv);
        List<String> titles = new ArrayList<>();
        // Only positions between the header and footer views are books; each row is built through
        // the adapter, so rows off screen are counted too.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            titles.add(((TextView) row.findViewById(R.id.item_book_list_title)).getText().toString());
        }
        return titles;
    }

    private static String title(BookListActivity list) {
        return ((TextView) list.findViewById(R.id.fg_book_list_title)).getText().toString();
    }

    @Test
    public void seriesAndPartnerLinksListTheirBooksUnderTheirNameAndATapOpensDetails() throws Exception {
        Map<String, String> links = links(HttpService.getAbsoluteUrl("banner"));
        WebViewTCBannerActivity wb = open();
        // Each case lists the link action, the list title, the row count, the first row's title
        // and the book id that row opens.
        String[][] cases = {{"seriesbook", "江湖夜雨", "60", "江湖夜雨 第1卷", "b201-1"}, {"partnerbook", "青柠书城", "2", "青柠的夏天", "b301"}};
        for (String[] c : cases) {
            client(wb).shouldOverrideUrlLoading(web(wb), links.get(c[0]));
            BookListActivity list = openList(shadowOf(app).getNextStartedActivity(), Integer.parseInt(c[2]));
            assertEquals(c[1], title(list));
            assertEquals(c[3], rows(list).get(0));
            ListView lv = list.findViewById(R.id.fg_book_list_lv);
            // The position just after the headers is the first book.
            lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
            Intent details = shadowOf(app).getNextStartedActivity();
            assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals(c[4], details.getStringExtra(BookDetailsActivity.EXTRA_BOOK_ID));
        }
    }

    @Test
    public void anUnknownIdOrADownServerShowsTheErrorAndRetryLoadsOnceItAnswers() throws Exception {
        BookListActivity partner = openList(BookListActivity.createPartnerIntent(app, "p9", ""), 0);
        waitFor("the unknown partner's error", () -> partner.findViewById(R.id.fg_book_list_msg).getVisibility() == View.VISIBLE);
        // A server started and stopped at once leaves a base URL where nothing answers.
        BookServer down = BookServer.start(0);
        HttpService.setBaseUrl(down.getBaseUrl());
        down.stop();
        BookListActivity series = openList(SpecialBookDetailsActivity.createIntent(app, "b201"), 0);
        View error = series.findViewById(R.id.fg_book_list_msg);
        waitFor("the down server's error", () -> error.getVisibility() == View.VISIBLE);
        HttpService.setBaseUrl(server.getBaseUrl());
        // With the base URL pointed back at the live server, the tap hides the error and reloads
        // the 60 volumes.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        waitFor("the volumes", () -> rows(series).size() == 60);
        assertEquals("江湖夜雨", title(series));
    }

    @Test
    public void backGoesBackInThePageFirst() {
        WebViewTCBannerActivity wb = open();
        // While the page has history, back goes back inside it and the screen stays open.
        shadowOf(web(wb)).setCanGoBack(true);
        assertTrue(wb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web(wb)).getGoBackInvocations());
        assertFalse(wb.isFinishing());
        shadowOf(web(wb)).setCanGoBack(false);
        assertTrue(wb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Without history the key down is still consumed; the tracked key up finishes the screen,
        // and the go-back count stays at 1.
        wb.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        assertEquals(1, shadowOf(web(wb)).getGoBackInvocations());
        assertTrue(wb.isFinishing());
    }
}

package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonParser;
import com.pelverix.AppTest;
import com.pelverix.R;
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

public class WebViewTCBannerActivityTest extends AppTest {

    private WebViewTCBannerActivity open() {
        Intent intent = WebViewTCBannerActivity.createIntent(app, "活动", HttpService.getAbsoluteUrl("banner"));
        return Robolectric.buildActivity(WebViewTCBannerActivity.class, intent).setup().get();
    }

    private static WebView web(WebViewTCBannerActivity a) {
        return a.findViewById(R.id.act_webview_wv);
    }

    private static WebViewClient client(WebViewTCBannerActivity a) {
        return shadowOf(web(a)).getWebViewClient();
    }

    @Test
    public void loadsThePageWithDateIdfaAndUid() throws Exception {
        AppPreferences.setUser(HttpService.post("api/user/login", User.class, "uid", "u1001", "pwd", "123456"));
        WebViewTCBannerActivity wb = open();
        String url = shadowOf(web(wb)).getLastLoadedUrl();
        assertTrue(url, url.matches(Pattern.quote(HttpService.getAbsoluteUrl("banner"))
                + "\\?date=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d&idfa=[^&]+&uid=u1001"));
        assertEquals("活动", wb.getActionBar().getTitle().toString());
        client(wb).onPageStarted(web(wb), url, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client(wb).onPageFinished(web(wb), url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadErrorShowsRetryAndTapReloads() {
        WebViewTCBannerActivity wb = open();
        View retry = wb.findViewById(R.id.fg_book_list_all_retry);
        assertEquals(View.GONE, retry.getVisibility());
        String failing = HttpService.getAbsoluteUrl("banner?date=x");
        client(wb).onReceivedError(web(wb), WebViewClient.ERROR_CONNECT, "refused", failing);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(failing, shadowOf(web(wb)).getLastLoadedUrl());
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void pageLinksOpenTheirScreens() throws Exception {
        String page;
        try (InputStream in = new URL(HttpService.getAbsoluteUrl("banner")).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> links = new HashMap<>();
        Matcher m = Pattern.compile("href=\"(protocol://(\\w+)[^\"]*)\"").matcher(page);
        while (m.find()) links.putIfAbsent(m.group(2), m.group(1));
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
            assertNotNull(e.getKey() + " declared", app.getPackageManager().resolveActivity(started, 0));
            String json = Uri.parse(links.get(e.getKey())).getQueryParameter("jsondata");
            if (json == null) continue;
            String value = JsonParser.parseString(json).getAsJsonObject().entrySet().iterator().next().getValue().getAsString();
            List<String> extras = new ArrayList<>();
            for (String k : started.getExtras().keySet()) extras.add(String.valueOf(started.getExtras().get(k)));
            assertTrue(e.getKey() + " " + extras, extras.contains(value));
        }
        assertFalse(wb.isFinishing());
        client(wb).shouldOverrideUrlLoading(web(wb), links.get("exit"));
        assertTrue(wb.isFinishing());
    }

    @Test
    public void backGoesBackInThePageFirst() {
        WebViewTCBannerActivity wb = open();
        shadowOf(web(wb)).setCanGoBack(true);
        assertTrue(wb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web(wb)).getGoBackInvocations());
        assertFalse(wb.isFinishing());
        shadowOf(web(wb)).setCanGoBack(false);
        assertTrue(wb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        wb.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        assertEquals(1, shadowOf(web(wb)).getGoBackInvocations());
        assertTrue(wb.isFinishing());
    }
}

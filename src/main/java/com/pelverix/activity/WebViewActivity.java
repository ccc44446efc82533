/*
 * Loads the url extra into a WebView, with JavaScript on, and keeps link navigation inside the
 * view. The back key steps back through the page history before it leaves the screen.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

import roboguice.inject.InjectView;

/**
 * A web page in the app: the "url" extra, under the "title" extra (no title bar without one).
 */
public class WebViewActivity extends SupperActivity {

    @InjectView(R.id.act_webview_wv)
    WebView webView;

    /** checkLogin: the page wants a logged-in user. */
    public static Intent createIntent(Context context, String title, String url, boolean checkLogin) {
        return new Intent(context, WebViewActivity.class).putExtra("title", title).putExtra("url", url)
                .putExtra("check_login", checkLogin);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_webview;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title = getIntent().getStringExtra("title");
        return StringUtil.isEmpty(title) ? null : new ActionBarMenu(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages that declare no charset are read as UTF-8.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // A plain WebViewClient keeps clicked links loading in this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            // Returning true consumes the back key, so the screen stays open while there is page
            // history to go back through.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

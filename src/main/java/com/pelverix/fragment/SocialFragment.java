/*
 * Builds a WebView from the act_webview layout and loads the page URL from SocialConfigProvider;
 * the view stays blank when there is no config.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelverix.R;
import com.pelverix.model.SocialConfig;

import netconfig.SocialConfigProvider;

/**
 * The main screen's social tab (shown when the server's social config enables it): the config's page.
 */
public class SocialFragment extends MainTabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.act_webview, container, false);
        WebView webView = root.findViewById(R.id.act_webview_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Scripts are enabled and a plain WebViewClient is set, which keeps followed links inside
        // this view instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        SocialConfig config = SocialConfigProvider.getSocialConfig();
        if (config != null) webView.loadUrl(config.getPageUrl());
        return root;
    }
}

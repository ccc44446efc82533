package com.pelverix.activity.wv;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the app's web views, naming the host scope its pages reach as jsName.
 */
public class BaseWebViewChromeClient extends WebChromeClient {

    private final String jsName;
    private final Class<?> scope;

    public BaseWebViewChromeClient(String jsName, Class<?> scope) {
        this.jsName = jsName;
        this.scope = scope;
    }
}

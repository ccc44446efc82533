/*
 * A WebChromeClient that adds no behaviour of its own; its constructor takes a script name and a
 * scope class.
 */
package com.pelverix.activity.wv;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the app's web views, named with the host scope its pages reach as jsName;
 * the scope holds no functions, so the pages get none.
 */
public class BaseWebViewChromeClient extends WebChromeClient {

    public BaseWebViewChromeClient(String jsName, Class<?> scope) {
    }
}

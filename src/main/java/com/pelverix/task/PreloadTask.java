/*
 * Starts a one-off background thread that loads the social config so the social screens find it
 * ready. A failure is only logged, so the app carries on without it.
 */
package com.pelverix.task;

import com.core.sdk.core.LogUtil;

import netconfig.SocialConfigProvider;

/**
 * Fetches, in the background at start, what later screens show at once: the social tab's config and icons.
 */
public class PreloadTask implements Runnable {

    public static void start() {
        // Each call starts a new thread named "preload". Nothing stops a second call from loading
        // again.
        new Thread(new PreloadTask(), "preload").start();
    }

    @Override
    public void run() {
        try {
            SocialConfigProvider.load();
        } catch (Exception e) {
            LogUtil.e("PreloadTask", "social config not loaded", e);
        }
    }
}

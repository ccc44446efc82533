/*
 * A process-wide singleton, created eagerly when the class loads, that wraps FrameworkFactory's
 * own singleton. getSystemBundleContext returns null until start has created the framework.
 */
package com.pelverix.task;

import android.content.Context;

import org.osgi.framework.BundleContext;
import org.zenlavia.app.FrameworkFactory;

/**
 * The app's handle on the plug-in framework. It starts FrameworkFactory's framework once, so
 * that the app and the plug-in host (zenlaviaService, zenlaviaProvider) share one service registry.
 */
public class PluginFramework {

    private static final PluginFramework instance = new PluginFramework();

    public static PluginFramework getInstance() {
        return instance;
    }

    /** Starts the framework on the application's context; later calls keep the running one. */
    public void start(Context context) {
        // Passing the application context instead of the caller's context keeps the framework from
        // holding on to an activity that may be destroyed.
        FrameworkFactory.getInstance().start(context.getApplicationContext());
    }

    /** The framework's system bundle context, or null before start. */
    public BundleContext getSystemBundleContext() {
        return FrameworkFactory.getInstance().getFrame() == null ? null
                : FrameworkFactory.getInstance().getFrame().getSystemBundleContext();
    }
}

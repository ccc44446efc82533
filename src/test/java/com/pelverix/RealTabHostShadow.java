/*
 * Declares @Implements without overriding any method, so the real TabHost and TabSpec code runs.
 * Extending ShadowViewGroup keeps the view-group behaviour Robolectric already provides.
 */
package com.pelverix;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost run under Robolectric (its built-in shadows keep the tab indicators out
 * of the TabWidget). Named, with its TabSpec, in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

/*
 * Tests the manifest's debuggable bit of the running application; before
 * SupperApplication.getApp() returns an instance it answers false, so early callers see a release
 * build.
 */
package com.pelverix.model;

import android.content.pm.ApplicationInfo;

import com.pelverix.base.SupperApplication;

/**
 * Facts about the running build.
 */
public class AppContast {

    /** A debuggable build: shorter stat upload batches and back-offs, no welcome check. */
    public static boolean isDebugModel() {
        SupperApplication app = SupperApplication.getApp();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

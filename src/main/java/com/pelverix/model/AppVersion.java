/*
 * Carries the update-check answer; callers should test isExist before reading getVersionInfo,
 * which may be null.
 */
package com.pelverix.model;

/**
 * The server's answer to the update check: whether a newer version exists, and which.
 */
public class AppVersion {

    private boolean exist;
    private VersionItem versionInfo;

    public boolean isExist() {
        return exist;
    }

    public VersionItem getVersionInfo() {
        return versionInfo;
    }
}

/*
 * Holds one server version entry. version is a float, so a value sent as 2.10 reads back as 2.1.
 */
package com.pelverix.model;

import java.util.List;

/**
 * A published version of the app. type 1 is a forced update.
 */
public class VersionItem {

    private float version;
    private String versionDesc;
    private List<String> intro;
    private String url;
    private int type;

    public float getVersion() {
        return version;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    /** The notes of the version, one line each. */
    public List<String> getIntro() {
        return intro;
    }

    /** The package's download address. */
    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}

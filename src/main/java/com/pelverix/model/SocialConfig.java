/*
 * Holds the social tab's settings as the server sends them, read only through getters. Both
 * icon-path getters pass their URL to one helper. The helper builds a cache file name from
 * HashUtil.hash of that URL, so each icon address has a fixed place in the image cache directory.
 */
package com.pelverix.model;

import com.core.sdk.utils.StringUtil;
import com.pelverix.util.PathUtil;

import app.util.HashUtil;

/**
 * The social tab as the server configures it: enable 0 hides it; openType 2 opens the page in its
 * own screen instead of the tab; the tab's icons are downloaded from normalUrl and selectedUrl.
 */
public class SocialConfig {

    private int enable;
    private int openType;
    private String itemText;
    private String pageUrl;
    private String normalUrl;
    private String selectedUrl;

    public int getEnable() {
        return enable;
    }

    public int getOpenType() {
        return openType;
    }

    public String getItemText() {
        return itemText;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getNormalUrl() {
        return normalUrl;
    }

    public String getSelectedUrl() {
        return selectedUrl;
    }

    /** Where the tab's normal icon is kept; "" without an icon address. */
    public String getSavePathByNoramlUrl() {
        return getSavePath(normalUrl);
    }

    /** Where the tab's selected icon is kept; "" without an icon address. */
    public String getSavePathBySelectedUrl() {
        return getSavePath(selectedUrl);
    }

    /**
     * An empty or null url gives "" instead of a path, so callers must check for "" before
     * treating the result as a file. Otherwise the parts are joined as they are: cache dir,
     * "social_", hash, ".png", with no separator added between the dir and "social_".
     */
    private static String getSavePath(String url) {
        if (StringUtil.isEmpty(url)) return "";
        return PathUtil.getImageCacheDir() + "social_" + HashUtil.hash(url) + ".png";
    }
}

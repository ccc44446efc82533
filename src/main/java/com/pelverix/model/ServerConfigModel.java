/*
 * showSearch is false by default and has no setter, so only a reflective parser can turn it on.
 */
package com.pelverix.model;

/**
 * Switches the server sends, kept in the preferences. Off until the server turns them on.
 */
public class ServerConfigModel {

    /** Show the header above search results. */
    private boolean showSearch;

    public ServerConfigModel() {
    }

    public boolean isShowSearch() {
        return showSearch;
    }
}

/*
 * getDefault returns a fresh instance on each call, so callers can change it without affecting
 * others.
 */
package com.pelverix.http.resp;

/**
 * The server's general chat settings, kept in the preferences.
 */
public class RespIrcGeneralInfo {

    /** The settings used before the server sent any. */
    public static RespIrcGeneralInfo getDefault() {
        return new RespIrcGeneralInfo();
    }
}

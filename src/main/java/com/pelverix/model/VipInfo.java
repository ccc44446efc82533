/*
 * Pairs the owning user's id with the time of the membership's last refresh; that time has a
 * setter but no getter here.
 */
package com.pelverix.model;

/**
 * The user's VIP membership, kept in the preferences.
 */
public class VipInfo {

    private String userID;
    private long lastUpdateTime;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}

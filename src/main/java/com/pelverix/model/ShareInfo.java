/*
 * Keeps one day's share count and compares it with today's date and the configured daily cap.
 */
package com.pelverix.model;

import com.core.sdk.utils.DateUtil;
import com.pelverix.util.AppPreferences;

/**
 * How often the user shared on one day ("yyyyMMdd").
 */
public class ShareInfo {

    private String shareDate;
    private int shareCount;

    public ShareInfo(String shareDate, int shareCount) {
        this.shareDate = shareDate;
        this.shareCount = shareCount;
    }

    public String getShareDate() {
        return shareDate;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    /** The count when it was kept today, else 0. */
    public int getShareCountForToday() {
        String today = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        // A count kept under another day reads as 0, so a count saved yesterday gives 0 today;
        // today's date is formatted with the device clock.
        return today.equals(shareDate) ? shareCount : 0;
    }

    /** The daily share task is done once today's shares reach the daily cap. */
    public boolean isFinishedByTask() {
        // The cap is read from AppPreferences on each call; a cap of 0 makes the task count as
        // done even with no shares.
        return getShareCountForToday() >= AppPreferences.getUmengConfig().getMaxShareCount();
    }
}

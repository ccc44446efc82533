/*
 * Keeps a process-wide running total of milliseconds; stop folds the open interval into that
 * total.
 */
package com.pelverix.util;

/**
 * Measures how long the eye-protection mode was in use.
 */
public class EyeProtectTimer {

    private static long startTime;

    private static long usedTime;

    /** Ends the running measure, adding it to the used time. */
    public static synchronized void stop() {
        // A startTime of 0 means no interval is open, so a second stop adds nothing. Example: a
        // start at 1000 and a stop at 4000 add 3000.
        if (startTime > 0) {
            usedTime += System.currentTimeMillis() - startTime;
            startTime = 0;
        }
    }

    /** The measured time in milliseconds. */
    public static synchronized long getUsedTime() {
        return usedTime;
    }
}

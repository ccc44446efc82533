/*
 * Holds one global flag, DebugMode, which starts false.
 */
package org.synebex.download;

public class Config {
    public static boolean DebugMode;
}

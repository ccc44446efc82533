/*
 * Holds one configuration value, OPDSInfo, which stays null until setOPDSInfo stores it.
 */
package com.pelverix.model;

/**
 * The server's system configuration, kept in the preferences.
 */
public class ConfigInfo {

    private String OPDSInfo;

    public void setOPDSInfo(String OPDSInfo) {
        this.OPDSInfo = OPDSInfo;
    }
}

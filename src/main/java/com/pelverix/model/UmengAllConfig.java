/*
 * A plain holder whose field initialisers are its defaults, exposed only through getters, so a new
 * instance carries these values.
 */
package com.pelverix.model;

/**
 * Settings from the online configuration, kept in the preferences; the defaults hold until it
 * sends others.
 */
public class UmengAllConfig {

    /** 1: fade between screens. */
    private int a4 = 0;
    /** Statistics records uploaded in one batch. */
    private long a16 = 10;
    /** Most statistics records kept waiting. */
    private int a17 = 1000;
    /** 1: statistics records are stored for upload. */
    private int a18 = 1;
    /** 1: the social tab is shown. */
    private int a19 = 0;
    /** Shares counted per day. */
    private int maxShareCount = 3;

    /**
     * The explicit no-argument constructor lets the field initialisers run when an instance is
     * built by reflection.
     */
    public UmengAllConfig() {
    }

    public int getA4() {
        return a4;
    }

    public long getA16() {
        return a16;
    }

    public int getA17() {
        return a17;
    }

    public int getA18() {
        return a18;
    }

    public int getA19() {
        return a19;
    }

    public int getMaxShareCount() {
        return maxShareCount;
    }
}

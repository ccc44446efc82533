/*
 * Holds no fields here; the empty constructor allows reflective creation.
 */
package com.pelverix.model;

/**
 * The last patch the server offered, kept in the preferences.
 */
public class PatchModel {

    public PatchModel() {
    }
}

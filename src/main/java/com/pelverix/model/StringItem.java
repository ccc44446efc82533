/*
 * Wraps a single string as an AdapterEntity so that list adapters can show it as a row; the text
 * cannot change after construction.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * A list row of one text (a searched word, a suggestion).
 */
public class StringItem implements AdapterEntity {

    private String str;

    public StringItem(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}

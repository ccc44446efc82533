/*
 * Describes a landing target for screens that open a book, a search or a page. landType and
 * landValue have no setters, while sf and tempIntentData can be set by the opener before use.
 */
package com.pelverix.model;

import com.pelverix.model.temp.SF;

import java.util.Map;

/**
 * Where a message, activity or hot word leads: landType "book" (landValue is the book id),
 * "search" (the keywords) or "web" (a page address).
 */
public class MsgLandModel {

    private String landType;
    private String landValue;
    /** The source flag the opened screen gets. */
    private SF sf;
    /** Extras the opened screen gets (the stat addresses of where it was opened from). */
    private Map<String, String> tempIntentData;

    public String getLandType() {
        return landType;
    }

    public String getLandValue() {
        return landValue;
    }

    public SF getSf() {
        return sf;
    }

    public void setSf(SF sf) {
        this.sf = sf;
    }

    /**
     * Returns the map itself, not a copy, so changes made by the caller show in this object.
     */
    public Map<String, String> getTempIntentData() {
        return tempIntentData;
    }

    public void setTempIntentData(Map<String, String> tempIntentData) {
        this.tempIntentData = tempIntentData;
    }
}

/*
 * The popup reads imgUrl, intro and land through getters; every field stays null unless it is
 * filled without setters, for example by Gson.
 */
package com.pelverix.model;

/**
 * A running activity (campaign) of the server, shown as a popup after start.
 */
public class HuoDongModel {

    private String id;
    private String title;
    private String intro;
    private String imgUrl;
    private MsgLandModel land;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIntro() {
        return intro;
    }

    /** Where OK on the popup leads; null when nowhere. */
    public MsgLandModel getLand() {
        return land;
    }
}

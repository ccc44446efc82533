/*
 * Holds an advert's display data as an adapter entity; its fields have no setters and keep their
 * defaults unless filled without them.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * An advert cell on the shelf: a title and a cover, either a drawable (imgResId > 0) or a URL.
 */
public class AdvertLocationItem implements AdapterEntity {

    private String title;
    /**
     * 0, the default, means no drawable.
     */
    private int imgResId;
    private String coverUrl;

    public String getTitle() {
        return title;
    }

    public int getImgResId() {
        return imgResId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}

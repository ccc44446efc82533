/*
 * Adds no state of its own; the title is passed to StringItem's constructor.
 */
package com.pelverix.model;

/**
 * The title of a section of the search suggestions ("本地书架", "在线书库").
 */
public class LenovoAddressItem extends StringItem {

    public LenovoAddressItem(String title) {
        super(title);
    }
}

/*
 * Read-only: the fields have no setters and keep their defaults, null text and a zero count,
 * unless filled without setters, for example by Gson.
 */
package com.pelverix.model;

/**
 * A category of the library as the server lists it: its name, a line about it and how many books it holds.
 */
public class BookStackCategories {

    private String name;

    private String desc;

    private int bookCount;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getBookCount() {
        return bookCount;
    }
}

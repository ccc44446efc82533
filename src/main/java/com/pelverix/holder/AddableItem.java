/*
 * Holds one mutable flag, set at construction and changed through setAdded, which isAdded reports
 * back.
 */
package com.pelverix.holder;

/**
 * The state of a book row with an add-to-shelf button: whether the book is on the shelf.
 */
public class AddableItem {

    private boolean added;

    public AddableItem(boolean added) {
        this.added = added;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}

/*
 * Lets a list row ask its item whether to draw a checkbox, read the tick and change it.
 */
package com.pelverix.holder;

/**
 * The state of a book row (BookListViewHolder) that may show a checkbox: whether it shows one and
 * whether it is checked.
 */
public interface CheckableItem {

    boolean isCheckable();

    boolean isChecked();

    void setChecked(boolean checked);
}

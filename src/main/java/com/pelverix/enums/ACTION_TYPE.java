/*
 * An enum of two constants, View and Search_click, carrying no data.
 */
package com.pelverix.enums;

/**
 * What a search report (AddDGTask) tells of a book: its details viewed, or a partner's result clicked.
 */
public enum ACTION_TYPE {
    View,
    Search_click
}

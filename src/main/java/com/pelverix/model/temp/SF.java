/*
 * Wraps a source code in a Serializable value. The constructor is private, so instances come only
 * from create, and the code is final once set.
 */
package com.pelverix.model.temp;

import java.io.Serializable;

/**
 * A source flag: the code of the place a book or page was opened from ("027" the activity popup).
 */
public class SF implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;

    private SF(String code) {
        this.code = code;
    }

    public static SF create(String code) {
        return new SF(code);
    }
}

/*
 * Use value, not ordinal(): upload_fail has ordinal 1 but stored value 2.
 */
package com.pelverix.model.temp;

/**
 * The states of a stored stat record that the upload passes pick (1 is "being uploaded").
 */
public enum Upload_Status {
    upload_wait(0),
    upload_fail(2);

    public final int value;

    Upload_Status(int value) {
        this.value = value;
    }
}

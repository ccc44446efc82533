/*
 * Declaration order fixes the ordinals: upload_any is 0, upload_max is 1.
 */
package com.pelverix.model.temp;

/**
 * upload_max uploads only full batches; upload_any uploads whatever is waiting.
 */
public enum Upload_Mode {
    upload_any,
    upload_max
}

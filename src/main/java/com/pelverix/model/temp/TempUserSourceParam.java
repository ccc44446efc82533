/*
 * A Serializable type with no fields of its own, versioned by serialVersionUID 1.
 */
package com.pelverix.model.temp;

import java.io.Serializable;

/**
 * Where a temporary user came from, sent to the server as JSON.
 */
public class TempUserSourceParam implements Serializable {

    private static final long serialVersionUID = 1L;
}

// Stand-in for desugar's runtime helper (the Android build tool adds it to desugared code).
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}

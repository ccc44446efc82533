/*
 * Sends error-level messages under the Skin tag while the static enabled flag is true.
 */
package skin.log;

import android.util.Log;

public class SkinLog {

    private static final String TAG = "Skin";
    private static boolean enabled = true;

    public static void logError(String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }
}

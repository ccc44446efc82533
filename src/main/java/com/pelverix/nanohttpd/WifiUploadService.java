/*
 * An Android service that returns null from onBind, so clients cannot bind to it; it can only be
 * started and stopped.
 */
package com.pelverix.nanohttpd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that receives books sent over Wi-Fi.
 */
public class WifiUploadService extends Service {

    /** Stops the service; nothing happens when it is not running. */
    public static void stopIfRunning(Context context) {
        // stopService simply returns false when the service is not running, so no check is needed
        // first.
        context.stopService(new Intent(context, WifiUploadService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

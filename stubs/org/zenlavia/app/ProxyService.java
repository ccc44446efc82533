// Stand-in for the plug-in framework: the service a plug-in registers to run behind zenlaviaService.
package org.zenlavia.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public interface ProxyService {

	/** Called with the host service once it is created. */
	void onCreate(Service host);

	IBinder onBind(Intent intent);

	void onStart(Intent intent, int startId);

	int onStartCommand(Intent intent, int flags, int startId);

	boolean onUnbind(Intent intent);

	void onDestroy();
}

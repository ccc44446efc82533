/*
 * Android service whose lifecycle callbacks are forwarded to a ProxyService found through an OSGi
 * service agent, created on first use once FrameworkFactory has a framework. Each forward is
 * skipped when there is no agent or service. Exceptions from the service are printed and
 * swallowed, so the base Service callbacks still run.
 */
package org.zenlavia.app;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.zenlavia.Bundle.OSGIServiceAgent;

@SuppressLint("NewApi")
public class zenlaviaService extends Service {

	private final static String TAG = "ZenlaviaService";
	private OSGIServiceAgent<ProxyService> proxy = null;

	public zenlaviaService() {
		super();
	}
	

	/**
	 * Unlike the provider's version, this is not synchronized and sends no onCreate, since
	 * onCreate below does that.
	 */
	public OSGIServiceAgent<ProxyService> getProxy() {
		if (proxy == null && FrameworkFactory.getInstance().getFrame() != null) {
			proxy = new OSGIServiceAgent<ProxyService>(FrameworkFactory
					.getInstance().getFrame().getSystemBundleContext(),
					ProxyService.class);
		}
		return proxy;
	}

	@Override
	public IBinder onBind(Intent intent) {
		try {
			if (getProxy() != null && getProxy().getService() != null) {
				return getProxy().getService().onBind(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onCreate() {
		try {
			if (getProxy() != null && getProxy().getService() != null) {
				getProxy().getService().onCreate(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// super.onCreate runs after forwarding, whether or not forwarding succeeded.
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		try {
			if (getProxy() != null && getProxy().getService() != null) {
				getProxy().getService().onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			if (getProxy() != null && getProxy().getService() != null) {
				getProxy().getService().onStart(intent, startId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (getProxy() != null && getProxy().getService() != null) {
				// The proxied return value is ignored, and START_NOT_STICKY is always returned, so
				// the system does not recreate this service after killing it unless new start
				// requests arrive.
				getProxy().getService().onStartCommand(intent, flags, startId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		try {
			if (getProxy() != null && getProxy().getService() != null) {
				getProxy().getService().onUnbind(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// true is returned whatever the service does, so onRebind is requested for later binds.
		return true;
	}
}

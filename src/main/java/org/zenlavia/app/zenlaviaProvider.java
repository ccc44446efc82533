/*
 * Android content provider that forwards query, insert, update, delete and getType to a
 * ProxyProvider service. The service is looked up through an OSGi service agent on the framework's
 * system bundle context. The agent is built on first use once FrameworkFactory has a framework,
 * and the service then receives onCreate with this provider. While there is no framework or
 * service, each forwarded call returns 0 or null, and any exception from the service is printed
 * and gives that same value. The other overrides only call the base class.
 */
package org.zenlavia.app;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.zenlavia.Bundle.OSGIServiceAgent;

public class zenlaviaProvider extends ContentProvider {

	private OSGIServiceAgent<ProxyProvider> proxy = null;

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		return super.applyBatch(operations);
	}

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		super.attachInfo(context, info);
	}


	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		return super.bulkInsert(uri, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			// After the first successful build, getProxy just returns the cached agent.
			if (getProxy() != null && getProxy().getService() != null) {
				return getProxy().getService().delete(uri, selection, selectionArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0 rows affected when the service is absent or throws.
		return 0;
	}

	public synchronized OSGIServiceAgent<ProxyProvider> getProxy() {
		// Built lazily, once, because the framework may not exist yet when Android creates the
		// provider. Until it does, this returns null.
		if (proxy == null && FrameworkFactory.getInstance().getFrame() != null) {
			proxy = new OSGIServiceAgent<ProxyProvider>(FrameworkFactory
					.getInstance().getFrame().getSystemBundleContext(),
					ProxyProvider.class);
			try {
				// This nested getProxy call re-enters the synchronized method on the same thread.
				// proxy is already set, so it returns at once without recursing.
				if (getProxy().getService() != null) {
					// onCreate is sent only here, right after the agent is created. If no service
					// is registered at that moment, this class does not send it later.
					getProxy().getService().onCreate(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return proxy;
	}

	@Override
	public String getType(Uri uri) {
		try {
			if (getProxy() != null && getProxy().getService() != null) {
				return getProxy().getService().getType(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			if (getProxy() != null && getProxy().getService() != null) {
				return getProxy().getService().insert(uri, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected boolean isTemporary() {
		return super.isTemporary();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreate() {
		// Returns false, and no setup happens here because getProxy does it on first use.
		return false;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}


	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		return super.openAssetFile(uri, mode);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return super.openFile(uri, mode);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			if (getProxy() != null && getProxy().getService() != null) {
				return getProxy().getService().query(uri, projection, selection, selectionArgs, sortOrder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		try {
			if (getProxy() != null && getProxy().getService() != null) {
				return getProxy().getService().update(uri, values, selection, selectionArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}

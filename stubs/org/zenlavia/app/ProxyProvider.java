// Stand-in for the plug-in framework: the provider a plug-in registers to answer behind zenlaviaProvider.
package org.zenlavia.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public interface ProxyProvider {

	/** Called with the host provider when it first reaches this provider. */
	void onCreate(ContentProvider host);

	Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

	String getType(Uri uri);

	Uri insert(Uri uri, ContentValues values);

	int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

	int delete(Uri uri, String selection, String[] selectionArgs);
}

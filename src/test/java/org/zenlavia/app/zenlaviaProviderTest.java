/*
 * Checks that zenlaviaProvider forwards content-resolver calls to the ProxyProvider registered in
 * PluginFramework's system bundle context. The framework is started before each test. A
 * registration made by a test is removed after it, so the singleton framework does not carry it
 * into the next test. With nothing registered, the provider answers null or zero. With BookTable
 * registered, each answer is computed from the call's arguments, which shows that the arguments
 * reached the proxy unchanged. It also shows that the proxy's onCreate ran once, with the provider
 * itself as host.
 */
package org.zenlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.pelverix.task.PluginFramework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.ServiceRegistration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class zenlaviaProviderTest {

    /**
     * Resolver calls reach zenlaviaProvider only if this authority is the one the provider is
     * registered under; the last segment, books, is what BookTable builds its answers from.
     */
    private static final Uri BOOKS = Uri.parse("content://com.pelverix.zenlaviaProvider/books");
    private ContentResolver resolver;
    private ServiceRegistration registration;

    @Before
    public void startFramework() {
        // Starting the framework first gives getSystemBundleContext a context to register services
        // in.
        PluginFramework.getInstance().start(RuntimeEnvironment.getApplication());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void unregister() {
        if (registration != null) {
            registration.unregister();
        }
    }

    @Test
    public void withNothingRegisteredItAnswersNullOrZero() {
        // The provider is created with no ProxyProvider service registered, so every call must
        // fall back to null or 0.
        Robolectric.buildContentProvider(zenlaviaProvider.class).create();
        assertNull(resolver.query(BOOKS, null, null, null, null));
        assertNull(resolver.insert(BOOKS, new ContentValues()));
        assertEquals(0, resolver.update(BOOKS, new ContentValues(), null, null));
        assertEquals(0, resolver.delete(BOOKS, "id=?", new String[] {"1"}));
        assertNull(resolver.getType(BOOKS));
    }

    @Test
    public void registeredProxyProviderAnswersAndIsCreatedOnce() {
        BookTable proxy = new BookTable();
        // The service is registered under the interface's name with no properties, before the
        // provider is created, so it is in place when the provider's onCreate runs.
        registration = PluginFramework.getInstance().getSystemBundleContext()
                .registerService(ProxyProvider.class.getName(), proxy, null);
        zenlaviaProvider provider = Robolectric.buildContentProvider(zenlaviaProvider.class).create().get();

        ContentValues values = new ContentValues();
        values.put("title", "Dune");
        // BookTable's insert appends the title to the URI, so this result shows the values were
        // passed through.
        assertEquals(Uri.withAppendedPath(BOOKS, "Dune"), resolver.insert(BOOKS, values));
        Cursor cursor = resolver.query(BOOKS, null, "title=?", new String[] {"Dune"}, null);
        assertTrue(cursor.moveToFirst());
        // "books" is the URI's last segment and "Dune" the first selection argument, joined with a
        // colon by BookTable's query.
        assertEquals("books:Dune", cursor.getString(0));
        // The values hold one key, title, and BookTable's update returns values.size(), so 1.
        assertEquals(1, resolver.update(BOOKS, values, null, null));
        // BookTable's delete returns the number of selection arguments, here 2.
        assertEquals(2, resolver.delete(BOOKS, "id in (?,?)", new String[] {"1", "2"}));
        assertEquals("vnd.android.cursor.dir/books", resolver.getType(BOOKS));

        // A count of 1 means onCreate was forwarded once, not once more on each later call.
        assertEquals(1, proxy.created);
        assertSame(provider, proxy.host);
    }

    /** Answers computed from each call's arguments. */
    private static class BookTable implements ProxyProvider {
        /**
         * created counts onCreate calls; host keeps the provider passed to the last one.
         */
        int created;
        ContentProvider host;

        @Override
        public void onCreate(ContentProvider host) {
            created++;
            this.host = host;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"name"});
            // Only the first selection argument is read, so this query needs a non-null array with
            // at least one entry.
            cursor.addRow(new Object[] {uri.getLastPathSegment() + ":" + selectionArgs[0]});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.dir/" + uri.getLastPathSegment();
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, values.getAsString("title"));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return values.size();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return selectionArgs.length;
        }
    }
}

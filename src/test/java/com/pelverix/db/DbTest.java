/*
 * Each data-layer test gets a fresh DatabaseHelper on the Robolectric application context,
 * together with a Guice injector that hands out that one helper, so every DAO requested through
 * get shares it. open runs before each test and again in tests that closed the helper; reinstall
 * first deletes the database file, so the next helper starts empty. The helper is closed after
 * each test, so tests that close it themselves call open again before ending.
 */
package com.pelverix.db;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the data-layer tests: the app's database on real SQLite, the DAOs injected as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class DbTest {

    protected Context ctx;
    protected DatabaseHelper helper;
    protected Injector injector;

    @Before
    public void openDb() {
        ctx = RuntimeEnvironment.getApplication();
        open();
    }

    @After
    public void closeDb() {
        helper.close();
    }

    protected void open() {
        helper = new DatabaseHelper(ctx);
        // A new injector is made on each open, so tests fetch their DAOs again with get after
        // reopening.
        injector = Guice.createInjector(b -> b.bind(DatabaseHelper.class).toInstance(helper));
    }

    /** Uninstall-and-reinstall of the database: a new empty file whose onCreate reloads the backups. */
    protected void reinstall() {
        helper.close();
        // Deleting the file makes the next helper create the database anew, which is when the
        // backups are reloaded.
        ctx.deleteDatabase(DatabaseHelper.DB_NAME);
        open();
    }

    protected <T> T get(Class<T> c) {
        return injector.getInstance(c);
    }

    /** Entities whose fields only the reader or server fill are built from JSON, as the backups are. */
    protected static <T> T json(String json, Class<T> c) {
        return GsonUtil.getGson().fromJson(json, c);
    }
}

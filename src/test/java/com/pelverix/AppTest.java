/*
 * Base for Robolectric tests that drive the app against a BookServer. Before each test it points
 * HttpService at that server and clears the stored user, the update flags and MainActivity's
 * static guards, so one test's leftovers cannot steer the next. After each test it unsets the base
 * URL, stops the server and destroys the ImageLoader. Subclasses launch screens, pump the main
 * looper with waitFor or idleFor, and use holdImages and finishTasks to control when image loads
 * and background tasks complete.
 */
package com.pelverix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.core.sdk.task.AsyncTask;
import com.core.sdk.task.TaskService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.HttpService;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/** Base of the tests that run the app: the stand-in server on a free port, the app's state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BookServer server;
    protected SupperApplication app;

    @Before
    public void startServer() throws Exception {
        // The base URL is taken from the started server, since the port is only known after start.
        server = BookServer.start(0);
        HttpService.setBaseUrl(server.getBaseUrl());
        app = (SupperApplication) RuntimeEnvironment.getApplication();
        AppPreferences.setUser(null);
        AppPreferences.setAppUpdateClickedClose(false);
        AppPreferences.setAppLastVersion(0);
        // These statics survive from test to test in one JVM, so they are reset by reflection; the
        // field names must match MainActivity's fields.
        setStatic(MainActivity.class, "creatingTempUser", false);
        setStatic(MainActivity.class, "restoring", false);
        ((AtomicLong) getStatic(MainActivity.class, "lastStaleCheckTime")).set(0);
    }

    @After
    public void stopServer() {
        HttpService.setBaseUrl(null);
        server.stop();
        // Destroying the loader drops any downloader that holdImages installed, so it does not
        // carry into the next test.
        ImageLoader.getInstance().destroy();
    }

    /** MainActivity from the launcher intent: created, started, resumed. */
    protected ActivityController<MainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, postCreate, resume and visible, in
        // that order.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Idles the main looper (background tasks post their results there) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The limit is 15 seconds of wall-clock time. Each pass runs every due main-looper task,
        // then sleeps 20 ms so background threads can post more.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static void idleFor(long millis) {
        // Advances the paused looper's clock by millis and runs the tasks scheduled within that
        // span, such as delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Image loads of an address ending in held wait until the returned latch opens. */
    protected CountDownLatch holdImages(String held) {
        CountDownLatch go = new CountDownLatch(1);
        // The loader is destroyed first because ImageLoader.init on an instance that is already
        // configured does not replace its configuration.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).imageDownloader(new BaseImageDownloader(app) {
            @Override
            protected InputStream getStreamFromNetwork(String uri, Object extra) throws IOException {
                try {
                    // Only a matching URI blocks, for up to 15 s. The await's result is ignored,
                    // so a latch that never opens only delays the load. Other URIs go straight to
                    // the normal network fetch.
                    if (uri.endsWith(held)) go.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt becomes an IOException, so the load fails instead of going on.
                    throw new IOException(e);
                }
                return super.getStreamFromNetwork(uri, extra);
            }
        }).build());
        return go;
    }

    /** Waits until the background tasks started so far are done (each pool thread takes a task after them), then runs their results. */
    protected static void finishTasks() throws Exception {
        // One blocking task is queued per core thread. A thread takes a task only after finishing
        // the one it ran before, so once all threads reach the barrier, every earlier task is
        // done. For example, 4 core threads give a barrier of 5 parties, the fifth being the test
        // thread.
        int threads = TaskService.getCorePoolSize();
        CyclicBarrier all = new CyclicBarrier(threads + 1);
        for (int i = 0; i < threads; i++) {
            new AsyncTask<Void>() {
                @Override
                protected Void call() throws Exception {
                    all.await(15, TimeUnit.SECONDS);
                    return null;
                }
            }.execute();
        }
        // If a pool thread stays busy, this throws TimeoutException after 15 s.
        all.await(15, TimeUnit.SECONDS);
        // The tasks post their results to the main looper, so the looper is idled to deliver them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last shown dialog still showing whose content holds the view id, or null. */
    protected static Dialog shownDialogWith(int viewId) {
        Dialog found = null;
        // Each later match overwrites found, so the last matching dialog in show order wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) found = d;
        }
        return found;
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones; a wrong
        // name throws NoSuchFieldException.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // The null target works only because the field is static.
        f.set(null, value);
    }

    protected static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}

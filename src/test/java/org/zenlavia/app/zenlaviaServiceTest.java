/*
 * Checks that zenlaviaService forwards its lifecycle to the ProxyService registered in
 * PluginFramework's system bundle context. The framework is started before each test, and a test's
 * registration is removed after it. RecordingService logs each call it receives, which shows the
 * host forwards create, startCommand, bind, unbind and destroy in that order. Its answers differ
 * from the host's defaults: START_STICKY against START_NOT_STICKY, and false against true. So the
 * test can tell that only the binder is taken from the proxy, while the host keeps its own start
 * mode and rebind answer.
 */
package org.zenlavia.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pelverix.task.PluginFramework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.ServiceRegistration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class zenlaviaServiceTest {

    /**
     * The same action intent is used for building, binding and the direct calls, so every call
     * carries it.
     */
    private final Intent intent = new Intent("com.pelverix.PLUGIN");
    private ServiceRegistration registration;

    @Before
    public void startFramework() {
        PluginFramework.getInstance().start(RuntimeEnvironment.getApplication());
    }

    @After
    public void unregister() {
        if (registration != null) {
            registration.unregister();
        }
    }

    @Test
    public void withNothingRegisteredTheCallsDoNothing() {
        // A full create, start and bind with no proxy registered must not throw.
        ServiceController<zenlaviaService> controller =
                Robolectric.buildService(zenlaviaService.class, intent).create().startCommand(0, 1).bind();
        zenlaviaService service = controller.get();
        // With no proxy, the host gives no binder, asks not to be restarted, and returns true from
        // onUnbind, which asks for onRebind.
        assertNull(service.onBind(intent));
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 2));
        assertTrue(service.onUnbind(intent));
        controller.unbind().destroy();
    }

    @Test
    public void registeredProxyServiceIsStartedBoundAndUnboundInOrder() {
        RecordingService proxy = new RecordingService();
        // The proxy is registered under the interface's name before the service is built, so the
        // host's onCreate can forward to it.
        registration = PluginFramework.getInstance().getSystemBundleContext()
                .registerService(ProxyService.class.getName(), proxy, null);

        ServiceController<zenlaviaService> controller = Robolectric.buildService(zenlaviaService.class, intent)
                .create().startCommand(0, 7).bind().unbind().destroy();
        // "startCommand 7" carries the start id passed to the controller; no "start" entry
        // appears, so the host forwards onStartCommand and never the older onStart.
        assertEquals(asList("create", "startCommand 7", "bind", "unbind", "destroy"), proxy.calls);
        assertSame(controller.get(), proxy.host);

        // The plug-in's binder is handed on, but the start mode and the rebind wish stay the host's.
        zenlaviaService service = Robolectric.buildService(zenlaviaService.class, intent).create().get();
        assertSame(proxy.binder, service.onBind(intent));
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 8));
        assertTrue(service.onUnbind(intent));
    }

    private static class RecordingService implements ProxyService {
        /**
         * calls holds one entry per forwarded call, in arrival order.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * A fixed binder lets assertSame show the host returned the proxy's own object.
         */
        final IBinder binder = new Binder();
        Service host;

        @Override
        public void onCreate(Service host) {
            this.host = host;
            calls.add("create");
        }

        @Override
        public IBinder onBind(Intent intent) {
            calls.add("bind");
            return binder;
        }

        @Override
        public void onStart(Intent intent, int startId) {
            calls.add("start " + startId);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            calls.add("startCommand " + startId);
            // START_STICKY differs from the host's START_NOT_STICKY, so the test can see which
            // value the host returns.
            return Service.START_STICKY;
        }

        @Override
        public boolean onUnbind(Intent intent) {
            calls.add("unbind");
            // false differs from the host's true, so the test can see the host keeps its own
            // answer.
            return false;
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }
    }
}

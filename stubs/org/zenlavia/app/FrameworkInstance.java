// Stand-in for the plug-in framework: a running framework; its system bundle context is a map-based service registry (no bundles loaded).
package org.zenlavia.app;

import android.content.Context;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrameworkInstance {

	private final SystemBundleContext systemBundleContext;

	FrameworkInstance(Context context) {
		systemBundleContext = new SystemBundleContext(context);
	}

	public BundleContext getSystemBundleContext() {
		return systemBundleContext;
	}

	private static class SystemBundleContext implements BundleContext {

		private final Context context;
		/** Registrations by class name, oldest first: the oldest one answers a lookup. */
		private final Map<String, List<Registration>> services = new HashMap<String, List<Registration>>();

		SystemBundleContext(Context context) {
			this.context = context;
		}

		@Override
		public Context getAndroidContext() {
			return context;
		}

		@Override
		public synchronized ServiceRegistration registerService(String clazz, Object service, Dictionary<String, ?> properties) {
			List<Registration> list = services.get(clazz);
			if (list == null) {
				list = new ArrayList<Registration>();
				services.put(clazz, list);
			}
			Registration registration = new Registration(this, clazz, service);
			list.add(registration);
			return registration;
		}

		@Override
		public synchronized ServiceReference getServiceReference(String clazz) {
			List<Registration> list = services.get(clazz);
			return list == null || list.isEmpty() ? null : list.get(0);
		}

		@Override
		public synchronized Object getService(ServiceReference reference) {
			Registration registration = (Registration) reference;
			List<Registration> list = services.get(registration.clazz);
			if (list == null || !list.contains(registration)) {
				return null;
			}
			return registration.service;
		}

		synchronized void unregister(Registration registration) {
			List<Registration> list = services.get(registration.clazz);
			if (list == null || !list.remove(registration)) {
				throw new IllegalStateException("Service already unregistered: " + registration.clazz);
			}
		}
	}

	private static class Registration implements ServiceReference, ServiceRegistration {

		private final SystemBundleContext owner;
		private final String clazz;
		private final Object service;

		Registration(SystemBundleContext owner, String clazz, Object service) {
			this.owner = owner;
			this.clazz = clazz;
			this.service = service;
		}

		@Override
		public void unregister() {
			owner.unregister(this);
		}
	}
}

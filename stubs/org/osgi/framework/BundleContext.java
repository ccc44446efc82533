// Stand-in for the plug-in framework (its modified OSGi API): the context through which services are found.
package org.osgi.framework;

import android.content.Context;

import java.util.Dictionary;

public interface BundleContext {

	Context getAndroidContext();

	ServiceRegistration registerService(String clazz, Object service, Dictionary<String, ?> properties);

	/** The first service still registered under the name, or null. */
	ServiceReference getServiceReference(String clazz);

	/** The service behind the reference, or null once it is unregistered. */
	Object getService(ServiceReference reference);
}

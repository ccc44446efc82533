// Stand-in for the plug-in framework: finds the service registered under a type's name, anew on each call.
package org.zenlavia.Bundle;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class OSGIServiceAgent<T> {

	private final BundleContext context;
	private final Class<T> type;

	public OSGIServiceAgent(BundleContext context, Class<T> type) {
		this.context = context;
		this.type = type;
	}

	/** The service registered now, or null when there is none. */
	public T getService() throws Exception {
		ServiceReference reference = context.getServiceReference(type.getName());
		return reference == null ? null : type.cast(context.getService(reference));
	}
}

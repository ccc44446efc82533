// Stand-in for the plug-in framework (its modified OSGi API): a registration, ended by unregister.
package org.osgi.framework;

public interface ServiceRegistration {

	void unregister();
}

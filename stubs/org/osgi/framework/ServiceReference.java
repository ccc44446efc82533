// Stand-in for the plug-in framework (its modified OSGi API): a handle on a registered service.
package org.osgi.framework;

public interface ServiceReference {
}

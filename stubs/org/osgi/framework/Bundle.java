// Stand-in for the plug-in framework (its modified OSGi API): a plug-in bundle (none are loaded here).
package org.osgi.framework;

public interface Bundle {

	String getName();
}

// Stand-in for the plug-in framework: holds the one framework of the process, started on the app's context.
package org.zenlavia.app;

import android.content.Context;

public class FrameworkFactory {

	private static final FrameworkFactory instance = new FrameworkFactory();

	private FrameworkInstance frame;

	public static FrameworkFactory getInstance() {
		return instance;
	}

	/** Starts the framework on the first call; later calls return the running one. */
	public synchronized FrameworkInstance start(Context context) {
		if (frame == null) {
			frame = new FrameworkInstance(context);
		}
		return frame;
	}

	/** The running framework, or null before start. */
	public synchronized FrameworkInstance getFrame() {
		return frame;
	}
}

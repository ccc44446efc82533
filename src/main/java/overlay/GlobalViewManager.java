/*
 * Keeps one shared root ViewGroup, and every access to it is synchronized on the single instance.
 */
package overlay;

import android.view.ViewGroup;

/**
 * Keeps the root view of the screen now in front, where views shown above every screen go.
 */
public class GlobalViewManager {

    private static final GlobalViewManager instance = new GlobalViewManager();

    private ViewGroup root;

    public static GlobalViewManager getInstance() {
        return instance;
    }

    public synchronized void attach(ViewGroup root) {
        this.root = root;
    }

    /** Forgets the root if it is the one attached. */
    public synchronized void detach(ViewGroup root) {
        // The comparison is by identity, so a screen going away does not clear a root that a newer
        // screen attached in the meantime.
        if (this.root == root) this.root = null;
    }

    public synchronized void release() {
        root = null;
    }
}

/*
 * Keeps one shared list of views, guarded by the instance lock.
 */
package uimanager;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The views a screen has registered while it shows them (the search bar); a screen unregisters its
 * views when it is destroyed.
 */
public class ViewRegistry {

    private static final ViewRegistry INSTANCE = new ViewRegistry();

    private final List<View> views = new ArrayList<>();

    public static ViewRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(View view) {
        // Null and a view already present are ignored, so a view registered twice needs only one
        // unregister.
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public synchronized void unregister(View view) {
        views.remove(view);
    }
}

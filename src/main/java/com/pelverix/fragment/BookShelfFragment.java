package com.pelverix.fragment;

import android.support.v4.app.Fragment;

/**
 * The main screen's "书架" (shelf) tab.
 */
public class BookShelfFragment extends Fragment {

    private static volatile boolean needReload;

    /** Marks the shelf for reloading from the database (after a restore or an import). */
    public static void setNeedReload(boolean reload) {
        needReload = reload;
    }

    /** Marks the shelf for reloading (a book was added to it). */
    public static void notifyRefresh() {
        setNeedReload(true);
    }
}

package com.pelverix.fragment;

import android.support.v4.app.Fragment;

/**
 * The main screen's "书库" tab.
 */
public class BookLibraryFragment extends Fragment {
}

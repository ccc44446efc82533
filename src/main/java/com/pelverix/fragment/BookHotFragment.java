package com.pelverix.fragment;

import android.support.v4.app.Fragment;

/**
 * The main screen's "精选" tab.
 */
public class BookHotFragment extends Fragment {
}

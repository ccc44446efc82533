package com.pelverix.fragment;

import android.support.v4.app.Fragment;

/**
 * The main screen's "发现" tab.
 */
public class BookSearchFragment extends Fragment {
}

package com.pelverix.fragment;

import android.support.v4.app.Fragment;

/**
 * The main screen's social tab (shown when the server's social config enables it).
 */
public class SocialFragment extends Fragment {
}

/*
 * Registers each tab fragment with MainActivity's static listener lists from onViewCreated until
 * onDestroyView. It also answers the tab index and tag those lists ask for. getTabIndex looks
 * itself up by class, so it needs the fragment to be attached to a MainActivity.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelverix.activity.MainActivity;

/**
 * A tab of the main screen. While its view lives it is one of MainActivity's tab change listeners
 * (its tab's index, and its tag: the class's simple name, as MainActivity tags its tabs), and, when
 * it is a TabSameClickListener too, it hears the taps on its tab while that tab is selected.
 */
public abstract class MainTabFragment extends Fragment implements MainActivity.TabChangeListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adding here and removing in onDestroyView means a recreated view is registered only
        // once.
        MainActivity.addTabChangeListener(this);
        if (this instanceof MainActivity.TabSameClickListener) MainActivity.addTabSameClickListener((MainActivity.TabSameClickListener) this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity.removeTabChangeListener(this);
        if (this instanceof MainActivity.TabSameClickListener) MainActivity.removeTabSameClickListener((MainActivity.TabSameClickListener) this);
    }

    @Override
    public int getTabIndex() {
        return ((MainActivity) getActivity()).getTabIndexByClass(getClass());
    }

    @Override
    public String getTabTag() {
        return getClass().getSimpleName();
    }

    /**
     * Does nothing by default; a subclass overrides it to react when a tab is selected.
     */
    @Override
    public void onTabSelected(int tabIndex) {
    }
}

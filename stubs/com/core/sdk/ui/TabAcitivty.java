// Stand-in for the maker's SDK (com.core.sdk): a screen of bottom tabs, each a support Fragment, inside a MenuDrawer.
package com.core.sdk.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.ui.menu.MenuDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The content layout holds a TabHost @android:id/tabhost with a TabWidget @android:id/tabs and a FrameLayout
 * @android:id/tabcontent, where the fragments go. Each indicator (getItemTabLayout) holds views tagged
 * "tab_icon" (ImageView), "tab_title" (TextView) and "tab_red_point".
 */
public abstract class TabAcitivty extends BaseActivity implements TabHost.OnTabChangeListener {

    public static final String TAG_ICON = "tab_icon";
    public static final String TAG_TITLE = "tab_title";
    public static final String TAG_RED_POINT = "tab_red_point";

    public enum Fragment_Animation_Type { none }

    public static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private final int tabIndex;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args, int tabIndex) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
            this.tabIndex = tabIndex;
        }

        public int getTabIndex() {
            return tabIndex;
        }
    }

    protected TabHost mTabHost;
    protected TabWidget mTabWidget;
    protected MenuDrawer mMenuDrawer;
    protected final Map<String, TabInfo> mTabs = new HashMap<>();
    protected final List<View> tabViewList = new ArrayList<>();

    private TabInfo lastTab;
    private boolean redPointsBuilt;

    protected abstract int getItemTabLayout();

    /** The layout goes into the drawer's content container; the drawer becomes the window content. */
    @Override
    public void setContentView(int layoutResID) {
        mMenuDrawer = new MenuDrawer(this);
        getLayoutInflater().inflate(layoutResID, mMenuDrawer.getContentContainer(), true);
        super.setContentView(mMenuDrawer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabWidget = mTabHost.getTabWidget();
        mTabHost.setOnTabChangedListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (lastTab == null && !mTabs.isEmpty()) setTabIndex(mTabHost.getCurrentTab());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabIndex", mTabHost.getCurrentTab());
    }

    /** Adds a tab tagged with the fragment class's simple name; the fragment is made on first show. */
    protected void addTab(String title, Drawable icon, int flag, Class<?> fragmentClass, Bundle args) {
        final String tag = fragmentClass.getSimpleName();
        final int index = tabViewList.size();
        View indicator = getLayoutInflater().inflate(getItemTabLayout(), mTabWidget, false);
        TextView titleView = indicator.findViewWithTag(TAG_TITLE);
        if (titleView != null) titleView.setText(title);
        ImageView iconView = indicator.findViewWithTag(TAG_ICON);
        if (iconView != null) iconView.setImageDrawable(icon);
        View redPoint = indicator.findViewWithTag(TAG_RED_POINT);
        if (redPoint != null) redPoint.setVisibility(View.GONE);

        TabInfo info = new TabInfo(tag, fragmentClass, args, index);
        // a fragment restored with the saved state stays hidden until its tab is chosen
        info.fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().hide(info.fragment).commitAllowingStateLoss();
        }
        mTabs.put(tag, info);
        tabViewList.add(indicator);

        // TabHost selects its first tab while adding it; the tab is shown by setTabIndex instead
        mTabHost.setOnTabChangedListener(null);
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String t) {
                return new View(TabAcitivty.this);
            }
        }));
        mTabHost.setOnTabChangedListener(this);
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTabHost.getCurrentTab() == index) {
                    onTabSameClick(v, index);
                } else {
                    mTabHost.setCurrentTab(index);
                }
            }
        });
    }

    protected void setTabIndex(int index) {
        if (!redPointsBuilt) {
            redPointsBuilt = true;
            for (String tag : buildShowReadPointMap().keySet()) {
                TabInfo info = mTabs.get(tag);
                if (info != null) showAppointTabRedPoint(info.tabIndex);
            }
        }
        if (index == mTabHost.getCurrentTab() && lastTab == null) {
            onTabChanged(mTabHost.getCurrentTabTag());
        } else {
            mTabHost.setCurrentTab(index);
        }
    }

    /** Shows the tab's fragment and hides (or removes, see getNeedDestoryOnTabChanged) the one before. */
    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = mTabs.get(tabId);
        if (newTab == null || newTab == lastTab) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment oldFragment = lastTab != null ? lastTab.fragment : null;
        if (oldFragment != null) {
            if (getNeedDestoryOnTabChanged()) {
                ft.remove(oldFragment);
                lastTab.fragment = null;
            } else {
                ft.hide(oldFragment);
            }
        }
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(), newTab.args);
            ft.add(android.R.id.tabcontent, newTab.fragment, newTab.tag);
        } else {
            ft.show(newTab.fragment);
        }
        ft.commitAllowingStateLoss();
        lastTab = newTab;
        if (oldFragment != null) onFragmentHide(oldFragment);
        onFragmentShow(newTab.fragment);
        onTabChanged(newTab.tabIndex);
    }

    protected void onTabChanged(int tabIndex) {
    }

    protected void onFragmentShow(Fragment fragment) {
    }

    protected void onFragmentHide(Fragment fragment) {
    }

    /** Called when the tab already shown is tapped again. */
    protected void onTabSameClick(View tabView, int index) {
    }

    /** Tags of the tabs that show a red point when the tabs are first shown. */
    protected Map<String, String> buildShowReadPointMap() {
        return new HashMap<>();
    }

    public void showAppointTabRedPoint(int index) {
        setRedPointVisibility(index, View.VISIBLE);
    }

    public void hideCurrentRedPoint() {
        setRedPointVisibility(mTabHost.getCurrentTab(), View.GONE);
    }

    private void setRedPointVisibility(int index, int visibility) {
        if (index < 0 || index >= tabViewList.size()) return;
        View redPoint = tabViewList.get(index).findViewWithTag(TAG_RED_POINT);
        if (redPoint != null) redPoint.setVisibility(visibility);
    }

    /** true removes a tab's fragment when another tab is chosen; false only hides it. */
    protected boolean getNeedDestoryOnTabChanged() {
        return false;
    }

    protected Fragment_Animation_Type getAnimationType() {
        return Fragment_Animation_Type.none;
    }
}

/*
 * Shows the stored user in the drawer and keeps it current through the default message sender. The
 * fragment registers itself in onCreateView and unregisters in onDestroyView. executeEvent picks
 * out three event kinds and posts showUser to the main thread. showUser reads the user from
 * AppPreferences and fills the name, gold and icon views.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

/**
 * The user centre in the main screen's drawer: the user's icon, name and gold. It shows the user
 * again when the drawer opens, when asked to refresh and when an order (gold) changed.
 */
public class UserCenterFragment extends Fragment implements MessageSendListener {

    private ImageView iconView;
    private TextView nameView;
    private TextView goldView;
    /** The icon URL shown, so the same icon is not loaded again. */
    private final StringBuffer iconUrl = new StringBuffer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fg_user_center, container, false);
        iconView = root.findViewById(R.id.fg_user_center_icon);
        nameView = root.findViewById(R.id.fg_user_center_name);
        goldView = root.findViewById(R.id.fg_user_center_gold);
        // Registered only once the views exist, so showUser always has them to fill; removed again
        // in onDestroyView.
        BaseApplication.getDefaultMessageSender().register(this);
        showUser();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseApplication.getDefaultMessageSender().unregister(this);
    }

    private void showUser() {
        // Guards against events that arrive before the views exist or after the fragment left its
        // activity.
        if (!isAdded() || nameView == null) return;
        User user = AppPreferences.getUser();
        if (user == null) {
            nameView.setText(R.string.user_center_title);
            // With no stored user, the title string shows and the gold line is emptied.
            goldView.setText("");
        } else {
            // An empty user name falls back to the user id.
            nameView.setText(StringUtil.isEmpty(user.getUserName()) ? user.getUserID() : user.getUserName());
            // The gold count is cast to int before it fills the format string.
            goldView.setText(getString(R.string.user_center_gold, (int) user.getAndroidGoldNum()));
        }
        ((MainActivity) getActivity()).loadUserIcon(iconView, iconUrl);
    }

    /** Shows the default icon and returns true when the user has no icon to load. */
    public static boolean showDefaultIcon(User user, ImageView imageView) {
        // A null user and an empty icon URL both lead to the default drawable.
        if (user != null && StringUtil.isNotEmpty(user.getUserIconURL())) return false;
        imageView.setImageResource(R.drawable.ic_user_default);
        return true;
    }

    @Override
    public void sendEvent(BaseEvent event) {
        // Outgoing events are handed on to the application's default sender.
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }

    /** Events may come from any thread: the user shows again on the UI thread. */
    @Override
    public void executeEvent(BaseEvent event) {
        int what = event.getWhat();
        // Every other event is ignored.
        if (what == SettingService.ACTION_DRAWER_OPENED || what == SettingService.ACTION_REFRESH_USER_CENTER
                || what == SettingService.ACTION_ORDER_NOTIFY) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showUser();
                }
            });
        }
    }

    @Override
    public Location getLocation() {
        return BaseActivity.findLocation(UserCenterFragment.class);
    }
}

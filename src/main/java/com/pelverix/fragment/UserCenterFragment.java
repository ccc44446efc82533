package com.pelverix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.User;

/**
 * The user centre in the main screen's drawer.
 */
public class UserCenterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_user_center, container, false);
    }

    /** Shows the default icon and returns true when the user has no icon to load. */
    public static boolean showDefaultIcon(User user, ImageView imageView) {
        if (user != null && StringUtil.isNotEmpty(user.getUserIconURL())) return false;
        imageView.setImageResource(R.drawable.ic_user_default);
        return true;
    }
}

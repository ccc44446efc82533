/*
 * Reuses TaskCenterActivity as it is and replaces only the action bar title, so the tasks and
 * their behaviour all come from that class.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;

/**
 * The new user's welfare: the task centre's tasks (sign-in, share, bind phone) for gold.
 */
public class NewcomerWelfareActivity extends TaskCenterActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NewcomerWelfareActivity.class);
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("新手福利");
    }
}

/*
 * Shows the act_read_time_exchange layout under its own action bar title; the class adds no
 * behaviour beyond the layout and the title.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * Exchanging reading time for gold.
 */
public class ReadTimeExChangeActivity extends SupperActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ReadTimeExChangeActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_read_time_exchange;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("阅读时长兑换");
    }
}

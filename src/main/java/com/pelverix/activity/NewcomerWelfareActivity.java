package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * The new user's welfare: what a new user gets.
 */
public class NewcomerWelfareActivity extends SupperActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NewcomerWelfareActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_newcomer_welfare;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("新手福利");
    }
}

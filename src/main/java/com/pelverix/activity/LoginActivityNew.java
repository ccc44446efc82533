/*
 * Checks that both fields are filled, then hands the credentials to
 * MainActivity.sendLoginEventWithCredentials and closes. The login and its result are handled
 * there, not in this screen.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

import roboguice.inject.InjectView;

/**
 * The login screen, as the banner page's login link opens it: the account and password go to the main
 * screen as a login event (MainActivity.sendLoginEventWithCredentials), which logs in through the server.
 */
public class LoginActivityNew extends SupperActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivityNew.class);
    }

    @InjectView(R.id.act_login_uid)
    EditText uidView;

    @InjectView(R.id.act_login_pwd)
    EditText pwdView;

    @InjectView(R.id.act_login_ok)
    View okView;

    @Override
    protected int getContentView() {
        return R.layout.act_login;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(getString(R.string.login_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        okView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String uid = uidView.getText().toString().trim();
        // The account is trimmed, but the password is kept as typed, so leading or trailing spaces
        // stay part of it.
        String pwd = pwdView.getText().toString();
        // Either field empty stops here with a single prompt; nothing is sent.
        if (uid.length() == 0 || pwd.length() == 0) {
            ToastUtil.show(this, "请输入账号和密码");
            return;
        }
        // This screen's location is given as the sender; because finish follows at once, the
        // screen does not wait for the outcome.
        MainActivity.sendLoginEventWithCredentials(this, getLocation(), uid, pwd);
        finish();
    }
}

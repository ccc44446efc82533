/*
 * Shows a phone box, stores the entered number on the saved user and then broadcasts it. The user
 * is read from AppPreferences and written back to it before the event goes out.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * A dialog binding a phone number to the current user: the number is kept on the user and announced
 * (SettingService.ACTION_BIND_TEL, extra "bindTel"), so the task centre offers its reward.
 */
public class BindTelDialogThemeActivity extends SupperActivity implements View.OnClickListener {

    public static final String EXTRA_TEL = "tel";

    /** tel: the number the box starts with, or null. */
    public static Intent createIntent(Context context, String tel) {
        return new Intent(context, BindTelDialogThemeActivity.class).putExtra(EXTRA_TEL, tel);
    }

    @InjectView(R.id.act_bind_tel_et)
    EditText telView;

    @InjectView(R.id.act_bind_tel_ok)
    View okView;

    @Override
    protected int getContentView() {
        return R.layout.act_bind_tel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null extra leaves the box empty.
        telView.setText(getIntent().getStringExtra(EXTRA_TEL));
        okView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String tel = telView.getText().toString().trim();
        User user = AppPreferences.getUser();
        // An empty number and a missing user both stop here with the same prompt to enter a
        // number; nothing is saved or sent.
        if (tel.length() == 0 || user == null) {
            ToastUtil.show(this, "请输入手机号码");
            return;
        }
        user.setTel(tel);
        // The user is saved before the event is sent, so any handler that reads AppPreferences
        // already sees the new number.
        AppPreferences.setUser(user);
        // Location.any as the target lets any listening screen receive the event, not one chosen
        // screen.
        BaseEvent event = new BaseEvent(getLocation(), Location.any);
        event.setWhat(SettingService.ACTION_BIND_TEL);
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("bindTel", tel);
        event.setExtra(extra);
        sendEvent(event);
        finish();
    }
}

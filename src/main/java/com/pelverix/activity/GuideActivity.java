/*
 * Shows the act_guide layout and closes when its start button is pressed; it saves nothing, so the
 * screen that opens it decides when it appears.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * The welcome screen: its button closes it.
 */
public class GuideActivity extends SupperActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, GuideActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.act_guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the start button has this listener, so any click here means leaving the guide.
        finish();
    }
}

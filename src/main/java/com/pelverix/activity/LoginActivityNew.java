package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The login screen, as the banner page's login link opens it.
 */
public class LoginActivityNew extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivityNew.class);
    }
}

package com.pelverix.activity;

import android.app.Activity;

/**
 * A screen named by the stat page labels (StatHelper); not part of this build's screens.
 */
public class SpecialBookDetailsActivity extends Activity {
}

package com.pelverix.activity;

import android.app.Activity;

/**
 * A screen named by the stat page labels (StatHelper); nothing in the app opens it.
 */
public class ClassifyDetailsActivity extends Activity {
}

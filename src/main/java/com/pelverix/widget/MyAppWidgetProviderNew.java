package com.pelverix.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Intent;

import com.pelverix.util.AppPreferences;

/**
 * The home-screen widget of the app.
 */
public class MyAppWidgetProviderNew extends AppWidgetProvider {

    /** Extra of the intents the widget opens the app with. */
    public static final String EXTRA_FROM_WIDGET = "from_widget";

    /** Notes that the app was opened from the widget. */
    public static void handleIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra(EXTRA_FROM_WIDGET, false)) {
            AppPreferences.setWidgetFlagFrom(true);
        }
    }
}

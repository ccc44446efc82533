/*
 * Draws the home-screen widget from the last-read book id in AppPreferences. Standard widget
 * updates and the app's own ACTION_READ_CHANGE broadcast both end in onUpdate, which redraws every
 * instance with one RemoteViews. A tap launches MainActivity with EXTRA_FROM_WIDGET, and
 * handleIntent turns that extra into a stored flag.
 */
package com.pelverix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.AppPreferences;

import roboguice.RoboGuice;

/**
 * The home-screen widget of the app: the title of the last book read (the app's name when none)
 * and, on a tap, the app.
 */
public class MyAppWidgetProviderNew extends AppWidgetProvider {

    /** Extra of the intents the widget opens the app with. */
    public static final String EXTRA_FROM_WIDGET = "from_widget";

    /** Sent by MainActivity when it closes: the last book read may have changed. */
    public static final String ACTION_READ_CHANGE = "com.pelverix.WIDGET_READ_CHANGE";

    /** Notes that the app was opened from the widget. */
    public static void handleIntent(Intent intent) {
        // Only a true extra sets the flag; an absent extra never clears it.
        if (intent != null && intent.getBooleanExtra(EXTRA_FROM_WIDGET, false)) {
            AppPreferences.setWidgetFlagFrom(true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first keeps the standard update, delete and enable dispatch.
        super.onReceive(context, intent);
        if (ACTION_READ_CHANGE.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Looks up every instance of this provider, since this broadcast carries no widget
            // ids.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, MyAppWidgetProviderNew.class)));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // The same views are applied to every widget id.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_last_read);
        views.setTextViewText(R.id.widget_last_read_title, lastReadTitle(context));
        Intent open = new Intent(context, MainActivity.class).putExtra(EXTRA_FROM_WIDGET, true);
        views.setOnClickPendingIntent(R.id.widget_last_read_title,
                PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        manager.updateAppWidget(appWidgetIds, views);
    }

    /** The title of the last book read, found on the shelf; the app's name when there is none. */
    private static String lastReadTitle(Context context) {
        Book book = null;
        try {
            // Uses the application context for the injector. Any exception here leaves book null,
            // which falls back to the app's name.
            book = RoboGuice.getInjector(context.getApplicationContext()).getInstance(BookDao.class)
                    .getBookById(AppPreferences.getLastReadBookId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return book != null ? book.getBookTitle() : context.getString(R.string.app_name);
    }
}

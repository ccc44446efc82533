/*
 * Drives the last-read widget through the real screens under Robolectric. The first test creates a
 * widget with no book recorded, opens a saved book from the shelf and closes the reader. Once
 * MainActivity is left by two back presses, the widget's text changes from the app's name to the
 * book's title. The second test clicks the widget and checks that MainActivity starts with the
 * widget flag set. The flag must be cleared again once that activity is finished and destroyed.
 */
package com.pelverix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.pelverix.AppTest;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import roboguice.RoboGuice;

/** The home-screen widget: the last book read, and a tap that opens the app. */
public class MyAppWidgetProviderNewTest extends AppTest {

    /**
     * Robolectric's shadow of the app's widget manager lets the test create widgets and read the
     * view each one shows.
     */
    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    private String title(int widgetId) {
        // The widget's root view is cast to a TextView, so the test fails with a
        // ClassCastException if the layout's root changes.
        return ((TextView) widgets().getViewFor(widgetId)).getText().toString();
    }

    /**
     * The assertTrue makes the test fail here if two back presses in a row no longer finish
     * MainActivity.
     */
    private static void backTwice(MainActivity a) {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theWidgetShowsTheAppsNameThenTheBookReadOnceTheAppIsLeftByBackTwice() throws Exception {
        // With no last-read id stored, the widget must fall back to showing the app's name.
        AppPreferences.setLastReadBookId(null);
        int widgetId = widgets().createWidget(MyAppWidgetProviderNew.class, R.layout.widget_last_read);
        assertEquals("Pelverix", title(widgetId));

        Book book = new Book();
        book.setBookID("b105");
        book.setBookTitle("都市之巅");
        book.setBookURL("book/b105.txt");
        book.setBookFormat("txt");
        // The book is saved through the DAO that RoboGuice injects, so the shelf in MainActivity
        // loads it from the same store.
        RoboGuice.getInjector(app).getInstance(BookDao.class).saveBook(book);
        ActivityController<MainActivity> main = launch();
        GridView shelf = main.get().findViewById(R.id.fg_book_shelf_grid);
        // A child count above one is taken to mean the saved book has reached the shelf grid.
        waitFor("the book on the shelf", () -> shelf.getChildCount() > 1);
        // Clicking position 0 starts the reader; Robolectric records the started intent instead of
        // launching it.
        shelf.performItemClick(shelf.getChildAt(0), 0, 0);
        // The reader is built from the captured intent and taken through to destroy, so whatever
        // it saves on closing is in place before the app is left.
        Robolectric.buildActivity(BookReadingActivityNew.class, shadowOf(app).getNextStartedActivity()).setup()
                .pause().stop().destroy();
        backTwice(main.get());
        // The title is polled because the widget is updated only after the back presses.
        waitFor("the title on the widget", () -> "都市之巅".equals(title(widgetId)));
    }

    @Test
    public void aTapOnTheWidgetOpensTheAppFromTheWidgetUntilItCloses() throws Exception {
        // The flag is cleared first, so the assertTrue below shows that the tap itself set it.
        AppPreferences.setWidgetFlagFrom(false);
        int widgetId = widgets().createWidget(MyAppWidgetProviderNew.class, R.layout.widget_last_read);
        // Clicking the widget's view fires the intent it was given; Robolectric records it as the
        // next started activity.
        widgets().getViewFor(widgetId).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // MainActivity is built from the widget's own intent, so it sees the same extras as a real
        // tap.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertTrue(AppPreferences.isWidgetFlagFrom());
        backTwice(main.get());
        main.pause().stop().destroy();
        // The flag must be cleared only after the finished activity is destroyed.
        assertFalse(AppPreferences.isWidgetFlagFrom());
    }
}

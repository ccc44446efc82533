/*
 * Runs as a JUnit test but serves as the way to start the app. It starts BookServer on its fixed
 * port, loads the social config, launches the activity that the manifest's launcher intent names,
 * and waits for the startup server calls. It then prints the visible texts of the screen and of
 * any showing dialog, and draws both into a PNG. The server is stopped in finally even when a step
 * throws.
 */
package com.pelverix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import bookserver.BookServer;
import netconfig.SocialConfigProvider;

/**
 * The start command (not a unit test: Surefire's default includes skip it):
 * mvn -B -o test -Dtest=LaunchApp
 * Starts the stand-in book server on the app's port (8089), then the app as Android starts it: the
 * Application from the manifest, the launcher screen from the launcher intent, created, started and
 * resumed. Prints the texts on the screen and writes target/screenshots/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // No HttpService.setBaseUrl call is made here, so the app reaches this server through its
        // own default address.
        BookServer server = BookServer.start(BookServer.DEFAULT_PORT);
        try {
            Context app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName() + ", server: " + server.getBaseUrl());
            // the social tab's config, as an earlier start's preload kept it
            SocialConfigProvider.load();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class comes from the launch intent, so whichever activity the manifest marks as
            // launcher is started. asSubclass throws at once if that class is not an Activity.
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            // the start's server calls: the temp user, then the update check
            long end = System.currentTimeMillis() + 15000;
            // Polls for up to 15 s until there is both a stored user and some dialog. If either
            // never appears, the run goes on instead of failing.
            while (System.currentTimeMillis() < end
                    && (AppPreferences.getUser() == null || ShadowDialog.getLatestDialog() == null)) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Another half second of looper time lets the posts that follow those calls run before
            // the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("user: " + (AppPreferences.getUser() == null ? "none" : AppPreferences.getUser().getUserID()));
            System.out.println("== " + cls.getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog may return one that was already dismissed, so isShowing decides
            // whether it is printed and drawn.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
            View root = activity.getWindow().getDecorView();
            // setup() has laid out the decor view, so its size gives the bitmap size. At the
            // configured w360dp-h640dp-xhdpi, a density of 2, that is about 720 by 1280 pixels.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            root.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                // the dialog's window above the dimmed screen, centred as Android shows it
                View d = dialog.getWindow().getDecorView();
                // 0x99000000 is black at alpha 0x99 (153 of 255, about 60%), painted over the
                // screen before the dialog is drawn.
                canvas.drawColor(0x99000000);
                // Centres the dialog. For example, a 720 px wide screen and a 600 px wide dialog
                // shift it right by 60 px.
                canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
            }
            File out = new File("target/screenshots/launch.png");
            // mkdirs creates the folders under the working directory if they are missing; its
            // result is not checked.
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View v) {
        // A view that is not VISIBLE is skipped with its whole subtree, so INVISIBLE and GONE
        // layouts print nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped. TextView subclasses such as Button and EditText print too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}

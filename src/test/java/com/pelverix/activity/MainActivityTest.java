/*
 * Exercises MainActivity's start and lifecycle against the test server. It covers the tabs and the
 * drawer, the social web page's settings, the update dialog and the APK download, the activity
 * popup, landings and tab switches from intents and events, backup and restore of the book
 * database, the double-back exit, and login through LoginActivityNew, including the stale-user
 * check and auto-login with the kept account. The helpers poll started intents and shown dialogs,
 * because screens and dialogs appear only after server replies have run on the main looper.
 * Statics in AppPreferences and MainActivity are reset by reflection where a test changes them.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelverix.AppTest;
import com.pelverix.R;
import com.pelverix.account.AccountUtils;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import netconfig.SocialConfigProvider;
import roboguice.RoboGuice;

public class MainActivityTest extends AppTest {

    private Intent nextStarted() {
        // Each call pops one recorded start, so repeated calls drain the starts in order.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent waitForStarted(String what, Class<?> screen) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(what, () -> {
            Intent i = nextStarted();
            // found is an array so the lambda can set it. Starts of other screens are dropped
            // while waiting.
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private Dialog waitForUpdateDialog() throws InterruptedException {
        // The update dialog is recognised by its version view, and the lookup is repeated to
        // return it.
        waitFor("the update dialog", () -> shownDialogWith(R.id.layout_app_update_ver) != null);
        return shownDialogWith(R.id.layout_app_update_ver);
    }

    private AlertDialog waitForAlert(String title) throws InterruptedException {
        final AlertDialog[] found = new AlertDialog[1];
        waitFor("the dialog " + title, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // An AlertDialog is matched by its title text, and the last showing match wins.
                if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void launchShowsTheTabsCreatesATempUserAndTheDrawerOpens() throws Exception {
        // Loading the config before launch matches a start after an earlier preload, as LaunchApp
        // does.
        SocialConfigProvider.load();
        MainActivity a = launch().get();
        TabWidget tabs = a.findViewById(android.R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's indicator holds its title in a view tagged tab_title.
            titles.add(((TextView) tabs.getChildTabViewAt(i).findViewWithTag("tab_title")).getText().toString());
        }
        // Five tabs, in this order.
        assertEquals("[书架, 精选, 书库, 发现, 书友圈]", titles.toString());

        waitFor("the temp user", () -> AppPreferences.getUser() != null);
        assertTrue(AppPreferences.getUser().isTempUser());
        // Temp user ids are expected to start with "t".
        assertTrue(AppPreferences.getUser().getUserID().startsWith("t"));

        a.openMenuDrawer();
        // The drawer animates open and closed, so half a second of looper time lets each move
        // finish.
        idleFor(500);
        assertTrue(a.getMenuDrawer().isMenuVisible());
        assertNotNull(a.getMenuDrawer().getMenuContainer().findViewById(R.id.fg_user_center_icon));
        a.closeMenuDrawer();
        idleFor(500);
        assertFalse(a.getMenuDrawer().isMenuVisible());
    }

    @Test
    public void theSocialPageLoadsWithoutMixedContentOrFileAccess() throws Exception {
        SocialConfigProvider.load();
        // The stored Umeng config is cleared in finally by nulling AppPreferences' cache field, so
        // later tests do not see it.
        AppPreferences.setUmengConfig(GsonUtil.getGson().fromJson("{\"a19\":1}", UmengAllConfig.class));
        try {
            MainActivity a = launch().get();
            // The web view is expected to load social/page from the server's base URL, with mixed
            // content never allowed and file access off.
            assertEquals(server.getBaseUrl() + "social/page", shadowOf(a.webView).getLastLoadedUrl());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.webView.getSettings().getMixedContentMode());
            assertFalse(a.webView.getSettings().getAllowFileAccess());
        } finally {
            // This field name must match AppPreferences' own field.
            setStatic(AppPreferences.class, "umengConfigCache", null);
        }
    }

    @Test
    public void updateDialogShowsTheVersionCloseIsRememberedAndAForcedUpdateHidesClose() throws Exception {
        launch();
        Dialog dialog = waitForUpdateDialog();
        // The dialog shows the server's version and the first line of its change list.
        assertEquals("V1.1版本", ((TextView) dialog.findViewById(R.id.layout_app_update_ver)).getText().toString());
        assertEquals("书架支持分组", ((ListView) dialog.findViewById(R.id.layout_app_update_desc)).getAdapter().getItem(0));
        View close = dialog.findViewById(R.id.layout_app_update_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());
        // Closing is stored in AppPreferences.
        assertTrue(AppPreferences.isAppUpdateClickedClose());

        // an installed version below the server's minimum must update, even after a close
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // Clearing the recorded dialogs makes shownDialogWith see only the second launch's dialog.
        ShadowDialog.reset();
        launch();
        // The close view is expected to be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, waitForUpdateDialog().findViewById(R.id.layout_app_update_close).getVisibility());
    }

    @Test
    public void downloadHandsTheFinishedApkToTheInstaller() throws Exception {
        launch();
        // The update button starts the APK download, and the installer intent comes once the
        // download finishes.
        waitForUpdateDialog().findViewById(R.id.layout_app_update_btn).performClick();
        final Intent[] install = new Intent[1];
        // Other starts are dropped until an ACTION_VIEW intent appears.
        waitFor("the installer", () -> {
            Intent i = nextStarted();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The APK is expected at reader_new.apk in PathUtil's apk dir, and the file must not be
        // empty.
        assertEquals(new File(PathUtil.getApkDir() + "reader_new.apk").getAbsolutePath(), apk.getAbsolutePath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void theActivityPopupClosedShowsItsImageAgainOnTheNextStart() throws Exception {
        ActivityController<MainActivity> c = launch();
        // The update dialog is closed first, and the popup is awaited only after that.
        waitForUpdateDialog().findViewById(R.id.layout_app_update_close).performClick();
        waitFor("the activity popup", () -> shownDialogWith(R.id.dialog_image_desc) != null);
        ((AlertDialog) shownDialogWith(R.id.dialog_image_desc)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idleFor lets the dismissal's posts run.
        idleFor(10);
        // the bitmap the popup recycled is none the image loader keeps in memory for others
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // Every bitmap in the loader's memory cache must still be usable.
        for (String key : cache.keys()) assertFalse(key, cache.get(key).isRecycled());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two backs finish the activity, and then the controller takes it through pause, stop and
        // destroy, so the next launch is a fresh start.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        c.pause().stop().destroy();

        launch();
        waitFor("the activity popup again", () -> shownDialogWith(R.id.dialog_image_desc) != null);
        ImageView image = shownDialogWith(R.id.dialog_image_desc).findViewById(R.id.dialog_image_iv);
        // The bitmap shown the second time is not recycled.
        assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void aLaunchIntentsLandingOpensTheBook() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The landing is JSON in EXTRA_LAND: landType book opens BookDetailsActivity with
        // landValue as the book id.
        intent.putExtra(SupperActivity.EXTRA_LAND, "{\"landType\":\"book\",\"landValue\":\"b1\"}");
        org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("b1", waitForStarted("the book", BookDetailsActivity.class).getStringExtra(BookDetailsActivity.EXTRA_BOOK_ID));
    }

    private BookDao bookDao() {
        return RoboGuice.getInjector(app).getInstance(BookDao.class);
    }

    /** A backup file holding book r1, which the live database then loses. */
    private void prepareBackup() throws Exception {
        Book book = new Book();
        book.setBookID("r1");
        book.setBookTitle("备份里的书");
        bookDao().saveBook(book);
        // The copy is made while r1 is saved and r1 is deleted afterwards, so r1 exists in the
        // backup file only.
        assertTrue(IOUtil.copyFile(PathUtil.getBackupFilePath(), app.getDatabasePath("ireader.db").getAbsolutePath()));
        bookDao().deleteBookById("r1");
    }

    @Test
    public void cancellingTheRestoreDeletesTheBackupFile() throws Exception {
        launch();
        prepareBackup();
        // 1.5 s of looper time passes before the restore prompt is awaited by its title.
        idleFor(1500);
        waitForAlert("书籍恢复").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(10);
        // Cancelling deletes the backup and restores nothing, so r1 stays gone.
        assertFalse(new File(PathUtil.getBackupFilePath()).exists());
        assertNull(bookDao().getBookById("r1"));
    }

    @Test
    public void leavingTheAppBacksTheDatabaseUp() throws Exception {
        ActivityController<MainActivity> c = launch();
        waitFor("the temp user", () -> AppPreferences.getUser() != null);
        // No backup exists before leaving; destroying the screen is what writes it.
        File backup = new File(PathUtil.DB_BACKUP_PATH);
        assertFalse(backup.exists());
        c.pause().stop().destroy();
        // The backup is written in the background, so the test waits for a non-empty file.
        waitFor("the backup", () -> backup.length() > 0);
    }

    @Test
    public void backTwiceWithinTheDelayFinishes() throws Exception {
        MainActivity a = launch().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed and shows a toast; a second back within the delay finishes
        // the screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    /** The login form filled in and sent: it closes, and the main screen logs in. */
    private void loginThroughTheForm(String uid, String pwd) {
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, LoginActivityNew.createIntent(app)).setup().get();
        ((EditText) login.findViewById(R.id.act_login_uid)).setText(uid);
        ((EditText) login.findViewById(R.id.act_login_pwd)).setText(pwd);
        login.findViewById(R.id.act_login_ok).performClick();
        // The form finishes as soon as it is sent. The login itself completes later, and the
        // callers wait for that.
        assertTrue(login.isFinishing());
    }

    @Test
    public void theLoginFormToastsTheServersRefusalAndLogsInWithTheRightPassword() throws Exception {
        launch();
        waitFor("the temp user", () -> AppPreferences.getUser() != null);
        String tempUserId = AppPreferences.getUser().getUserID();
        loginThroughTheForm("u1001", "wrong");
        waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the temp user in place.
        assertEquals(tempUserId, AppPreferences.getUser().getUserID());
        loginThroughTheForm("u1001", "123456");
        waitFor("the login", () -> "u1001".equals(AppPreferences.getUser().getUserID()));
        assertFalse(AppPreferences.getUser().isTempUser());
    }

    @Test
    public void afterALoginTheStaleCheckSyncsTheUserAndAutoLoginUsesTheKeptAccount() throws Exception {
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        waitFor("the temp user", () -> AppPreferences.getUser() != null);
        loginThroughTheForm("u1002", "abc123");
        waitFor("the first login", () -> "u1002".equals(AppPreferences.getUser().getUserID()));
        loginThroughTheForm("u1001", "123456");
        waitFor("the second login", () -> "u1001".equals(AppPreferences.getUser().getUserID()));
        // Two logins leave one account in AccountManager, so the second login replaced the first.
        assertEquals(1, AccountUtils.getAccounts(AccountManager.get(app)).length);

        // The prefs field is read by reflection to clear the sync and note-upload times, and
        // lastStaleCheckTime is zeroed, so the next resume runs the stale check at once.
        android.content.SharedPreferences prefs = (android.content.SharedPreferences) getStatic(AppPreferences.class, "prefs");
        prefs.edit().remove("key-user-sync-time").remove("userUploadNotesLastTime").commit();
        ((AtomicLong) getStatic(MainActivity.class, "lastStaleCheckTime")).set(0);
        // Pause and then resume triggers the check. Both times become positive once the sync and
        // the upload finish.
        c.pause().resume();
        waitFor("the sync and the upload", () -> AppPreferences.getUserSyncTime() > 0 && AppPreferences.getUserUploadNotesLastTime() > 0);

        // With a temp user stored again, a login event logs in with the kept account, u1001.
        AppPreferences.setUser(GsonUtil.getGson().fromJson("{\"userID\":\"t1\",\"tempUser\":true}", User.class));
        MainActivity.sendLoginEvent(a, a.getLocation());
        waitFor("the kept account's login", () -> "u1001".equals(AppPreferences.getUser().getUserID()));
    }

    @Test
    public void theNewUserEntranceShowsOnTheFirstTwoTabsAndOpensTheWelfare() throws Exception {
        MainActivity a = launch().get();
        View entrance = a.findViewById(R.id.act_tabhost_new_user_entrance_tv);
        waitFor("the new temp user", () -> AppPreferences.getUser() != null && entrance.getVisibility() == View.VISIBLE);
        // The entrance is hidden as INVISIBLE on tab 2 and shown again on tab 1.
        a.selectTab(2);
        assertEquals(View.INVISIBLE, entrance.getVisibility());
        a.selectTab(1);
        idleFor(10);
        assertEquals(View.VISIBLE, entrance.getVisibility());
        entrance.performClick();
        Intent welfare = waitForStarted("the welfare", NewcomerWelfareActivity.class);
        // The welfare intent carries where it was opened from: the tab's stat name and the
        // fragment.
        assertEquals("jin_xuan", welfare.getStringExtra(SupperActivity.EXTRA_STAT_FROM));
        assertEquals("BookHotFragment", welfare.getStringExtra(SupperActivity.EXTRA_STAT_PARENT));
        // the newcomer's tasks: the new user signs in for gold
        NewcomerWelfareActivity tasks = Robolectric.buildActivity(NewcomerWelfareActivity.class, welfare).setup().get();
        // Signing in is expected to toast the gold reward.
        tasks.findViewById(R.id.act_task_center_tv_signin_status).performClick();
        waitFor("the sign-in", () -> "签到成功金币+10".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSwitchTabEventAndAViewUriSelectThatTab() throws Exception {
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        // The event goes from this screen to MainActivity's location. SWITCH_TAB with data "3"
        // restarts MainActivity with tab_index 3.
        BaseEvent event = new BaseEvent(a.getLocation(), BaseActivity.findLocation(MainActivity.class));
        event.setWhat(SettingService.ACTION_SWITCH_TAB);
        event.setData("3");
        a.sendEvent(event);
        idleFor(100);
        assertEquals(3, waitForStarted("the tab", MainActivity.class).getIntExtra("tab_index", -1));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("pelverix://main?tab=2"));
        c.newIntent(view);
        assertEquals(2, a.getCurrentTabIndex());
    }
}

/*
 * Drives the task centre screen under Robolectric against the test server, either with no user or
 * after logging in through the HTTP API. Each test clicks a task's status view, then checks the
 * view text, the latest toast, the sign-in, share and bind state kept in AppPreferences, and the
 * gold count the server reports. Server calls finish asynchronously, so results are awaited with
 * waitFor or idleFor before asserting. Where local state is rewound to look unfinished, the
 * server's refusal must still end in the done status with no gold added.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelverix.AppTest;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.HttpService;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskCenterActivityTest extends AppTest {

    /**
     * Builds the activity from its own createIntent and runs setup, so the views already hold
     * their first texts; each call makes a new instance that rereads the stored state.
     */
    private TaskCenterActivity open() {
        return Robolectric.buildActivity(TaskCenterActivity.class, TaskCenterActivity.createIntent(app)).setup().get();
    }

    private static String text(TaskCenterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Stores the User the server returns as the current one, so a screen opened afterwards sees a
     * logged-in user.
     */
    private void login(String uid, String pwd) throws Exception {
        AppPreferences.setUser(HttpService.post("api/user/login", User.class, "uid", uid, "pwd", pwd));
    }

    /**
     * Reads gold from the server rather than the screen, so the tests can show whether a reward
     * was really credited.
     */
    private int serverGold(String uid) throws Exception {
        return HttpService.<JsonObject>get("api/user/info", JsonObject.class, "uid", uid).get("androidGoldNum").getAsInt();
    }

    /**
     * Compares only the newest toast, so a matching toast followed by another one does not count.
     */
    private void waitForToast(String text) throws InterruptedException {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutUserAllPendingAndBindMakesUserThenBindsNumber() throws Exception {
        TaskCenterActivity tc = open();
        assertEquals("+10金币", text(tc, R.id.act_task_center_tv_signin_goldnum));
        assertEquals("+5金币/次,每日最多3次", text(tc, R.id.act_task_center_tv_share_goldnum));
        assertEquals("+100金币", text(tc, R.id.act_task_center_tv_bindcell_goldnum));
        assertEquals("签到", text(tc, R.id.act_task_center_tv_signin_status));
        assertEquals("未完成", text(tc, R.id.act_task_center_tv_share_status));
        assertEquals("未绑定", text(tc, R.id.act_task_center_tv_bindcell_status));

        // bind: a temporary user is made, then the bind dialog opens; its number reaches the task centre
        tc.findViewById(R.id.act_task_center_tv_bindcell_status).performClick();
        // A one-element array lets the lambda hand the intent out; getNextStartedActivity removes
        // it from the queue, so it is kept on the first non-null result.
        final Intent[] started = new Intent[1];
        waitFor("the bind dialog", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(BindTelDialogThemeActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(AppPreferences.getUser().isTempUser());
        BindTelDialogThemeActivity dialog = Robolectric.buildActivity(BindTelDialogThemeActivity.class, started[0]).setup().get();
        ((EditText) dialog.findViewById(R.id.act_bind_tel_et)).setText("13900000002");
        dialog.findViewById(R.id.act_bind_tel_ok).performClick();
        // Gives the bind request time to finish before the dialog and the task centre are checked.
        idleFor(10);
        assertTrue(dialog.isFinishing());
        assertEquals("13900000002", AppPreferences.getUser().getTel());
        // The number is now bound but the 100-gold reward is not yet claimed.
        assertEquals("未领取", text(tc, R.id.act_task_center_tv_bindcell_status));
    }

    @Test
    public void signInAddsGoldOnceADay() throws Exception {
        login("u1002", "abc123");
        TaskCenterActivity tc = open();
        TextView status = tc.findViewById(R.id.act_task_center_tv_signin_status);
        status.performClick();
        // A first sign-in of the day gives 10 gold, and the server balance confirms it.
        waitForToast("签到成功金币+10");
        assertEquals("已签到", status.getText().toString());
        assertEquals(10, serverGold("u1002"));
        status.performClick();
        // The second click is answered without a server round trip, so the toast is read at once.
        assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());

        // the server refuses a second sign-in the same day: shown as signed in, the time kept
        AppPreferences.setSignTime("u1002", 0);
        tc = open();
        status = tc.findViewById(R.id.act_task_center_tv_signin_status);
        assertEquals("签到", status.getText().toString());
        status.performClick();
        final TextView s = status;
        waitFor("the refused sign-in", () -> "已签到".equals(s.getText().toString()));
        // A positive stored time shows the refusal was recorded, and a balance still at 10 shows
        // no second reward.
        assertTrue(AppPreferences.getSignTime("u1002") > 0);
        assertEquals(10, serverGold("u1002"));
    }

    @Test
    public void signInTheDayAfterGetsTheBonus() throws Exception {
        login("u1002", "abc123");
        // A sign time exactly 24 hours back, 86,400,000 ms, makes today's sign-in a consecutive
        // one.
        AppPreferences.setSignTime("u1002", System.currentTimeMillis() - 24 * 3600 * 1000L);
        open().findViewById(R.id.act_task_center_tv_signin_status).performClick();
        // String.valueOf turns a missing toast into the text "null", so the check fails quietly
        // until a toast appears.
        waitFor("the sign-in", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("连续签到金币+"));
        Matcher m = Pattern.compile("连续签到金币\\+(\\d+)").matcher(ShadowToast.getTextOfLatestToast());
        assertTrue(m.matches());
        int gold = Integer.parseInt(m.group(1));
        // Whatever bonus the toast names must equal the whole server balance, so the account must
        // hold no gold before this test.
        assertTrue(gold == 15 || gold == 20 || gold == 25);
        assertEquals(gold, serverGold("u1002"));
    }

    @Test
    public void sharePendingShowsRemainingSharesUntilTheDailyCap() throws Exception {
        login("u1002", "abc123");
        // One share is recorded before opening, which leaves two of the three daily shares; the
        // dialog reports this as +2.
        AppPreferences.recordShare();
        TaskCenterActivity tc = open();
        assertEquals("未完成", text(tc, R.id.act_task_center_tv_share_status));
        tc.findViewById(R.id.act_task_center_tv_share_status).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("分享提示", shadowOf(dialog).getTitle().toString());
        assertEquals("在应用中分享到任意平台即可领取金币,剩余次数+2", shadowOf(dialog).getMessage().toString());
        // Two more shares reach the cap of three, and a new screen shows the task done.
        AppPreferences.recordShare();
        AppPreferences.recordShare();
        assertEquals("已完成", text(open(), R.id.act_task_center_tv_share_status));
    }

    @Test
    public void bindTelRewardIsClaimedOnce() throws Exception {
        login("u1001", "123456");
        TaskCenterActivity tc = open();
        TextView status = tc.findViewById(R.id.act_task_center_tv_bindcell_status);
        assertEquals("未领取", status.getText().toString());
        status.performClick();
        waitForToast("领取成功,金币+100");
        assertEquals("已领取", status.getText().toString());
        // The claim adds 100, so 220 means the account held 120 before.
        assertEquals(220, serverGold("u1001"));
        assertTrue(AppPreferences.isBound(SupperApplication.getCurrentUserId()));
        status.performClick();
        assertEquals("你已经领取过了", ShadowToast.getTextOfLatestToast());

        // the server refuses a second claim: shown as claimed
        AppPreferences.setBound("u1001", false);
        final TextView s = open().findViewById(R.id.act_task_center_tv_bindcell_status);
        s.performClick();
        waitFor("the refused claim", () -> "已领取".equals(s.getText().toString()));
        assertEquals(220, serverGold("u1001"));
    }
}

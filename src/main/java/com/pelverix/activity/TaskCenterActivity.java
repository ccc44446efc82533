/*
 * Shows a task screen with three gold-earning tasks (daily sign-in, sharing and phone binding) and
 * lets the user claim their rewards. onCreate reads the gold amount for each task from a remote
 * config parameter holding JSON, or uses built-in defaults when that parameter is empty. It then
 * draws each task's status from the stored user, the stored sign-in time and the stored share
 * record. The refresh methods set three flags, canSignIn, shareTaskPending and bindTelRewarded,
 * and onClick reads them to decide whether a tap starts a server task, shows a hint or is refused.
 * Server task callbacks update preferences and the status views, and a phone-binding event
 * delivered through executeEvent redraws the binding row.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.date.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.UserRepeatGetBindTelGoldException;
import com.pelverix.exception.UserRepeatSignException;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindTelAddGoldTask;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.UserAddGoldTask;
import com.pelverix.util.AppPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import roboguice.inject.InjectView;

public class TaskCenterActivity extends SupperActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, TaskCenterActivity.class);
    }

    /**
     * These keys are used both by the default map and by the remote JSON, and every amount lookup
     * goes through them, so a remote config must use the same names.
     */
    private static final String SIGN_IN_KEY = "sign_in";
    private static final String SHARE_KEY = "share";
    private static final String BIND_CEL_KEY = "bind_cel";

    /**
     * Holds the gold amount per task key. onCreate fills it once, and showGoldNums,
     * getSignInReward and the bind-phone flow read it afterwards.
     */
    private HashMap<String, Integer> goldNumMap = null;

    @InjectView(R.id.act_task_center_tv_signin_goldnum)
    TextView signInGoldNumView;

    @InjectView(R.id.act_task_center_tv_signin_status)
    TextView signInStatusView;

    @InjectView(R.id.act_task_center_tv_share_goldnum)
    TextView shareGoldNumView;

    @InjectView(R.id.act_task_center_tv_share_status)
    TextView shareStatusView;

    @InjectView(R.id.act_task_center_tv_bindcell_goldnum)
    TextView bindTelGoldNumView;

    @InjectView(R.id.act_task_center_tv_bindcell_status)
    TextView bindTelStatusView;

    /**
     * Milliseconds read from preferences by refreshSignInStatus, and 0 if that method never ran. A
     * successful sign-in does not update this field, so the reward and the toast both judge the
     * streak against the same earlier time.
     */
    private long lastSignInTime;

    /**
     * These flags start out false. If the user id is empty, refreshSignInStatus returns early and
     * canSignIn stays false.
     */
    private boolean canSignIn = false;
    private boolean shareTaskPending = false;
    private boolean bindTelRewarded = false;

    @Override
    protected int getContentView() {
        return R.layout.act_task_center;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("任务中心");
    }

    /**
     * These fallback amounts are used only when the remote parameter is null or an empty string.
     */
    private HashMap<String, Integer> createDefaultGoldNums(){
        HashMap<String, Integer> goldMap = new HashMap<String, Integer>();
        goldMap.put(SIGN_IN_KEY, 10);
        goldMap.put(SHARE_KEY, 5);
        goldMap.put(BIND_CEL_KEY, 100);
        return goldMap;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String goldNumJson = MobclickAgent.getConfigParams(TaskCenterActivity.this, "taskcenter_goldnum");
        if(!TextUtils.isEmpty(goldNumJson)){
            Gson gson = GsonUtil.getGson();
            // The JSON must be an object mapping each key to an integer, for example
            // {"sign_in":10,"share":5,"bind_cel":100}. Any key it omits is later looked up as
            // null.
            goldNumMap = gson.fromJson(goldNumJson,
                    new TypeToken<HashMap<String, Integer>>(){}.getType());
        }else{
            goldNumMap = createDefaultGoldNums();
        }
        bindClickListeners();
        // The amounts are shown whether or not a user is logged in, and before any status refresh,
        // so goldNumMap must already be set at this point.
        showGoldNums(goldNumMap);
        User curr=AppPreferences.getUser();
        // When no user is stored, every task is shown as open and unclaimed, and no per-user
        // preferences are read.
        if(curr==null){
            showDefaultStatus();
        }else{
            refreshSignInStatus();
            refreshShareStatus();
            refreshBindTelStatus(curr.getTel());
        }
    }

    private void bindClickListeners() {
        signInStatusView.setOnClickListener(this);
        shareStatusView.setOnClickListener(this);
        bindTelStatusView.setOnClickListener(this);
    }

    /**
     * 刷新签到状态
     */
    private void refreshSignInStatus() {
        String userID = SupperApplication.getCurrentUserId();
        if (TextUtils.isEmpty(userID)) {
            ToastUtil.show(this , "请先登录");
            return;
        }
        this.lastSignInTime = AppPreferences.getSignTime(userID);
        // Compares calendar-day strings rather than elapsed time, so signing in at 23:59 still
        // allows another sign-in at 00:01.
        this.canSignIn = isNotToday(DateUtil.getDateStr(lastSignInTime));
        if (canSignIn) {
            this.signInStatusView.setText("签到");
            this.signInStatusView.setTextColor(getResources().getColor(R.color.col_orange));
        } else {
            this.signInStatusView.setText("已签到");
            this.signInStatusView.setTextColor(getResources().getColor(R.color.col_green));
        }
    }

    /**
     * 刷新分享状态
     */
    private void refreshShareStatus() {
        ShareInfo shareInfo=AppPreferences.getShareInfo();
        // A missing share record counts as pending, so a user who has never shared sees the task
        // as open.
        shareTaskPending=shareInfo==null||!shareInfo.isFinishedByTask();
        if (shareTaskPending) {
            this.shareStatusView.setText("未完成");
            this.shareStatusView.setTextColor(getResources().getColor(R.color.col_orange));
        } else {
            this.shareStatusView.setText("已完成");
            this.shareStatusView.setTextColor(getResources().getColor(R.color.col_green));
        }

    }

    /**
     * 刷新领取手机金币状态
     *
     * @param tel 绑定的手机号码
     */
    private void refreshBindTelStatus(String tel) {
        if (TextUtils.isEmpty(tel)) {
            this.bindTelStatusView.setText("未绑定");
            this.bindTelStatusView.setTextColor(getResources().getColor(R.color.col_orange));
        } else {
            // If a number is given but no user is stored, the row keeps its current text and
            // bindTelRewarded is left unchanged.
            User curr=AppPreferences.getUser();
            if(curr!=null){
                // The claimed flag is kept per user id in preferences and is written by
                // grantBindTelGold's callbacks.
                boolean isGet=AppPreferences.isBound(curr.getUserID());
                if(isGet) {
                    bindTelRewarded=true;
                    this.bindTelStatusView.setText("已领取");
                    this.bindTelStatusView.setTextColor(getResources().getColor(R.color.col_green));
                }else{
                    bindTelRewarded=false;
                    this.bindTelStatusView.setText("未领取");
                    this.bindTelStatusView.setTextColor(getResources().getColor(R.color.col_orange));
                }
            }
        }
    }

    /**
     * 显示默认的状态
     */
    private void showDefaultStatus(){
        // Sets the flags so that every row responds to taps even without a login.
        bindTelRewarded=false;
        canSignIn=true;
        shareTaskPending=true;
        this.signInStatusView.setText("签到");
        this.signInStatusView.setTextColor(getResources().getColor(R.color.col_orange));
        this.bindTelStatusView.setText("未绑定");
        this.bindTelStatusView.setTextColor(getResources().getColor(R.color.col_orange));
        this.shareStatusView.setText("未完成");
        this.shareStatusView.setTextColor(getResources().getColor(R.color.col_orange));
    }

    /**
     * 添加领取绑定手机的金币任务
     *
     * @param num 金币的数量
     * @param tel 已绑定的电话号码
     */
    private void grantBindTelGold(int num, final String tel) {
        // The task sends num, but the success toast prints the bind amount from goldNumMap. The
        // two agree because onClick passes that same map value.
        new BindTelAddGoldTask(this, tel,num) {

            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("正在处理...");
            }

            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                ToastUtil.show(getContext(), "领取成功,金币+" + goldNumMap.get(BIND_CEL_KEY));
                // The user is marked as bound before the refresh, so refreshBindTelStatus shows
                // the claimed state and sets bindTelRewarded, and a second tap is refused locally.
                AppPreferences.setBound(SupperApplication.getCurrentUserId(),true);
                MainActivity.sendSimpleEvent(TaskCenterActivity.this, getLocation(), Location.any);
                refreshBindTelStatus(tel);
            }

            @Override
            protected void onException(Exception ex)
                    throws RuntimeException {
                super.onException(ex);
                // A repeat-claim error from the server is taken as proof of an earlier claim, so
                // the local flag is set just as on success. Any other failure clears the flag so
                // the user can try again.
                if (ex instanceof UserRepeatGetBindTelGoldException) {
                    AppPreferences.setBound(SupperApplication.getCurrentUserId(),true);
                    refreshBindTelStatus(tel);
                } else {
                    ToastUtil.show(getContext(), "领取金币失败");
                    AppPreferences.setBound(SupperApplication.getCurrentUserId(),false);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after both success and failure, so the dialog opened in onPreExecute is
                // always closed.
                closeProgressDialog();
            }

        }.execute();

    }

    private boolean isNotToday(String lastDay) {
        long systemTime = System.currentTimeMillis();
        String today = DateUtil.getDateStr(systemTime);
        // A null day counts as not today, which lets sign-in go ahead.
        return lastDay == null || !lastDay.equals(today);
    }


    private boolean isYesterday(long lastSignTime) {
        // Steps back 86,400,000 ms (24 × 3600 × 1000, which fits in an int) and compares day
        // strings, so a sign-in at any time on the previous calendar day counts as consecutive.
        String yesterDay = DateUtil.getDateStr(System.currentTimeMillis() - 24 * 3600 * 1000);
        String signInTime = DateUtil.getDateStr(lastSignTime);
        return yesterDay.equals(signInTime);
    }

    private void showGoldNums(HashMap<String, Integer> goldNumMap) {
        this.signInGoldNumView.setText("+" + goldNumMap.get(SIGN_IN_KEY) + "金币");
        this.shareGoldNumView.setText("+" + goldNumMap.get(SHARE_KEY) + "金币/次,每日最多3次");
        this.bindTelGoldNumView.setText("+" + goldNumMap.get(BIND_CEL_KEY) + "金币");
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Only the bind-phone action is handled here. The new number arrives in the event's extra
        // under "bindTel", and the row refresh is posted to the UI thread.
        if(event.getWhat()== SettingService.ACTION_BIND_TEL){
            String tel=(String)event.getExtra().get("bindTel");
            postRunOnUi(new UITask(this,tel) {
                @Override
                public void run() {
                    refreshBindTelStatus(getData().toString());
                }
            });
        }
    }

    // 获取随机奖励数
    private int randomReward(int sign_in_reward) {
        // per lies in [0, 100). Below 4 gives +15 (about a 4% chance), above 90 gives +10 (about
        // 10%), and everything else gives +5 (about 86%). With a base of 10 the result is 25, 20
        // or 15.
        double per = Math.random() * 100;
        if(per < 4){
            return sign_in_reward + 15;
        }else if(per > 90){
            return sign_in_reward + 10;
        }else{
            return sign_in_reward + 5;
        }
    }

    @Override
    public void onClick(View v) {
        if(v==signInStatusView){
            doSignIn();
        }else if(v==shareStatusView){
            // Taps on a finished share task are ignored. Otherwise the dialog shows how many
            // shares remain under the daily cap of 3; for example, one share today leaves 2.
            if(shareTaskPending){
                final int rc=3-getShareCountToday();
                SupperActivity.showAlertDialog(TaskCenterActivity.this, "分享提示", "在应用中分享到任意平台即可领取金币,剩余次数+"+rc, "确定", null, null);
            }
        }else if(v==bindTelStatusView){
            User curr=AppPreferences.getUser();
            // With no user, or a user without a number, the login check runs first. The bind
            // dialog opens only if, after that check succeeds, the stored user still has no
            // number.
            if(curr==null||StringUtil.isEmpty(curr.getTel())) {
                new CheckLoginTask(TaskCenterActivity.this, false) {
                    @Override
                    protected void onSuccess(Void aBoolean) throws Exception {
                        User curr=AppPreferences.getUser();
                        if(curr!=null) {
                            if (StringUtil.isEmpty(curr.getTel())) {
                                startActivityForAnimation(BindTelDialogThemeActivity.createIntent(SupperApplication.getApp(),
                                        null), R.anim.slide_bottom_to_top_enter_2, 0);
                            }
                        }

                    }
                }.execute();
            }else{
                // Relies on bindTelRewarded from the most recent refresh. A repeat that gets past
                // this check is still reported by the server as UserRepeatGetBindTelGoldException.
                if(this.bindTelRewarded){
                    ToastUtil.show(TaskCenterActivity.this, "你已经领取过了");
                    return;
                }
                String tel = curr.getTel();
                grantBindTelGold(goldNumMap.get(BIND_CEL_KEY), tel);
            }

        }
    }

    //获取当天分享次数
    private int getShareCountToday() {
        ShareInfo shareInfo=AppPreferences.getShareInfo();
        // A missing share record counts as zero shares today.
        return shareInfo==null?0:shareInfo.getShareCountForToday();
    }

    //执行签到
    private void doSignIn(){
        // canSignIn comes from the last refresh or the last sign-in callback, and it blocks repeat
        // taps while the day has not changed.
        if (!canSignIn) {
            ToastUtil.show(this, "今日已签到");
        } else {
            int sign_in_reward = getSignInReward();//获取签到金币数量
            new UserAddGoldTask(this, sign_in_reward, UserAddGoldTask.ProductId.sign) {
                @Override
                protected void onPreExecute()
                        throws Exception {
                    super.onPreExecute();
                    showProgressDialog("处理中...");
                }

                @Override
                protected void onSuccess(Boolean aBoolean) throws Exception {
                    super.onSuccess(aBoolean);
                    // getGoldNum() is the task's own value, not a configured amount, so the toast can
                    // include the random bonus.
                    if(isYesterday(lastSignInTime)){//连续签到
                        ToastUtil.show(getContext(), "连续签到金币+" + getGoldNum());
                    }else{
                        ToastUtil.show(getContext(), "签到成功金币+" + getGoldNum());
                    }
                    // refreshSignInStatus reads this stored time on the next visit, so writing it
                    // keeps the row showing as signed in after the screen is reopened.
                    AppPreferences.setSignTime(SupperApplication.getCurrentUserId(), System.currentTimeMillis());
                    TaskCenterActivity.this.canSignIn = false;
                    signInStatusView.setText("已签到");
                    signInStatusView.setTextColor(getResources().getColor(R.color.col_green)) ;
                    MainActivity.sendSimpleEvent(TaskCenterActivity.this, getLocation(), Location.any);
                }

                @Override
                protected void onException(Exception ex)
                        throws RuntimeException {
                    super.onException(ex);

                    // A repeat-sign error means the server already recorded today's sign-in, so
                    // the view and the stored time are set as on success. Any other error
                    // re-enables the button for another attempt.
                    if (ex instanceof UserRepeatSignException) {
                        TaskCenterActivity.this.canSignIn = false;
                        signInStatusView.setText("已签到");
                        signInStatusView.setTextColor(getResources().getColor(R.color.col_green)) ;
                        AppPreferences.setSignTime(SupperApplication.getCurrentUserId(), System.currentTimeMillis());
                    } else {
                        TaskCenterActivity.this.canSignIn = true;
                        signInStatusView.setText("签到");
                        signInStatusView.setTextColor(getResources().getColor(R.color.col_orange)) ;
                    }

                }

                @Override
                protected void onFinally()
                        throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                }
            }.execute();
        }
    }
    //获取签到的金币数
    private int getSignInReward(){
        // The config must contain the sign-in key, because the Integer is unboxed here. A
        // consecutive day, judged by isYesterday on the time stored before this sign-in, earns the
        // random bonus; a first sign-in or any longer gap earns the plain base amount.
        int sign_in_reward = goldNumMap.get(SIGN_IN_KEY);
        return isYesterday(lastSignInTime) ? randomReward(sign_in_reward) : sign_in_reward;
    }
}

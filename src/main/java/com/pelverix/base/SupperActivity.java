/*
 * Shared behaviour for the app's activities. onCreate asks onActionBarCreate for a title bar
 * before calling the SDK's onCreate. Without one, the window drops its title; with one, the action
 * bar gets the title and an up arrow, which onOptionsItemSelected turns into a back press. The
 * static helpers write and read the stat and source extras of intents, queue a landing message
 * from a launch intent for MainActivity, and build the app's dialogs. All dialogs route their
 * button presses through one ProxyOnClickListener.
 */
package com.pelverix.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.GuideActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.temp.SF;

/**
 * The base of the app's screens: an optional title bar with back (onActionBarCreate), the app's
 * dialogs, and the stat extras a screen is opened with.
 */
public abstract class SupperActivity extends BaseActivity {

    /** Extra: the stat page the screen was opened from. */
    public static final String EXTRA_STAT_FROM = "_s_from_m_address_e_";
    /** Extra: the stat parent (the tab) of the page the screen was opened from. */
    public static final String EXTRA_STAT_PARENT = "_s_parent_m_address_e_";
    /** Extra: the source flag (SF) of what opened the screen. */
    public static final String EXTRA_SOURCE_FLAG = "_s_source_flag_e_";
    /** Extra of a launch or push intent: a MsgLandModel as JSON, landed once the main screen is up. */
    public static final String EXTRA_LAND = "land";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asked before super.onCreate because requestWindowFeature only takes effect before the
        // window gets its content.
        ActionBarMenu actionBarMenu = onActionBarCreate();
        if (actionBarMenu == null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        // getActionBar can be null, for example under a theme without an action bar, so both
        // values are checked.
        ActionBar actionBar = getActionBar();
        if (actionBarMenu != null && actionBar != null) {
            actionBar.setTitle(actionBarMenu.getTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** The title bar the screen shows; null shows none. Called before the content is set. */
    protected ActionBarMenu onActionBarCreate() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and acts like the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The screen's stat page name: its class name unless a screen tells better. */
    protected String getPageName() {
        // getClass() gives the subclass, so each screen reports its own full class name.
        return getClass().getName();
    }

    /** The stat page this screen was opened from (EXTRA_STAT_FROM), or null. */
    public String getParentPageName() {
        return getIntent().getStringExtra(EXTRA_STAT_FROM);
    }

    /** The screen's stat page parameters as JSON; none by default. */
    public String getSearchParamsJson() {
        return null;
    }

    public void startActivityForAnimation(Intent intent, int enterAnim, int exitAnim) {
        // overridePendingTransition has to follow startActivity directly for the two animations to
        // apply to this transition.
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /** A round ripple on a back button when it is pressed. */
    public void setBackClickRipple(ImageView backView) {
        // 0x33000000 is black at alpha 0x33, about 20 percent. With no content and no mask, the
        // ripple is drawn unbounded.
        backView.setBackground(new RippleDrawable(ColorStateList.valueOf(0x33000000), null, null));
    }

    public static void putSourceFlag(SF sf, Intent intent) {
        // A null flag or a null intent leaves the intent untouched.
        if (sf != null && intent != null) intent.putExtra(EXTRA_SOURCE_FLAG, sf);
    }

    public static void putStatFrom(Intent intent, String from) {
        // Unlike putSourceFlag, this throws on a null intent.
        intent.putExtra(EXTRA_STAT_FROM, from);
    }

    public static void putStatParent(Intent intent, String parent) {
        intent.putExtra(EXTRA_STAT_PARENT, parent);
    }

    /** A launch or push intent carrying a landing (EXTRA_LAND) queues it for the main screen. */
    public static void handleLaunchIntent(Intent intent) {
        // A missing intent, a missing extra and an empty string all return before anything is
        // queued.
        String json = intent == null ? null : intent.getStringExtra(EXTRA_LAND);
        if (StringUtil.isEmpty(json)) return;
        try {
            // Gson yields null for the JSON literal null, which the next check drops.
            MsgLandModel model = GsonUtil.getGson().fromJson(json, MsgLandModel.class);
            if (model != null) MainActivity.enqueueLandMessage(model);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The SDK's BaseActivity already keeps every open screen for exit(); nothing more is kept here. */
    public static void registerActivity(Activity activity) {
    }

    /** Opens the welcome screen. */
    public static void startWelcome(Activity activity) {
        activity.startActivity(GuideActivity.createIntent(activity));
    }

    /** Asks a yes/no question: OK calls cb.onOK(data), Cancel cb.onCancel(data). */
    public static void showConfirmDialog(Context context, String title, String msg, Bundle data,
                                         ProxyOnClickListener.DialogCallBack cb) {
        // Takes any Context, unlike the public showAlertDialog, but the dialog needs one that can
        // show a window, such as an activity.
        showAlertDialog(context, title, msg, "确定", "取消", cb, data);
    }

    /** An alert with the given button texts; a null cancelText shows the OK button alone. */
    public static void showAlertDialog(Activity activity, String title, String msg, String okText, String cancelText,
                                       ProxyOnClickListener.DialogCallBack cb) {
        // Passes null as the data bundle for the callback.
        showAlertDialog(activity, title, msg, okText, cancelText, cb, null);
    }

    private static void showAlertDialog(Context context, String title, String msg, String okText, String cancelText,
                                        ProxyOnClickListener.DialogCallBack cb, Bundle data) {
        // One listener serves both buttons and carries data to the callback.
        ProxyOnClickListener listener = new ProxyOnClickListener(cb, data);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, listener);
        // With a null cancelText only the positive button exists, so the dialog is left by OK or
        // by the back key.
        if (cancelText != null) builder.setNegativeButton(cancelText, listener);
        builder.show();
    }

    /** An image with its description: "查看" calls cb.onOK(data), "关闭" cb.onCancel(data). */
    public static void showImageDialog(Activity activity, Bitmap bitmap, String desc,
                                       ProxyOnClickListener.DialogCallBack cb, Bundle data) {
        // Inflated with no parent, since the dialog hosts the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_image, null);
        ((ImageView) view.findViewById(R.id.dialog_image_iv)).setImageBitmap(bitmap);
        ((TextView) view.findViewById(R.id.dialog_image_desc)).setText(desc);
        ProxyOnClickListener listener = new ProxyOnClickListener(cb, data);
        // Not cancelable, so back presses and outside touches do nothing; the dialog closes only
        // through one of its two buttons.
        new AlertDialog.Builder(activity).setView(view).setCancelable(false)
                .setPositiveButton("查看", listener).setNegativeButton("关闭", listener).show();
    }
}

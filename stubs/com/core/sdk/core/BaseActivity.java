// Stand-in for the maker's SDK (com.core.sdk): the screen base (RoboGuice injection, events, UI messages, progress dialog).
package com.core.sdk.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;

public abstract class BaseActivity extends RoboFragmentActivity implements MessageSendListener {

    private static final List<BaseActivity> liveActivities = new ArrayList<>();

    protected String tag = getClass().getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            executeMessage(msg);
            return true;
        }
    });

    private ProgressDialog progressDialog;

    private boolean selfDestroyed;

    /** The layout set as content in onCreate; @InjectView fields are filled from it. */
    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (liveActivities) {
            liveActivities.add(this);
        }
        setContentView(getContentView());
        DefaultMessageSenderListenerImpl sender = BaseApplication.getDefaultMessageSender();
        if (sender != null) sender.register(this);
    }

    @Override
    protected void onDestroy() {
        selfDestroyed = true;
        DefaultMessageSenderListenerImpl sender = BaseApplication.getDefaultMessageSender();
        if (sender != null) sender.unregister(this);
        synchronized (liveActivities) {
            liveActivities.remove(this);
        }
        handler.removeCallbacksAndMessages(null);
        closeProgressDialog();
        super.onDestroy();
    }

    public static Location findLocation(Class<?> cls) {
        return new Location(cls.getName());
    }

    @Override
    public Location getLocation() {
        return findLocation(getClass());
    }

    @Override
    public void sendEvent(BaseEvent event) {
        DefaultMessageSenderListenerImpl sender = BaseApplication.getDefaultMessageSender();
        if (sender != null) sender.sendEvent(event);
    }

    @Override
    public void executeEvent(BaseEvent event) {
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /** Receives the messages of sendEmptyMessageDelayed, on the UI thread. */
    public void executeMessage(Message message) {
    }

    public void postRunOnUi(UITask task) {
        handler.post(task);
    }

    public AlertDialog showProgressDialog(String message) {
        if (selfDestroyed || isFinishing()) return null;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) progressDialog.show();
        return progressDialog;
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Calls back with the view's size at once if it is laid out, else after its next layout. */
    public void calcViewSize(final View view, final OnViewSizeConfirmed callback) {
        if (view.isLaidOut()) {
            callback.onViewSizeConfirmed(view, view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!view.isLaidOut()) return;
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onViewSizeConfirmed(view, view.getWidth(), view.getHeight());
            }
        });
    }

    /** The window's content frame, where views shown above every screen are attached. */
    public ViewGroup getGlobalView() {
        return findViewById(android.R.id.content);
    }

    public boolean isSelfDestoryed() {
        return selfDestroyed;
    }

    /** Finishes every open screen of the SDK; the process stays. */
    public void exit() {
        List<BaseActivity> open;
        synchronized (liveActivities) {
            open = new ArrayList<>(liveActivities);
        }
        for (BaseActivity activity : open) {
            if (!activity.isFinishing()) activity.finish();
        }
    }
}

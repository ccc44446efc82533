/*
 * Adapts the SDK's AsyncTask for the app: call() runs the subclass's runTask, and the constructor
 * injects the task's members from the application's RoboGuice injector. onPreExecute and onFinally
 * open and close the progress dialog under the same condition, so a dialog that is shown is also
 * closed.
 */
package com.pelverix.base;

import android.content.Context;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.task.AsyncTask;

import roboguice.RoboGuice;

/**
 * A background task of the app with a result of type T: runTask() runs on a pool thread, the hooks
 * (onPreExecute, onSuccess, onException, onFinally) on the UI thread. The constructor injects the
 * task's @Inject members. A task whose needShowLoading() is true shows a progress dialog on its
 * screen while it runs.
 */
public abstract class TypedTask<T> extends AsyncTask<T> {

    /**
     * Defaults to the subclass's simple name.
     */
    protected String taskTag = getClass().getSimpleName();

    private final Context context;

    public TypedTask(Context context) {
        this.context = context;
        // Relies on the injector that SupperApplication.onCreate sets up.
        RoboGuice.getInjector(context).injectMembers(this);
    }

    public Context getContext() {
        return context;
    }

    protected abstract T runTask() throws Exception;

    @Override
    protected T call() throws Exception {
        return runTask();
    }

    /** Whether a progress dialog shows while the task runs; off unless a task turns it on. */
    protected boolean needShowLoading() {
        return false;
    }

    /** The progress dialog's text. */
    protected String getLoadingText() {
        return "加载中...";
    }

    @Override
    protected void onPreExecute() throws Exception {
        // needShowLoading must give the same answer here and in onFinally, or the dialog opens
        // without being closed; a context that is not a BaseActivity gets no dialog.
        if (needShowLoading() && context instanceof BaseActivity) {
            ((BaseActivity) context).showProgressDialog(getLoadingText());
        }
    }

    @Override
    protected void onFinally() throws RuntimeException {
        if (needShowLoading() && context instanceof BaseActivity) {
            ((BaseActivity) context).closeProgressDialog();
        }
    }
}

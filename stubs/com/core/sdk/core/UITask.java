// Stand-in for the maker's SDK (com.core.sdk): a Runnable posted to the UI thread, carrying a context and its data.
package com.core.sdk.core;

import android.content.Context;
import android.os.Bundle;

public abstract class UITask implements Runnable {

    private final Context context;
    private final Bundle extra;
    private final Object data;

    public UITask() {
        this(null, null, null);
    }

    public UITask(Context context) {
        this(context, null, null);
    }

    public UITask(Context context, Bundle extra) {
        this(context, extra, null);
    }

    public UITask(Context context, Object data) {
        this(context, null, data);
    }

    private UITask(Context context, Bundle extra, Object data) {
        this.context = context;
        this.extra = extra;
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getExtra() {
        return extra;
    }

    public Object getData() {
        return data;
    }
}

/*
 * Makes a request only when no user is stored. It then posts an empty uid and pwd to the login
 * endpoint and stores the user that comes back; a null answer fails the task with
 * IllegalStateException.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.TypedTask;
import com.pelverix.http.HttpService;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

/**
 * Makes sure there is a current user: without one, the server makes a temporary user, which is
 * stored. showLoading: whether a progress dialog shows meanwhile.
 */
public class CheckLoginTask extends TypedTask<Void> {

    private final boolean showLoading;

    public CheckLoginTask(Context context, boolean showLoading) {
        super(context);
        this.showLoading = showLoading;
    }

    @Override
    protected Void runTask() throws Exception {
        if (AppPreferences.getUser() == null) {
            User user = HttpService.post("api/user/login", User.class, "uid", "", "pwd", "");
            if (user == null) throw new IllegalStateException("no temporary user");
            AppPreferences.setUser(user);
        }
        return null;
    }

    @Override
    protected boolean needShowLoading() {
        // The caller decides whether the dialog shows; the dialog text is the same as LoginTask's.
        return showLoading;
    }

    @Override
    protected String getLoadingText() {
        return "登录中...";
    }
}

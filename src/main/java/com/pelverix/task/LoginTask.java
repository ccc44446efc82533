package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.TypedTask;
import com.pelverix.http.HttpService;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

/**
 * Logs in through the server and stores the user; an empty uid and password create a temporary user.
 * from names the caller, for the log.
 */
public class LoginTask extends TypedTask<User> {

    private final String uid;
    private final String pwd;
    private final String from;

    public LoginTask(Context context, String uid, String pwd, String from) {
        super(context);
        this.uid = uid;
        this.pwd = pwd;
        this.from = from;
    }

    @Override
    protected User runTask() throws Exception {
        User user = HttpService.post("api/user/login", User.class, "uid", uid, "pwd", pwd);
        if (user == null) throw new IllegalStateException("login (" + from + ") got no user");
        user.setIsSuccess("true");
        AppPreferences.setUser(user);
        return user;
    }

    @Override
    protected boolean needShowLoading() {
        return true;
    }

    @Override
    protected String getLoadingText() {
        return "登录中...";
    }
}

/*
 * Posts uid and pwd to the login endpoint and fails with an IllegalStateException naming the
 * caller if no user comes back. A returned user is marked successful, its account is saved to
 * AccountManager only when both credentials were given, and it is then stored as the current user.
 * A server refusal shows as a toast and skips the base handling.
 */
package com.pelverix.task;

import android.accounts.AccountManager;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.account.AccountUtils;
import com.pelverix.base.TypedTask;
import com.pelverix.http.HttpService;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

/**
 * Logs in through the server and stores the user; an empty uid and password create a temporary user.
 * A login with uid and password keeps the account (AccountUtils.saveAccount); a refused one toasts the server's
 * message. from names the caller, for the log.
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
        // Temporary logins with empty credentials skip the account store. The account is saved
        // under the server's user id, not the uid that was typed in.
        if (StringUtil.isNotEmpty(uid) && StringUtil.isNotEmpty(pwd)) {
            AccountUtils.saveAccount(AccountManager.get(getContext()), user.getUserID(), pwd);
        }
        AppPreferences.setUser(user);
        return user;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // Only a ServerException is toasted with its message; anything else, such as the
        // IllegalStateException above, goes to the base handler.
        if (e instanceof HttpService.ServerException) {
            ToastUtil.show(getContext(), e.getMessage());
        } else {
            super.onException(e);
        }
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

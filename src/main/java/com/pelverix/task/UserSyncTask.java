/*
 * Replaces the stored user with the server's copy, fetched by the stored user's id.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.TypedTask;
import com.pelverix.http.HttpService;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

/**
 * Refreshes the stored user from the server; false without a user.
 */
public class UserSyncTask extends TypedTask<Boolean> {

    public UserSyncTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean runTask() throws Exception {
        User user = AppPreferences.getUser();
        // With no stored user, no request is sent.
        if (user == null) return false;
        User fresh = HttpService.get("api/user/info", User.class, "uid", user.getUserID());
        // An empty reply keeps the old stored user and reports false.
        if (fresh == null) return false;
        AppPreferences.setUser(fresh);
        return true;
    }
}

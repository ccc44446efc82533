/*
 * Asks the server for the stored user's unread social message count, keyed by the user's id.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.TypedTask;
import com.pelverix.http.HttpService;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

/**
 * Counts the user's unread social messages; 0 without a user.
 */
public class SocialMsgCountTask extends TypedTask<Integer> {

    public SocialMsgCountTask(Context context) {
        super(context);
    }

    @Override
    protected Integer runTask() throws Exception {
        User user = AppPreferences.getUser();
        // With no stored user, no request is sent and the result is 0 at once.
        if (user == null) return 0;
        Integer count = HttpService.get("api/social/msgCount", Integer.class, "uid", user.getUserID());
        // A null reply is read as 0, so callers always get a number.
        return count == null ? 0 : count;
    }
}

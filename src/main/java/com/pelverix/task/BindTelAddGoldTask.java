/*
 * Posts the current user id, the phone number and the gold amount to the bind-reward endpoint. A
 * repeat-claim code from the server becomes its own exception type, and other server errors pass
 * through unchanged. A returned user replaces the stored one and the task gives true; a null
 * answer gives false and stores nothing.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.SupperApplication;
import com.pelverix.base.TypedTask;
import com.pelverix.exception.UserRepeatGetBindTelGoldException;
import com.pelverix.http.HttpService;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

/**
 * Claims the reward for binding a phone number through the server, and stores the user the server
 * answers. The server grants it once per user: a second claim is a UserRepeatGetBindTelGoldException.
 */
public class BindTelAddGoldTask extends TypedTask<Boolean> {

    private final String tel;
    private final int goldNum;

    public BindTelAddGoldTask(Context context, String tel, int goldNum) {
        super(context);
        this.tel = tel;
        this.goldNum = goldNum;
    }

    @Override
    protected Boolean runTask() throws Exception {
        User user;
        try {
            user = HttpService.post("api/user/bindTelGold", User.class, "uid", SupperApplication.getCurrentUserId(),
                    "tel", tel, "gold", goldNum);
        } catch (HttpService.ServerException e) {
            // Only CODE_REPEAT_BIND_TEL_GOLD is translated, keeping the server's message.
            if (e.getCode() == HttpService.CODE_REPEAT_BIND_TEL_GOLD) {
                throw new UserRepeatGetBindTelGoldException(e.getMessage());
            }
            throw e;
        }
        if (user == null) return false;
        AppPreferences.setUser(user);
        return true;
    }
}

/*
 * Posts a gold grant for the current user id with the amount and the product's name. On success it
 * keeps the user object the server returns as the stored user. A repeated daily sign-in comes back
 * as a server error code, which is turned into its own exception so callers can tell it apart.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.SupperApplication;
import com.pelverix.base.TypedTask;
import com.pelverix.exception.UserRepeatSignException;
import com.pelverix.http.HttpService;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

/**
 * Adds gold to the current user's account through the server for a product, and stores the user the
 * server answers. The server grants the sign-in once a day: a second one is a UserRepeatSignException.
 */
public class UserAddGoldTask extends TypedTask<Boolean> {

    /** What the gold is granted for. */
    public enum ProductId {
        sign
    }

    private final int goldNum;
    private final ProductId productId;

    public UserAddGoldTask(Context context, int goldNum, ProductId productId) {
        super(context);
        this.goldNum = goldNum;
        this.productId = productId;
    }

    /** The gold this task grants. */
    public int getGoldNum() {
        return goldNum;
    }

    @Override
    protected Boolean runTask() throws Exception {
        User user;
        try {
            // Sends productId.name(), e.g. "sign" for ProductId.sign.
            user = HttpService.post("api/user/addGold", User.class, "uid", SupperApplication.getCurrentUserId(),
                    "gold", goldNum, "productId", productId.name());
        } catch (HttpService.ServerException e) {
            // Only the repeat-sign code is translated; any other server error is rethrown
            // unchanged.
            if (e.getCode() == HttpService.CODE_REPEAT_SIGN) throw new UserRepeatSignException(e.getMessage());
            throw e;
        }
        // With no user in the reply the task returns false, and the stored user stays as it was.
        if (user == null) return false;
        AppPreferences.setUser(user);
        return true;
    }
}

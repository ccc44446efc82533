/*
 * Sends the installed version code as a GET parameter and returns the server's Boolean unchanged.
 * The code is 0 when it cannot be read.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.TypedTask;
import com.pelverix.http.HttpService;
import com.pelverix.service.SettingService;

/**
 * Asks the server whether this version of the app is still served as it is (false: the user is
 * welcomed anew).
 */
public class CheckStatusTask extends TypedTask<Boolean> {

    public CheckStatusTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean runTask() throws Exception {
        return HttpService.get("api/app/status", Boolean.class, "versionCode", SettingService.getVersionCode());
    }
}

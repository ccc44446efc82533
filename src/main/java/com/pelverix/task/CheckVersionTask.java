/*
 * GETs the version endpoint with the installed version code and returns the server's AppVersion.
 * needShowLoading always returns true, so a progress dialog with the update-check text shows while
 * it runs.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.TypedTask;
import com.pelverix.http.HttpService;
import com.pelverix.model.AppVersion;
import com.pelverix.service.SettingService;

/**
 * Asks the server for a version newer than the installed one.
 */
public class CheckVersionTask extends TypedTask<AppVersion> {

    public CheckVersionTask(Context context) {
        super(context);
    }

    @Override
    protected AppVersion runTask() throws Exception {
        return HttpService.get("api/app/version", AppVersion.class, "versionCode", SettingService.getVersionCode());
    }

    @Override
    protected boolean needShowLoading() {
        return true;
    }

    @Override
    protected String getLoadingText() {
        return "正在检查更新...";
    }
}

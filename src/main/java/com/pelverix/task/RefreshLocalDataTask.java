/*
 * Marks the local-data screens stale after a sync: the shelf gets a reload flag and the user
 * centre gets an event.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.activity.MainActivity;
import com.pelverix.base.TypedTask;
import com.pelverix.fragment.BookShelfFragment;

/**
 * After a sync, the screens that show local data reload it: the shelf and the user centre.
 */
public class RefreshLocalDataTask extends TypedTask<Boolean> {

    public RefreshLocalDataTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean runTask() throws Exception {
        // The result is always true; an exception from either call is the only other way the task
        // ends.
        BookShelfFragment.setNeedReload(true);
        MainActivity.sendUserCenterEvent();
        return true;
    }
}

/*
 * Runs the start-up data work. getWritableDatabase is called only for its side effect of creating
 * or upgrading the database, and its return value is dropped. The install time is then stamped
 * only while it is still 0, so later starts keep the first value.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.TypedTask;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.util.AppPreferences;

/**
 * The start's data work: opens the database (its first opening makes the tables and reloads the
 * JSON backups) and records the install time on the first start.
 */
public class InitDataTask extends TypedTask<Boolean> {

    @Inject
    DatabaseHelper databaseHelper;

    public InitDataTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean runTask() throws Exception {
        databaseHelper.getWritableDatabase();
        if (AppPreferences.getInstallTime() == 0) AppPreferences.updateInstallTime();
        return true;
    }
}

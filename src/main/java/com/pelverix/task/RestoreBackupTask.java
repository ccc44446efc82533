/*
 * Runs a restore in two steps: a file copy between DB_BACKUP_PATH and the backup file, then
 * DatabaseHelper's restore. It removes the backup file once both steps have worked.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.pelverix.base.TypedTask;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.IOException;

/**
 * Replaces the database with the backup file found at start (PathUtil.getBackupFilePath()), then
 * deletes that file. A failure throws.
 */
public class RestoreBackupTask extends TypedTask<Boolean> {

    public RestoreBackupTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean runTask() throws Exception {
        File backup = new File(PathUtil.getBackupFilePath());
        // The || short-circuits, so the restore runs only if the copy returned true. Either step
        // returning false throws, which leaves the backup file in place.
        if (!IOUtil.copyFile(PathUtil.DB_BACKUP_PATH, backup.getAbsolutePath())
                || !DatabaseHelper.restoreDatabaseFromBackup(getContext(), true)) {
            throw new IOException("恢复失败");
        }
        // Reached only after both steps succeeded, so a failed restore never loses its source
        // file.
        IOUtil.deleteFile(backup);
        return true;
    }
}

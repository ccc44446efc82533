/*
 * Sends every bookmark row in the local database to the server with the stored user's id, when a
 * user is stored.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.j256.ormlite.dao.Dao;
import com.pelverix.base.TypedTask;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.http.HttpService;
import com.pelverix.model.Bookmark;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import java.util.List;

/**
 * Uploads the user's notes (the bookmarks) to the server; false without a user.
 */
public class UploadNotesTask extends TypedTask<Boolean> {

    @Inject
    DatabaseHelper databaseHelper;

    public UploadNotesTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean runTask() throws Exception {
        User user = AppPreferences.getUser();
        if (user == null) return false;
        // Reads the whole Bookmark table, not only rows tied to this user.
        List<Bookmark> notes = databaseHelper.<Dao<Bookmark, String>, Bookmark>getDao(Bookmark.class).queryForAll();
        // The server's reply is not read. Reaching the next line only means the post did not
        // throw, and the task returns true.
        HttpService.post("api/user/notes", Integer.class, "uid", user.getUserID(), "notes", notes);
        return true;
    }
}

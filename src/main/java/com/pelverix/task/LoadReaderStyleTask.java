/*
 * Reads every ReaderStyle row through the DAO from DatabaseHelper and returns the first one the
 * query gives. If the table is empty, it returns a new default instance instead; that default is
 * not saved here.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.j256.ormlite.dao.Dao;
import com.pelverix.base.TypedTask;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.DatabaseHelper;

import java.util.List;

/**
 * Loads the reader's stored page style; a new default style when none is stored.
 */
public class LoadReaderStyleTask extends TypedTask<ReaderStyle> {

    @Inject
    DatabaseHelper databaseHelper;

    public LoadReaderStyleTask(Context context) {
        super(context);
    }

    @Override
    protected ReaderStyle runTask() throws Exception {
        List<ReaderStyle> styles = databaseHelper.<Dao<ReaderStyle, Integer>, ReaderStyle>getDao(ReaderStyle.class).queryForAll();
        return styles.isEmpty() ? new ReaderStyle() : styles.get(0);
    }
}

/*
 * Opens by recording the book as the last one read, then loads its text with BookOpenInitTask and
 * scrolls to the saved percent once layout has run. The loaded flag gates onPause, so leaving
 * before the text arrives saves nothing. saveReading turns the scroll offset into a percent,
 * writes it through ReadRecordDao with a backup, puts it in ReadRecordCache and asks the shelf to
 * refresh.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.ReadRecordAllListLoadTask;
import com.pelverix.task.ReadRecordCache;
import com.pelverix.util.AppPreferences;

import roboguice.RoboGuice;

/**
 * The reader: shows the book's text (fetched from the book server first when its file is not on
 * the device), scrolled to where it was last read. Leaving it records the reading (how far, in
 * percent of the text) and makes it the last read book, which the shelf shows.
 */
public class BookReadingActivityNew extends Activity {

    /** The Book to read (Serializable). */
    public static final String EXTRA_BOOK = "book";

    /**
     * Static and volatile: shared by every reader instance, and a value set on another thread is
     * seen here.
     */
    private static volatile ReaderStyle readerStyle;

    private Book book;
    private ScrollView scrollView;
    private TextView textView;
    private boolean loaded;

    /** The page style the reader opens with (loaded at start). */
    public static void setReaderStyle(ReaderStyle style) {
        readerStyle = style;
    }

    /** Drops what the reader keeps between openings (the loaded style). */
    public static void clearCache(Context context) {
        readerStyle = null;
    }

    public static Intent createIntent(Context context, Book book) {
        return new Intent(context, BookReadingActivityNew.class).putExtra(EXTRA_BOOK, book);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_book_reading);
        scrollView = findViewById(R.id.act_book_reading_scroll);
        textView = findViewById(R.id.act_book_reading_text);
        // The book extra is required, since every step that follows uses it at once.
        book = (Book) getIntent().getSerializableExtra(EXTRA_BOOK);
        setTitle(book.getBookTitle());
        // Marked as the last read book on opening, before the text loads, so the mark holds even
        // if loading fails.
        AppPreferences.setLastReadBookId(book.getBookID());
        new BookOpenInitTask(getApplication(), book) {
            @Override
            protected void onSuccess(String text) throws Exception {
                textView.setText(text);
                loaded = true;
                final ReadRecord last = ReadRecordAllListLoadTask.getReadRecord(book.getBookID());
                if (last != null) {
                    // Posting waits until the new text has been laid out, so the heights used by
                    // scrollRange are those of the loaded text.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Turns the percent back into pixels: 40 percent of a 5000 px range
                            // scrolls to 2000.
                            scrollView.scrollTo(0, Math.round(last.getReadPercent() * scrollRange() / 100));
                        }
                    });
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The error message is formatted into the failure string; loaded stays false, so
                // onPause records nothing for a book that failed to load.
                textView.setText(getString(R.string.book_reading_failed, e.getMessage()));
            }
        }.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loaded) saveReading();
    }

    private int scrollRange() {
        // How far the text can scroll; 0 when the text is no taller than the scroll view.
        return Math.max(0, textView.getHeight() - scrollView.getHeight());
    }

    /** The record of how far the book is read (all of it when the text fits the screen), saved and backed up. */
    private void saveReading() {
        int range = scrollRange();
        ReadRecord record = new ReadRecord();
        record.setBookID(book.getBookID());
        // For example, scrollY 1200 in a 4800 range gives 25; a text that fits on one screen
        // counts as fully read (100), and min caps the value at 100.
        record.setReadPercent(range == 0 ? 100 : Math.min(100f, scrollView.getScrollY() * 100f / range));
        record.setLastReadDateMillis(System.currentTimeMillis());
        try {
            ReadRecordDao dao = RoboGuice.getInjector(getApplication()).getInstance(ReadRecordDao.class);
            dao.saveReadRecord(record);
            dao.backupReadRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The record goes into the cache under its own key, so lookups through ReadRecordCache see
        // the new percent.
        ReadRecordCache.getRecordMap().put(record.getKey(), record);
        BookShelfFragment.notifyRefresh();
    }
}

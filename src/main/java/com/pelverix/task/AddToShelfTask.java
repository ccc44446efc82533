/*
 * Fetches the book by id through the injected BookApi, marks it as a server book with the current
 * time as its download time, then saves it through BookDao. The returned string is the message the
 * caller shows. setSourceFlag returns this, so it can be chained after the constructor.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.ContextTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.temp.SF;

import java.io.IOException;

import api.BookApi;

/**
 * Adds a book of the server to the shelf: fetches its details by id and saves it as a shelf book. The
 * result is the message to show: one holding "添加成功" when the book is on the shelf.
 */
public class AddToShelfTask extends ContextTask {

    @Inject
    private BookApi bookApi;

    @Inject
    private BookDao bookDao;

    private final String bookId;

    private SF sourceFlag;

    public AddToShelfTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    /** Where the add came from (search, hot word...). */
    public AddToShelfTask setSourceFlag(SF sourceFlag) {
        this.sourceFlag = sourceFlag;
        return this;
    }

    @Override
    protected Object runTask() throws Exception {
        Book book;
        // Only an IOException from the fetch turns into the failure message; any other exception
        // leaves runTask and goes to the task base.
        try {
            book = bookApi.getBookInfo(bookId);
        } catch (IOException e) {
            e.printStackTrace();
            return "添加失败";
        }
        // primaryCategory "1" marks a book added from the server (BookDao.getLocalBookKeys)
        book.setPrimaryCategory("1");
        book.setDownloadTime(System.currentTimeMillis());
        // saveBook's result picks the message: true gives the title in 《》 followed by the success
        // text, false gives the same failure text as a network error.
        return bookDao.saveBook(book) ? "《" + book.getBookTitle() + "》添加成功" : "添加失败";
    }
}

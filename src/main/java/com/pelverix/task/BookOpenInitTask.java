/*
 * Finds the book's local file and downloads it when it is missing or empty. It then reads the
 * whole file as text and records the book in a static id-keyed map. That map is shared by all
 * instances and read through the static lookups; it is a ConcurrentHashMap, so other threads can
 * read it safely while tasks add to it.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.TypedTask;
import com.pelverix.http.HttpService;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens a book for the reader: a book whose file is not on the device is first downloaded from its
 * URL on the book server; the result is the book's text. Each opened book is kept by id (its
 * "mapped" book), and the shelf shows its title and author.
 */
public class BookOpenInitTask extends TypedTask<String> {

    private static final Map<String, Book> mappedBooks = new ConcurrentHashMap<>();

    private final Book book;

    public BookOpenInitTask(Context context, Book book) {
        super(context);
        this.book = book;
    }

    public static boolean hasMappedBook(Book book) {
        return mappedBooks.containsKey(book.getBookID());
    }

    public static Book getMappedBook(Book book) {
        return mappedBooks.get(book.getBookID());
    }

    @Override
    protected String runTask() throws Exception {
        File file = new File(PathUtil.getBookFilePath(book));
        // File.length() returns 0 both for a missing file and for an empty one, so either case
        // starts the download. Without a URL, the task fails with FileNotFoundException instead.
        if (file.length() == 0) {
            if (StringUtil.isEmpty(book.getBookURL())) throw new FileNotFoundException("书籍文件不存在");
            HttpService.download(HttpService.getAbsoluteUrl(book.getBookURL()), file);
        }
        String text = IOUtil.getFileForText(file.getAbsolutePath());
        // The book is mapped only after its text was read, so a first open that fails leaves
        // hasMappedBook false. Reopening the same id replaces the entry.
        mappedBooks.put(book.getBookID(), book);
        return text;
    }
}

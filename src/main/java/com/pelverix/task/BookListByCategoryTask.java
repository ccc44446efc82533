/*
 * Fetches one page of books for a category name from the injected BookApi. getPageIndex returns
 * the requested page so the result can be matched to it.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.ContextTask;
import com.pelverix.model.Book;

import api.BookApi;

import java.util.List;

/**
 * 根据分类名称加载数据
 */
public class BookListByCategoryTask extends ContextTask {

    @Inject
    BookApi bookApi;
    private String categoryName;
    private int pageIndex;

    @Override
    protected Object runTask() throws Exception {
        return loadBooks();
    }

    public BookListByCategoryTask(Context context,String categoryName,int pageIndex) {
        super(context);
        this.categoryName=categoryName;
        this.pageIndex=pageIndex;
    }

    /**
     * Errors from the API are not caught, so they end the task.
     */
    protected List<Book> loadBooks() throws Exception {
      return bookApi.getCategoryBooks(categoryName, pageIndex);
    }

    public int getPageIndex() {
        return pageIndex;
    }
}

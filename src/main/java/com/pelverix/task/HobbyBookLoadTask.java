/*
 * Loads and applies a reading hobby without a Context. It follows the same steps as
 * BookHobbySelectAddTask but creates its own BookApi and writes books straight through an ORMLite
 * Dao. An empty or failed fetch does not fail the task; it only skips saving. getBookCount reports
 * how many books were fetched.
 */
package com.pelverix.task;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.model.temp.SF;
import com.pelverix.util.AppPreferences;
import com.j256.ormlite.dao.Dao;
import com.umeng.analytics.MobclickAgent;

import base.TaskBase;
import api.BookApi;
import api.HobbyService;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 载入偏好对应的书籍列表
 */
public class HobbyBookLoadTask extends TaskBase
{

    @Inject
    HobbyService hobbyService;
    final int hobbyId;

    private boolean addBooks=true;

    private int bookCount=0;

    @Override
    protected Object runTask() throws Exception
    {
        return loadHobbyBooks();
    }

    public HobbyBookLoadTask(int hobbyId)
    {
        this.hobbyId = hobbyId;
    }

    protected Boolean loadHobbyBooks() throws Exception
    {
        // Saved before updateTags at the end, which reads this id back from preferences.
        AppPreferences.setHobbyLastSendTagId(hobbyId);
        if (addBooks)
        {
            List<Book> books = null;
            try
            {
                books = new BookApi().getHobbyBooks(hobbyId).getBooks();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // With no books, saving and the downloaded mark are both skipped, and the task still
            // returns true.
            if (books != null && books.size() > 0)
            {
                // This counts books fetched, not books saved, and stays 0 when nothing was
                // fetched.
                bookCount=books.size();
                saveBooks(books);
                AppPreferences.markHobbyListDownloaded();
            }
        }

        try{
            User user=AppPreferences.getUser();
            if(user!=null&&StringUtil.isNotEmpty(user.getUserID())){
                hobbyService.updateUserHobby(user.getUserID(),hobbyId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Marks the hobby as selected with the label "BookNew", whether or not any books were
        // saved.
        AppPreferences.setHobbySelected(true,"BookNew");
        BookHobbySelectAddTask.updateTags();
        try
        {
            SupperApplication app= SupperApplication.getApp();
            Map<String,String> map=new HashMap<String,String>();
            // The first event gets the empty map before hobby_id is put into it for the
            // "user_hobby" event.
            MobclickAgent.onEventValue(app, AppPreferences.getHobbyTagName(hobbyId),map,1);
            map.put("hobby_id",String.valueOf(hobbyId));
            MobclickAgent.onEventValue(app, "user_hobby",map,1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }

    public void setAddBooks(boolean addBooks)
    {
        this.addBooks = addBooks;
    }

    /**
     * Returns without saving if there is no database helper or the Dao can't be obtained.
     */
    private void saveBooks(List<Book> books)
    {
        if (books == null || books.size() == 0)
            return;
        DatabaseHelper helper=DatabaseHelper.getOrCreateInstance(SupperApplication.getApp());
        if (helper == null)
            return;
        Dao<Book, Object> dao = null;
        try
        {
            dao = helper.getDao(Book.class);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        if (dao == null)
            return;

        // One SF instance is shared by every book in the batch, and no download time is set here.
        SF sf = SF.create("006");
        for (Book book : books)
        {
            try
            {
                book.setPrimaryCategory("1");
                book.setBookSF(sf);
                // createOrUpdate inserts a book that is not yet stored and updates one that is. A
                // failure skips only that book.
                dao.createOrUpdate(book);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }


    public int getBookCount()
    {
        return bookCount;
    }
}

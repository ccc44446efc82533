/*
 * Applies a chosen reading hobby. It saves the hobby id as the last sent tag id and, unless
 * setAddBooks(false) was called, downloads that hobby's book list and saves it. It then reports
 * the hobby to the server for a logged-in user, marks a hobby as selected, refreshes the push tag
 * and sends two analytics events. When books are to be added, an empty or failed fetch is the only
 * error that fails the task; every later step logs its own errors and carries on. The static
 * updateTags and updateAlias are also called from outside this task.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.ContextTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.model.temp.SF;
import com.pelverix.util.AppPreferences;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import api.BookApi;
import api.HobbyService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookHobbySelectAddTask  extends ContextTask
{
    private static final String TAG = "BookHobbySelectAddTask";

    final int hobbyId;

    @Inject
    BookDao bookDao;

    @Inject
    BookApi bookApi;

    @Inject
    HobbyService hobbyService;

    private boolean addBooks=true;

    @Override
    public Object runTask() throws Exception
    {
        return addHobbyBooks();
    }

    public BookHobbySelectAddTask(Context context, int hobbyId)
    {
        super(context);
        this.hobbyId = hobbyId;

    }

    public Boolean addHobbyBooks() throws Exception
    {
        // This must be saved first because updateTags builds its tag from this stored id.
        AppPreferences.setHobbyLastSendTagId(hobbyId);
        if (addBooks)
        {
            List<Book> books = null;
            try
            {
                // Fetch errors are only logged here; the empty-list check below turns them into
                // the task's failure.
                books = bookApi.getHobbyBooks(hobbyId).getBooks();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (books == null || books.size() == 0)
            {
                // Throwing here means the hobby is never reported, marked as selected or tagged
                // for this run.
                throw new Exception("根据偏好ID获取书籍列表失败");
            }
            SF sf = SF.create("006");
            // One timestamp is shared by every book in the batch.
            long downloadTime=System.currentTimeMillis();
            for (Book book : books)
            {
                // A book that fails to save is skipped, and the rest are still saved.
                try
                {
                    book.setPrimaryCategory("1");
                    book.setBookSF(sf);
                    book.setDownloadTime(downloadTime);
                    bookDao.saveBook(book);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // The list is marked as downloaded even if some saves failed.
            AppPreferences.markHobbyListDownloaded();
        }

        try{
            User user= AppPreferences.getUser();
            // The server is told only when there is a user with a non-empty id, and a failure
            // there is ignored.
            if(user!=null&&StringUtil.isNotEmpty(user.getUserID()))
            {
                hobbyService.updateUserHobby(user.getUserID(),hobbyId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        AppPreferences.setHobbySelected(true,TAG);

        updateTags();

        try
        {
            SupperApplication app= SupperApplication.getApp();
            Map<String,String> map=new HashMap<String,String>();
            // The first event, named by the hobby's tag name, gets the empty map. The same map
            // then gains hobby_id and is reused for the "user_hobby" event, so the order of these
            // calls matters.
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

    @Override
    protected int getTaskType()
    {
        return 1;
    }

    public void setAddBooks(boolean addBooks)
    {
        this.addBooks = addBooks;
    }

    @Override
    protected boolean isCancelable()
    {
        return false;
    }

    /**
     * Builds the tag as "TAG_" plus the stored id, so id 2 gives "TAG_2", and hands it to the push
     * agent's tag update. The callback only logs the result, and any exception is swallowed.
     */
    public static   void updateTags(){
        try
        {
            String tag = "TAG_" + AppPreferences.getHobbyLastSendTagId();
            SupperApplication.getPushAgent().getTagManager().update(new TagManager.TCallBack(){
                @Override
                public void onMessage(boolean isSuccess, ITagManager.Result result) {
                    if(result!=null){
                        LogUtil.e(TAG,"add update="+isSuccess+",result.errors="+result.errors);
                    }
                }
            }, tag);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * An empty alias is ignored. When the stored alias equals the new one, ignoring case, nothing
     * happens. Otherwise the new alias is stored, the old one is removed under the "SXYJ" type,
     * and the new one is added under the same type. With no stored alias, the new one is only
     * stored and added.
     */
    public static void updateAlias(String alias){
        if(StringUtil.isEmpty(alias)){
           return;
        }
        try
        {

            PushAgent pushAgent= SupperApplication.getPushAgent();
            String oldAlias= AppPreferences.getUserAliasForUmeng(alias);
            if(StringUtil.isNotEmpty(oldAlias)){
                if(oldAlias.equalsIgnoreCase(alias)){
                    return;
                }
                AppPreferences.setUserAliasForUmeng(alias);
                pushAgent.removeAlias(oldAlias, "SXYJ", new UTrack.ICallBack(){
                    @Override
                    public void onMessage(boolean isSuccess, String s) {
                        LogUtil.e(TAG,"removeAlias ="+isSuccess+",s="+s);
                    }
                });
            }

            AppPreferences.setUserAliasForUmeng(alias);
            pushAgent.addAlias(alias, "SXYJ", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String s) {
                    LogUtil.e(TAG,"addAlias ="+isSuccess+",s="+s);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}

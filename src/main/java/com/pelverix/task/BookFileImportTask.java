/*
 * Imports a list of local book files into the book database and reports progress to an optional
 * Handler. Each .mobi file is parsed with MobiBookParser, and any other file is built through
 * BookFileImporter. Every book is then saved through BookDao, and the successes and failures are
 * counted. A progress Message is posted after every fourth finished file and after the last one.
 * setFromImport must be called before the task runs for saved books to be marked with source 4.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.ContextTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import mobi.MobiBookParser;

import java.io.File;
import java.util.List;
import java.util.Map;

public class BookFileImportTask extends ContextTask
{
    public static final int MSG_PROGRESS = 1;

    List<File> files = null;

    private Handler handler = null;

    @Inject
    BookDao bookDao;

    private boolean fromImport = false;

    private int failCount = 0;

    private int successCount = 0;

    @Override
    protected Object runTask() throws Exception
    {
        return importFiles();
    }

    public BookFileImportTask(Context context, List<File> files, Handler handler)
    {
        super(context);
        this.files = files;
        this.handler = handler;
    }

    public void setFromImport(boolean fromImport)
    {
        this.fromImport = fromImport;
    }

    protected Void importFiles() throws Exception
    {
        // An empty or null list returns at once, and no progress message is sent.
        if (files == null || files.size() == 0)
        {
            return null;
        }
        failCount = 0;
        successCount = 0;
        Book book = null;
        // The existing status map is read once, before the loop, so books saved during this run
        // are not added to it.
        Map<String,BookDao.BookStatusInfo> map =  bookDao.getBookStatusMap();
        // Makes sure the directory given by PathUtil.o() exists before any file is parsed or
        // saved.
        IOUtil.mkDir(PathUtil.o());
        int total = files.size();

        for (File file : files)
        {
            // The lowercased, trimmed path is used only for the extension check; the parser still
            // receives the real path.
            String absolutePath= StringUtil.toLowerCase(file.getAbsolutePath()).trim();
            book = null;
            if(absolutePath.endsWith(".mobi")){
                try
                {
                    // A parse error counts as one failure and leaves book null, so nothing is
                    // saved for that file.
                    book = new MobiBookParser(getContext(), file.getAbsolutePath()).parse();
                    book.setEbookCoverURL(file.getAbsolutePath());
                }
                catch (Exception e)
                {
                    failCount++;
                    e.printStackTrace();
                }
            }
            else{
                // Exceptions from this branch are not caught here, so they leave importFiles and
                // end the loop.
                book = BookFileImporter.createBookFromFile(file);
                BookFileImporter.fillBookInfo(book.getTmpImportFilePath(), file.getName(), book);
            }

            if ( book != null)
            {
                 // A book whose id is not already in the status map gets its URL cleared before
                 // saving; a known id keeps it.
                 if (!map.containsKey(book.getBookID()))
                 {
                     book.setBookURL(null);
                 }
                try
                {
                    if (fromImport)
                    {
                        book.setBookFrom(4);
                    }
                    bookDao.saveBook(book);
                    successCount++;
                }
                catch (Exception e)
                {
                    failCount++;
                    e.printStackTrace();
                }
            }
                   // Each file adds exactly one to success or failure, so done rises by one per
                   // file. With total 10, messages go out at 4, 8 and 10.
                   int done = failCount + successCount;
                   if (handler != null && (done == total || (done % 4 == 0)))
                   {
                       Message msg = new Message();
                       msg.what = MSG_PROGRESS;
                       // For example, 7 done of 9 gives 77.8, which rounds to 78.
                       int percent = Math.round(done * 100f / total);
                       StringBuffer buffer = new StringBuffer("完成进度:" + percent + "%(总共" + total + "本)，成功" + successCount + "本");
                       if (failCount > 0)
                       {
                           buffer.append(",失败" + failCount + "本");
                       }
                       // The text is followed by "#" and the id of the last book handled, or
                       // nothing if that book is null. arg1 carries the total and arg2 the success
                       // count.
                       msg.obj = buffer.toString() + "#" + (book != null ? book.getBookID() : "");
                       msg.arg1 = total;
                       msg.arg2 = successCount;
                       handler.sendMessage(msg);
                   }
            }

        return null;
    }
}

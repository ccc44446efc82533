/*
 * Static helpers that turn a local file into a Book record. createBookFromFile sets the id, path,
 * size and defaults. fillBookInfo then sets the format, author and title from the extension.
 * isFileImported checks a map of known books by id or by bare file name. All ids come from one
 * hash of the normalised path, so every helper agrees on them.
 */
package com.pelverix.task;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.model.Book;
import com.pelverix.model.Ebk2Info;

import app.util.HashUtil;

import java.io.File;
import java.util.Map;

/**
 * 本地书籍导入
 */
public class BookFileImporter
{

    /**
     * The format is chosen by the extension, ignoring case and spaces, so "Book.TX T" matches txt.
     * An unknown extension leaves the format unset. The title passed in is replaced only for ebk2,
     * and only when the name read from the file is non-empty.
     */
    public static void fillBookInfo(String filePath, String title,Book book)
    {
        book.setDownloadStatus(1);
        book.setBookTitle(title);
        book.setBookFrom(2);
        String lowerPath = filePath.toLowerCase().replace(" ", "");
        if (lowerPath.endsWith(".txt"))
        {
            book.setBookFormat("txt");
            book.setBookAuthor("匿名");
        }
        else if (lowerPath.endsWith(".epub"))
        {
            book.setBookFormat("epub");
        }
        else if (lowerPath.endsWith(".pdf"))
        {
            book.setBookFormat("pdf");
            book.setBookAuthor("匿名");
        }
        else if (lowerPath.endsWith(".ebk2"))
        {
            book.setBookFormat("ebk2");
            book.setBookAuthor("匿名");
            String name= Ebk2Info.loadFileName(new File(filePath));
            if(StringUtil.isNotEmpty(name)){
                book.setBookTitle(name);
            }
        }
        else if(lowerPath.endsWith(".umd")){
            book.setBookFormat("umd");
            book.setBookAuthor("匿名");
        }
        book.setDownloadTime(System.currentTimeMillis());
    }

    public static Book createBookFromFile(File file)
    {
        String bid=getFileBookId(file);
        Book b=new Book();
        b.setBookID(bid);
        String bp=file.getAbsolutePath();
        b.setBookURL(bp);
        // The length is cast to int when it is stored as the book size.
        b.setBookSize((int) file.length());
        b.setBookFrom(2);
        b.setTmpImportFilePath(bp);
        b.setBookTitle(file.getName());
        b.setBookAuthor("匿名");
        b.setDownloadTime(System.currentTimeMillis());
        return b;
    }

    /**
     * The path is lowercased and all spaces are removed before hashing, so "/sdcard/My Book.TXT"
     * and "/sdcard/mybook.txt" get the same id.
     */
    public static String getFileBookId(File file)
    {
        return HashUtil.hash(file.getAbsolutePath().toLowerCase().replace(" ",""));
    }

    /**
     * 判断文件是否导入
     * @param f 文件
     * @return 文件是否存在书籍库中,如果文件存在返回true,否则为false
     */
    public static boolean isFileImported(File f, Map<String,String> allBooks)
    {
        // A match on either the path-based id or the file name without its suffix counts as
        // imported.
        String bid=getFileBookId(f);
        String fn= IOUtil.getFileNameNoSuffix(f);
        if(allBooks.containsKey(bid)||allBooks.containsKey(fn))
        {
            return true;
        }
        return false;
    }
}

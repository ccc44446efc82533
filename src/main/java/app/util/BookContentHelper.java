/*
 * Writes block-encrypted copies of book files and reads book text back into a String. A book whose
 * URL ends in "ylepub" is read whole, decrypted in place with BookCipher and decoded. Any other
 * file is read line by line. Both paths use only the first 16 characters of the key. readBookBody
 * builds its result in an instance field, so concurrent calls on one instance share that field.
 * htmlToText reduces markup to plain text with Jsoup.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.core.sdk.core.LogUtil;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class BookContentHelper {

    private static final String TAG = "AIReader.CreatContent";

    /**
     * Holds the text built by the latest readBookBody call; it is reset to empty at the start of
     * each call.
     */
    private String content = "";

    public BookContentHelper() {

    }

    /**
     * The context is not kept; this constructor does the same as the no-argument one.
     */
    public BookContentHelper(Context context) {

    }

    /**
     * 非txt格式的书籍按块加密写入新文件，返回加密文件路径；
     * txt文件直接返回原路径，无密钥时返回null
     */
    public static String encryptBookFile(String filePath, Book book)
            throws Exception {

        File file = new File(filePath);
        // Any path ending in ".txt", in any letter case, is returned unchanged and no encrypted
        // copy is written.
        if (filePath != null
                && filePath.toLowerCase(Locale.getDefault()).endsWith(".txt")) {
            return filePath;
        } else {
            // bookKey2 is used only when it has at least 16 characters, because a 16-character
            // prefix becomes the cipher key. Otherwise the key comes from PathUtil.getBookKey.
            String pwd = book.getBookKey2() != null
                    && book.getBookKey2().length() >= 16 ? book.getBookKey2()
                    : null;
            if (TextUtils.isEmpty(pwd)) {
                pwd = PathUtil.getBookKey(book);
            }
            String encPath = null;
            if (TextUtils.isEmpty(pwd)) {
                return null;
            }
            // The block size is chosen by BookCipher from the file length, and each read below
            // fills at most one block.
            int blockSize = BookCipher.getBlockSize(file.length());
            encPath = PathUtil.getEncryptedBookPath(book);
            FileInputStream in = null;
            FileOutputStream out = null;
            BufferedOutputStream bos = null;
            try {
                in = new FileInputStream(file);
                // 输出加密后的写入文件

                out = new FileOutputStream(encPath);
                bos = new BufferedOutputStream(out);
                int c = 0;
                byte[] b = new byte[blockSize];
                c = in.read(b);
                while (c != -1) {
                    // A chunk shorter than the minimum block size, such as a short final read, is
                    // written without being encrypted. Only the first c bytes of the buffer are
                    // written either way.
                    if (c >= BookCipher.getMinBlockSize()) {
                        BookCipher.encrypt(b, pwd.substring(0, 16));
                    }
                    bos.write(b, 0, c);
                    c = in.read(b);

                }
                bos.flush();
            } finally {
                // Each stream is closed in its own try, so a failed close is printed and the
                // remaining streams are still closed.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Read or write exceptions reach the caller after the streams are closed; on success,
            // the encrypted file's path is returned.
            return encPath;
        }

    }

    public String readBookBody(String path, Book book) {
        // 图书文本内容
        content = "";
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader bufread = null;
        // Everything from the first "#" is dropped, so "/books/a.bin#ch3" opens "/books/a.bin".
        int index = path.indexOf("#");
        if (index != -1)
            path = path.substring(0, index);
        File file = new File(path);
        try {
            in = new FileInputStream(file);
            // The format is chosen by the book's URL, not by the file path being opened.
            if (book.getBookURL().toLowerCase( Locale.getDefault() ).endsWith("ylepub")) {

                String key = PathUtil.getBookKey(book);
                Log.v(TAG, "getBody hasKey=" + (key != null));
                if (key != null) {
                    isr = new InputStreamReader(in);
                    byte[] bookBytes = null;
                    // The whole file is loaded into memory, decrypted in place, and then decoded
                    // with the platform default charset.
                    bookBytes = readStream(in);
                    try {

                        // A decryption failure yields null, as a missing key does, rather than
                        // the encrypted bytes as text.
                        BookCipher.decrypt(bookBytes, key.substring(0, 16));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    try {
                        try {
                            content = new String(bookBytes);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "Exception", e);
                        return content;
                    }
                    return content;
                }
                // No key means no content: null is returned without the file bytes being read.
                return null;
            }
            isr = new InputStreamReader(in);
            // The text is decoded with the platform default charset through a 16 KB read buffer.
            bufread = new BufferedReader(isr, 16 * 1024);
            String line = bufread.readLine();
            while (line != null) {
                // Lines are joined with "\n"; the content field starts empty on each call.
                content += line;
                line = bufread.readLine();
                if (line != null)
                    content += "\n";
            }
            return content;
        } catch (Exception e) {
            // On an I/O error, including a missing file, the error is logged and whatever text had
            // been joined so far is returned, possibly an empty String.
            LogUtil.e(TAG, "Exception", e);
        } finally {
            if (bufread != null) {
                try {
                    bufread.close();
                } catch (Exception e) {

                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }

        return content;
    }

    /**
     * Copies the stream into memory in 16 KB chunks. It closes its own buffers but not inStream,
     * which the caller closes. Read errors are logged and rethrown.
     */
    private byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = null;
        DataOutputStream dos = null;
        try {
            outSteam = new ByteArrayOutputStream(16 * 1024);
            dos = new DataOutputStream(outSteam);

            byte[] buffer = new byte[16 * 1024];
            int len = -1;
            len = inStream.read(buffer);
            while (len != -1) {
                dos.write(buffer, 0, len);
                len = inStream.read(buffer);
            }

        } catch (Exception e) {
            Log.v(TAG, "Exception", e);
            throw e;
        } finally {

            if (dos != null) {
                dos.close();
            }
            if (outSteam != null) {
                outSteam.close();
            }
        }
        // Reading the bytes after close works because closing a ByteArrayOutputStream has no
        // effect on its contents.
        byte[] data = outSteam.toByteArray();

        return data;
    }

    /**
     * Jsoup's text() returns the document's combined text with whitespace normalized and tags
     * removed.
     */
    public static String htmlToText(String html) {
        Document doc = Jsoup.parse(html);
        return doc.text();
    }
}

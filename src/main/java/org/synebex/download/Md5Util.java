/*
 * Computes MD5 digests of files, strings and byte arrays as lowercase hex strings. md5String
 * converts the string to bytes and goes through md5Bytes. md5File and md5Bytes both feed the one
 * shared MessageDigest under the class lock.
 */
package org.synebex.download;


import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用于产生 md5 码
 */

public class Md5Util {
    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    protected static MessageDigest digest = null;
    static {
        try {
            // One shared digest for all calls, used under the class lock. digest() resets it, so
            // each hash starts from an empty state.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private static String toHex(byte buffer[], int start, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        int end = start + len;
        for (int i = start; i < end; i++) {
            appendHex(buffer[i], sb);
        }
        return sb.toString();
    }

    private static void appendHex(byte b, StringBuffer sb) {
        // High nibble first, then low: byte 0x3c gives '3' then 'c', and byte -1 gives "ff". Each
        // byte becomes exactly two characters, so a 16-byte MD5 gives 32.
        char h1 = hexDigits[(b & 0xf0) >> 4];
        char h2 = hexDigits[b & 0xf];
        sb.append(h1);
        sb.append(h2);
    }

    /**
     * 根据文件生成md5
     * 
     * @param file
     * @return
     * @throws IOException
     */
    public static synchronized String md5File(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            FileChannel ch = in.getChannel();
            // Maps the whole file read-only and digests it in one update. The mapping covers
            // file.length() bytes as measured at this moment.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0,
                    file.length());
            digest.update(byteBuffer);
            return hexDigest(digest.digest());
        }
    }

    /**
     * 根据字符串生成md5
     * 
     * @param string
     * @return
     */
    public static String md5String(String string) {
        // String.getBytes uses the platform default charset, so the hash of non-ASCII text depends
        // on that setting.
        return md5Bytes( string.getBytes());
    }

    /**
     * 根据字节生成md5
     * 
     * @param bytes
     * @return
     */
    public static synchronized String md5Bytes(byte[] bytes) {
        digest.update(bytes);
        return hexDigest(digest.digest());
    }

    private static String hexDigest(byte[] bytes) {
        return toHex(bytes, 0, bytes.length);
    }
}

/*
 * Turns any text into a fixed 32-character hex name using MD5, so the same text gives the same
 * name on every run.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Short stable names for text (file names of cached URLs, book keys).
 */
public class HashUtil {

    /** The MD5 of the text's UTF-8 bytes, in 32 lower-case hex digits; null gives null. */
    public static String hash(String text) {
        if (text == null) return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            // Masking with 0xff turns the signed byte into 0..255, so -1 prints as ff and not as a
            // negative number; %02x pads 10 to 0a, which keeps every byte at two digits.
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run;
            // rethrowing unchecked keeps hash free of a throws clause.
            throw new IllegalStateException(e);
        }
    }
}

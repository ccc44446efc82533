// Stand-in for the maker's base SDK: file helpers (text files, copy, delete, names, serialization).
package com.core.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class IOUtil {

    /** Copies the file at from over the file at to (parent folders are made). False if it fails. */
    public static boolean copyFile(String to, String from) {
        try {
            File dst = new File(to);
            File dir = dst.getParentFile();
            if (dir != null)
                dir.mkdirs();
            Files.copy(new File(from).toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteFile(File file) {
        if (file != null)
            file.delete();
    }

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static String getFileForText(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** The last path segment of a path or URL without its extension; null for null. */
    public static String getFileNameNoSuffix(String path) {
        if (path == null)
            return null;
        String name = path;
        int q = name.indexOf('?');
        if (q >= 0)
            name = name.substring(0, q);
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension with its dot (".apk"), or "" when the name has none. */
    public static String getFileSuffix(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    /** Writes the text (UTF-8) to the file, making its folders. False if it fails. */
    public static boolean saveFileForText(String path, String text) {
        try {
            FileUtil.saveTextToFilePath(path, text);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void serialize(Object obj, String path) throws IOException {
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null)
            dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(obj);
        }
    }

    /** Reads one serialized object and closes the stream. */
    public static Object unSerialize(InputStream in) throws IOException, ClassNotFoundException {
        try (ObjectInputStream oin = new ObjectInputStream(in)) {
            return oin.readObject();
        }
    }
}

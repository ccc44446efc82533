// Stand-in for the maker's base SDK: read and write a whole text file (UTF-8).
package com.core.sdk.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    public static String getTextByFilePath(String path) throws IOException {
        return IOUtil.getFileForText(path);
    }

    /** Creates the parent folders; replaces the file's content. */
    public static void saveTextToFilePath(String path, String text) throws IOException {
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null)
            dir.mkdirs();
        Files.write(f.toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Static helpers that turn file URLs and File objects into path strings or bare names and delete
 * directory trees; getName depends on getPath for its decoding.
 */
package io.vov.utils;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static String getCanonical(File file) {
        String absolutePath = null;
        if (file == null) return null;
        try {
            absolutePath = file.getCanonicalPath();
        } catch (IOException e) {
            // Falls back to the absolute path when canonical resolution fails.
            absolutePath = file.getAbsolutePath();
        }
        return absolutePath;
    }

    public static String getPath(String url) {
        Log.i("FileUtils#getPath(%s)", url);
        return StringUtils.isBlank(url) ? null : url.startsWith("file://") && url.length() > 7 ? Uri.decode(url.substring(7)) : Uri.decode(url);
    }

    public static String getName(String filePath) {
        filePath = getPath(filePath);
        return filePath != null ? new File(filePath).getName() : null;
    }

    public static void deleteDir(File folder) {
        if (!folder.exists() || !folder.isDirectory()) return;
        for (File child : folder.listFiles()) {
            if (child.isDirectory()) deleteDir(child);
            // Runs after recursion so subdirectories are emptied before being deleted.
            child.delete();
        }
        folder.delete();
    }

}

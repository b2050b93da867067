/*
 * Checks that a path names an existing, readable file that is not a directory, and reads its name
 * or length.
 */
package com.tencent.ticsdk.utils;

import java.io.File;

public class FileUtils {
    public static String getFileName(String strFile) {
        File file = new File(strFile);
        // Returns null for a path that is missing, unreadable or a directory.
        return file.exists() && !file.isDirectory() && file.canRead() ? file.getName() : null;
    }

    public static boolean isLegalFile(String strFile) {
        File file = new File(strFile);
        return !file.exists() || file.isDirectory() || !file.canRead() ? false : true;
    }

    public static long getFileLength(String strFile) throws Exception {
        // This check comes first because File.length() returns 0 for a missing path, which could
        // not be told apart from an empty file.
        if (!isLegalFile(strFile)) throw new IllegalArgumentException("文件不存在、或不可读、或者是一个目录");
        File file = new File(strFile);
        return file.length();
    }
}

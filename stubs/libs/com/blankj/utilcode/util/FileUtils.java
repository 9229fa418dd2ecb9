// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileUtils {

    private FileUtils() {
    }

    /** The file for filePath, or null when the path is null or blank. */
    public static File getFileByPath(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) {
            return null;
        }
        return new File(filePath);
    }

    /** Last-modified time in milliseconds, or -1 if the file does not exist. */
    public static long getFileLastModified(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null || !file.exists()) {
            return -1;
        }
        return file.lastModified();
    }

    /** Deletes a plain file; true if it is gone afterwards (or was never there). */
    public static boolean deleteFile(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        return file.isFile() && file.delete();
    }

    public static long getFileLength(String filePath) {
        return getFileLength(getFileByPath(filePath));
    }

    /** Size in bytes, or -1 if file is null, missing or not a plain file. */
    public static long getFileLength(File file) {
        if (file == null || !file.isFile()) {
            return -1;
        }
        return file.length();
    }

    public static String getFileName(String filePath) {
        return getFileName(getFileByPath(filePath));
    }

    /** Last path segment; "" for null. */
    public static String getFileName(File file) {
        return file == null ? "" : file.getName();
    }

    /** Uppercase hex MD5 of the file's contents; "" if it is missing or cannot be read. */
    public static String getFileMD5ToString(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null || !file.isFile()) {
            return "";
        }
        MessageDigest digest = EncryptUtils.md5();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return "";
        }
        return EncryptUtils.toHex(digest.digest());
    }
}

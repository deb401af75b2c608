/*
 * Static helpers for java.io.File trees: a search for a name among one directory's direct entries,
 * a recursive delete, a recursive size in bytes, and a formatter that turns a byte count into a
 * two-decimal KB, MB, GB or TB string. The recursive methods walk depth-first, calling themselves
 * on each entry that listFiles returns.
 */
package com.dorlerio.custom.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件操作工具类
 */
public class FileUtil {



    /**
     * Looks only one level deep and needs an exact name match, so a plain file, or a directory
     * without that entry, gives null.
     */
    public static File findFile(String name, File file) {

        if (file.isDirectory()) {// 判断是文件还是文件夹
            String[] list = file.list();
            for (String fileName : list) {

                if (fileName.equals(name)) { // name表示当前需要找的文件名
                    return new File(file, fileName);
                }
            }
        }
        return null;
    }

    /**
     * Children are deleted first because a directory can only be removed once it is empty. The
     * walk stops at the first failure and leaves later entries in place. A null argument counts as
     * success.
     */
    public static boolean delete(File currentFile) {
        if (currentFile == null)
            return true;
        if (currentFile.isDirectory()) {
            File[] files = currentFile.listFiles();
            for (File f : files) {
                boolean isSuccess = delete(f);
                if (!isSuccess) {
                    return false;
                }
            }
        }
        return currentFile.delete();
    }

    /**
     * 返回文件和文件夹中的大小
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        // A directory's own length is added on top of its children's total, and a plain file just
        // returns its length.
        return size + file.length();
    }

    public static String formatFileSize(double size) {
        String fileSize = null;
        double kilobyte = size / 1024;
        // Anything under 1024 bytes prints as 0KB rather than as a fraction.
        if (kilobyte < 1) {
            fileSize = "0KB";
            return fileSize;
        }
        double megabyte = kilobyte / 1024;
        if (megabyte < 1) {
            // Each unit is the previous one divided by 1024. For 1536 bytes, kilobyte is 1.5 and
            // megabyte is about 0.0015, so this branch returns 1.50KB, rounded half up to two
            // places.
            BigDecimal result1 = new BigDecimal(Double.toString(kilobyte));
            fileSize = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
            return fileSize;
        }
        double gigabyte = megabyte / 1024;
        if (gigabyte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megabyte));
            fileSize = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
            return fileSize;
        }
        double terabyte = gigabyte / 1024;
        if (terabyte < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigabyte));
            fileSize = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
            return fileSize;
        }
        BigDecimal result4 = new BigDecimal(terabyte);
        fileSize = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
        return fileSize;
    }






}

/*
 * Totals and deletes everything under the app's cache directory. getTotalCacheSize walks the tree
 * with getFolderSize and turns the byte count into text through getFormatSize. clearAllCache
 * empties the tree through deleteContents and leaves the cache directory itself in place.
 */
package com.brivevex.com.brivevex.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/** Measures and clears the app's internal cache directory. */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        return getFormatSize(getFolderSize(context.getCacheDir()));
    }

    /**
     * Adds file lengths recursively. A File that is not a readable directory gives 0, because
     * listFiles returns null for it.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children go first so the directory is empty when its own delete runs, since
            // File.delete does not remove a non-empty directory.
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    /** Under 1 KB reads "0K", the text SettingActivity takes for an empty cache. */
    private static String getFormatSize(double size) {
        // Example: 1536 bytes is 1.5 KB and returns "1.50KB". Exactly 1024 bytes is not below 1,
        // so it returns "1.00KB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB";
    }
}

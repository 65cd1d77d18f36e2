/*
 * Empties the cache directory: delete clears each child's contents before deleting the child, so
 * directories are empty when removed, while the cache directory itself remains.
 */
package com.bm.maotouying.util;

import android.content.Context;

import java.io.File;

public class DataCleanManager {
    public static void cleanInternalCache(Context context) {
        delete(context.getCacheDir());
    }

    private static void delete(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
                file.delete();
            }
        }
    }
}

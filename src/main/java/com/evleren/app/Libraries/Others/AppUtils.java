/*
 * Deletes each entry in the app's cache directory, files and folders alike, ignoring failures; the
 * directory itself stays.
 */
package com.evleren.app.Libraries.Others;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Empties the app's cache folder.
 */
public class AppUtils {

    public static void deleteCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        // listFiles gives null when the directory cannot be read.
        if (files == null) return;
        for (File file : files) {
            FileUtils.deleteQuietly(file);
        }
    }

}

package com.zenlerex.utils;

import android.os.Environment;

import com.zenlerex.model.firebase.Item;

import java.io.File;

/**
 * Downloaded audio lives in the public Music folder, one file per item.
 */
public class LocalStorageHelper {
    private static final String FOLDER = "Zenlerex";

    /**
     * The item's path inside the Music folder, e.g. "Zenlerex/p1/i7.mp3".
     */
    public static String downloadPath(Item item) {
        return FOLDER + File.separator + item.getPost().getPostid() + File.separator + item.getItemid() + ".mp3";
    }

    public static String fullDownloadPath(Item item) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                downloadPath(item)).getAbsolutePath();
    }

    public static boolean isAvailable(Item item) {
        return item != null && new File(fullDownloadPath(item)).exists();
    }
}

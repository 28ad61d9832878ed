/*
 * Builds short log tags from class names and writes debug or error lines whose parts are joined
 * with no separator.
 */
package com.zenlerex.utils;

import android.util.Log;

public class LogHelper {
    private static final String PREFIX = "zenlerex_";
    private static final int MAX_TAG_LENGTH = 23;

    /**
     * Log tags are cut to the 23 characters Android allows.
     */
    public static String makeLogTag(String name) {
        // Keeps only the text after the last dot, so "com.zenlerex.MainActivity" becomes
        // "zenlerex_MainActivity" (21 characters). A name with no dot gives -1 from lastIndexOf,
        // so the whole name is kept.
        String tag = PREFIX + name.substring(name.lastIndexOf('.') + 1);
        // The prefix "zenlerex_" uses 9 characters, which leaves 14 for the class name.
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static void d(String tag, Object... messages) {
        Log.d(tag, join(messages));
    }

    public static void e(String tag, Object... messages) {
        Log.e(tag, join(messages));
    }

    private static String join(Object... messages) {
        StringBuilder builder = new StringBuilder();
        // Each part is appended as its string form, so a null part shows as "null".
        for (Object message : messages) {
            builder.append(message);
        }
        return builder.toString();
    }
}

/* Stand-in for the Firebase Realtime Database client (see DataStore). */
package com.google.firebase.database;

import java.security.SecureRandom;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static int pushCounter;

    DatabaseReference(String path) {
        super(path, null, 0);
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(path.isEmpty() ? childPath : path + "/" + String.join("/", DataStore.segments(childPath)));
    }

    /**
     * A child with a new unique key; keys sort in the order they were made: eight characters of
     * time, four of a counter for keys made in the same millisecond, and eight random ones.
     */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        synchronized (DatabaseReference.class) {
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
        }
        StringBuilder key = new StringBuilder();
        append(key, now, 8);
        append(key, pushCounter, 4);
        for (int i = 0; i < 8; i++) {
            key.append(PUSH_CHARS.charAt(RANDOM.nextInt(64)));
        }
        return child(key.toString());
    }

    private static void append(StringBuilder key, long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        key.append(chars);
    }

    public String getKey() {
        String[] segments = DataStore.segments(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    public DatabaseReference getParent() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? (path.isEmpty() ? null : new DatabaseReference("")) : new DatabaseReference(path.substring(0, slash));
    }

    public void setValue(Object value) {
        DataStore.get().write(path, value);
    }

    public void removeValue() {
        DataStore.get().write(path, null);
    }
}

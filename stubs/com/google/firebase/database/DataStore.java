/*
 * Stand-in for the Firebase Realtime Database service (not served by any registry here): one
 * in-memory tree per process, loaded at first use from the "database" part of the JSON file that
 * the system property firebase.stub.data names (empty without it). Listeners hear changes on the
 * main thread, as the real client delivers them.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.stub.StubData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DataStore {
    private static DataStore instance;

    private final Map<String, Object> root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    private DataStore(Map<String, Object> root) {
        this.root = root;
    }

    static synchronized DataStore get() {
        if (instance == null) {
            instance = new DataStore(StubData.section("database"));
        }
        return instance;
    }

    static String[] segments(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    /** The stored value at path: a Map, String, Long, Double, Boolean, or null. */
    Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        String[] parts = segments(path);
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = node.get(parts[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                node.put(parts[i], child);
            }
            node = (Map<String, Object>) child;
        }
        Object stored = toStored(value);
        if (stored == null) {
            node.remove(parts[parts.length - 1]);
        } else {
            node.put(parts[parts.length - 1], stored);
        }
        pruneEmpty(root);
        notifyChanged(path);
        SearchServer.onWrite(this, path);
    }

    /** Plain objects are stored by their fields, lists as maps keyed "0", "1", ... */
    private static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            return number.doubleValue() == Math.rint(number.doubleValue()) ? (Object) number.longValue() : (Object) number.doubleValue();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putStored(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putStored(map, String.valueOf(i), list.get(i));
            }
        } else {
            // Every instance field that is neither static nor transient is stored, private ones
            // included, while the real client maps public fields and getters.
            for (Class<?> type = value.getClass(); type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    try {
                        putStored(map, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new DatabaseException("cannot read " + field, e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putStored(Map<String, Object> map, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) {
            map.put(key, stored);
        }
    }

    private static void pruneEmpty(Map<?, ?> node) {
        Iterator<? extends Map.Entry<?, ?>> entries = node.entrySet().iterator();
        while (entries.hasNext()) {
            Object child = entries.next().getValue();
            if (child instanceof Map) {
                pruneEmpty((Map<?, ?>) child);
                if (((Map<?, ?>) child).isEmpty()) {
                    entries.remove();
                }
            }
        }
    }

    void addListener(Query query, ValueEventListener listener, boolean once) {
        final Registration registration = new Registration(query, listener, once);
        if (!once) {
            registrations.add(registration);
        }
        deliver(registration);
    }

    void removeListener(Query query, ValueEventListener listener) {
        Iterator<Registration> iterator = registrations.iterator();
        while (iterator.hasNext()) {
            Registration registration = iterator.next();
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                iterator.remove();
            }
        }
    }

    /** A write at path changes every listened path at, above or below it. */
    private void notifyChanged(String path) {
        String changed = "/" + String.join("/", segments(path)) + "/";
        for (Registration registration : new ArrayList<>(registrations)) {
            String listened = "/" + String.join("/", segments(registration.query.path)) + "/";
            // Listeners here hear every write at, above or below their path, even one that leaves
            // their data as it was; the real client raises a value event only when that data
            // changes.
            if (changed.startsWith(listened) || listened.startsWith(changed)) {
                deliver(registration);
            }
        }
    }

    private void deliver(final Registration registration) {
        final DataSnapshot snapshot = registration.query.snapshot();
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (registration.once || registrations.contains(registration)) {
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }
}

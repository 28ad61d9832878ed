/*
 * Part of the Firebase stand-ins (see README): reads the stand-in data file that the system
 * property firebase.stub.data names. Its top-level "database" object is the Realtime Database
 * tree, its "firestore" object the Firestore collections.
 */
package com.google.firebase.stub;

import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubData {
    public static final String PROPERTY = "firebase.stub.data";

    private StubData() {
    }

    /** The named part of the data file, as nested maps; empty when there is no file. */
    public static Map<String, Object> section(String name) {
        String file = System.getProperty(PROPERTY);
        if (file == null) {
            return new LinkedHashMap<>();
        }
        try (Reader reader = new FileReader(file)) {
            Map<?, ?> all = new Gson().fromJson(reader, Map.class);
            Object section = normalize(all.get(name));
            return section instanceof Map ? cast(section) : new LinkedHashMap<String, Object>();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }

    /** Gson reads every number as a Double; whole numbers become Longs, as the services give them. */
    private static Object normalize(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return ((Double) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new java.util.ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(normalize(element));
            }
            return list;
        }
        return value;
    }
}

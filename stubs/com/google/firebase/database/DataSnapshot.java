/* Stand-in for the Firebase Realtime Database client (see DataStore). */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final String orderBy;
    private final int limitToLast;

    DataSnapshot(DatabaseReference ref, Object value, String orderBy, int limitToLast) {
        this.ref = ref;
        this.value = value;
        this.orderBy = orderBy;
        this.limitToLast = limitToLast;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String segment : DataStore.segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(ref.child(path), node, null, 0);
    }

    public long getChildrenCount() {
        return getChildren().size();
    }

    /** In the query's order (by key, by value or by a child), cut to the last N if limited. */
    public List<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) {
                children.add(child((String) key));
            }
        }
        children.sort(Comparator.comparing(DataSnapshot::getKey, DataSnapshot::compareKeys));
        if (orderBy != null) {
            children.sort((a, b) -> compareValues(sortValue(a), sortValue(b)));
        }
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = new ArrayList<>(children.subList(children.size() - limitToLast, children.size()));
        }
        return children;
    }

    private Object sortValue(DataSnapshot child) {
        return orderBy.isEmpty() ? child.value : child.child(orderBy).value;
    }

    /** Keys that are whole numbers come first, in numeric order; then the rest as strings. */
    private static int compareKeys(String a, String b) {
        Long numberA = asNumber(a);
        Long numberB = asNumber(b);
        if (numberA != null && numberB != null) {
            return numberA.compareTo(numberB);
        }
        if (numberA != null || numberB != null) {
            return numberA != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Long asNumber(String key) {
        // A ten-digit key such as 2000000000 sorts as a string here, though the real service sorts
        // every key that parses as a 32-bit integer among the numbers.
        return key.matches("-?\\d{1,9}") ? Long.valueOf(key) : null;
    }

    /** null, then false, true, numbers, strings, and objects last. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    /**
     * A String, Long, Double or Boolean; a Map of the children's values, or a List where the keys
     * are 0, 1, 2 ...; null where nothing is stored.
     */
    public Object getValue() {
        if (!(value instanceof Map)) {
            return value;
        }
        List<DataSnapshot> children = getChildren();
        // A Map becomes a List here only when its keys are exactly 0 to n-1; the real client also
        // returns a List, with null in the gaps, when all keys are integers and more than half of
        // the slots up to the largest key hold values.
        boolean isList = true;
        for (int i = 0; i < children.size(); i++) {
            isList &= children.get(i).getKey().equals(String.valueOf(i));
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (DataSnapshot child : children) {
                list.add(child.getValue());
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (DataSnapshot child : children) {
            map.put(child.getKey(), child.getValue());
        }
        return map;
    }
}

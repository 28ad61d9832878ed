/* Stand-in for the Cloud Firestore client (see FirebaseFirestore). */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    static final class Filter {
        final String field;
        final String operator;
        final Object value;

        Filter(String field, String operator, Object value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }

        boolean accepts(Map<?, ?> document) {
            Object actual = document.get(field);
            switch (operator) {
                case "==":
                    // A null value matches nothing here, while Firestore's whereEqualTo with null
                    // matches fields stored as null.
                    return actual != null && compare(actual, value) == 0;
                case "array-contains":
                    return actual instanceof List && contains((List<?>) actual, value);
                default:
                    return actual != null && contains((List<?>) value, actual);
            }
        }
    }

    static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    private final Map<String, Object> documents;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final List<Object> startAfter;
    private final long limit;

    Query(Map<String, Object> documents, List<Filter> filters, List<Order> orders, List<Object> startAfter, long limit) {
        this.documents = documents;
        this.filters = filters;
        this.orders = orders;
        this.startAfter = startAfter;
        this.limit = limit;
    }

    private Query with(Filter filter) {
        List<Filter> more = new ArrayList<>(filters);
        more.add(filter);
        return new Query(documents, more, orders, startAfter, limit);
    }

    public Query whereEqualTo(String field, Object value) {
        return with(new Filter(field, "==", value));
    }

    public Query whereArrayContains(String field, Object value) {
        return with(new Filter(field, "array-contains", value));
    }

    public Query whereIn(String field, List<?> values) {
        return with(new Filter(field, "in", values));
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Order> more = new ArrayList<>(orders);
        more.add(new Order(field, direction));
        return new Query(documents, filters, more, startAfter, limit);
    }

    /**
     * A negative limit means none and zero gives an empty result here; the Firestore client
     * rejects any limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(documents, filters, orders, startAfter, limit);
    }

    /** Starts after the document whose order-by fields hold these values, in orderBy order. */
    public Query startAfter(Object... fieldValues) {
        // Values beyond the number of orderBy fields are ignored here, where the Firestore client
        // throws.
        return new Query(documents, filters, orders, Arrays.asList(fieldValues), limit);
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /**
     * The source is ignored: every call reads the in-memory data, even with Source.CACHE.
     */
    public Task<QuerySnapshot> get(Source source) {
        final QuerySnapshot snapshot = run();
        final TaskCompletionSource<QuerySnapshot> completion = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completion.setResult(snapshot);
            }
        });
        return completion.getTask();
    }

    /**
     * Filters, then orders (a document without an order-by field is left out, and the id breaks
     * ties), then skips up to the cursor, then limits.
     */
    @SuppressWarnings("unchecked")
    private QuerySnapshot run() {
        List<QueryDocumentSnapshot> matched = new ArrayList<>();
        for (Map.Entry<String, Object> entry : documents.entrySet()) {
            Map<String, Object> document = (Map<String, Object>) entry.getValue();
            boolean accepted = true;
            for (Filter filter : filters) {
                accepted &= filter.accepts(document);
            }
            for (Order order : orders) {
                accepted &= document.get(order.field) != null;
            }
            if (accepted) {
                matched.add(new QueryDocumentSnapshot(entry.getKey(), document));
            }
        }
        matched.sort((a, b) -> {
            for (Order order : orders) {
                int result = compare(a.get(order.field), b.get(order.field));
                if (result != 0) {
                    return order.direction == Direction.ASCENDING ? result : -result;
                }
            }
            // Ties go by ascending id even under a descending order; Firestore orders them by id
            // in the direction of the last orderBy.
            return a.getId().compareTo(b.getId());
        });
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : matched) {
            if (startAfter == null || isAfterCursor(document)) {
                result.add(document);
            }
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return new QuerySnapshot(result);
    }

    private boolean isAfterCursor(DocumentSnapshot document) {
        for (int i = 0; i < startAfter.size() && i < orders.size(); i++) {
            int result = compare(document.get(orders.get(i).field), startAfter.get(i));
            if (orders.get(i).direction == Direction.DESCENDING) {
                result = -result;
            }
            if (result != 0) {
                return result > 0;
            }
        }
        return false;
    }

    private static boolean contains(List<?> values, Object value) {
        for (Object candidate : values) {
            if (compare(candidate, value) == 0) {
                return true;
            }
        }
        return false;
    }

    /** Numbers by value, other values of one kind by their order; different kinds never match. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a != null && b != null && a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        int byKind = a.getClass().getName().compareTo(b.getClass().getName());
        return byKind != 0 ? byKind : String.valueOf(a).compareTo(String.valueOf(b));
    }
}

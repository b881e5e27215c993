// Stand-in for Firestore's Query: a collection's documents ordered by a field, up to a limit.
// Documents without the field are left out, as Firestore's orderBy does; ties go by document id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class i {
    public enum a { ASCENDING, DESCENDING }

    final FirebaseFirestore store;
    final String path;
    private final String field;
    private final a direction;
    private final long limit;

    i(FirebaseFirestore store, String path, String field, a direction, long limit) {
        this.store = store;
        this.path = path;
        this.field = field;
        this.direction = direction;
        this.limit = limit;
    }

    public i n(String field, a direction) {
        // A second orderBy replaces the first here, while in Firestore each call adds a further
        // sort key.
        return new i(store, path, field, direction, limit);
    }

    public i k(long limit) {
        // Nothing is checked here, and zero gives no documents, while Firestore throws
        // IllegalArgumentException for a limit that is not positive.
        return new i(store, path, field, direction, limit);
    }

    @SuppressWarnings("unchecked")
    public Task<k> h() {
        return Task.call(() -> {
            List<j> found = new ArrayList<>();
            for (Map.Entry<String, Object> entry : store.collection(path).entrySet()) {
                Map<String, Object> data = (Map<String, Object>) entry.getValue();
                if (field == null || data.containsKey(field)) {
                    found.add(new j(entry.getKey(), new HashMap<>(data)));
                }
            }
            if (field != null) {
                Comparator<j> order = (x, y) -> compare(x.d().get(field), y.d().get(field));
                found.sort(direction == a.DESCENDING ? order.reversed() : order);
            }
            return new k(found.subList(0, (int) Math.min(limit, found.size())));
        });
    }

    /** Firestore's order of values: null, booleans, numbers, text, then the rest. */
    private static int compare(Object x, Object y) {
        int rank = Integer.compare(rank(x), rank(y));
        if (rank != 0 || x == null) {
            return rank;
        }
        if (x instanceof Boolean) {
            return ((Boolean) x).compareTo((Boolean) y);
        }
        if (x instanceof Number) {
            // Double.compare puts NaN after every number, while Firestore sorts NaN before all
            // other numbers.
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        }
        return x instanceof String ? ((String) x).compareTo((String) y) : 0;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}

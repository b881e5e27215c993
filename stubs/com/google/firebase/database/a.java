// Stand-in for Realtime Database's DataSnapshot: the data at a location when it was read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a {
    private final String key;
    private final Object node;

    a(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public a b(String path) {
        String[] segments = c.segments(path);
        return new a(segments[segments.length - 1], c.at(node, segments));
    }

    public Iterable<a> c() {
        List<a> children = new ArrayList<>();
        for (String child : c.orderedKeys(node)) {
            children.add(new a(child, ((Map<?, ?>) node).get(child)));
        }
        return children;
    }

    public long d() {
        return c.orderedKeys(node).size();
    }

    public Object g() {
        return value(node);
    }

    /** The value converted to type, as the SDK converts numbers; other mismatches throw. */
    @SuppressWarnings("unchecked")
    public <T> T h(Class<T> type) {
        Object value = g();
        if (value instanceof Number && (type == Double.class || type == double.class)) {
            return (T) Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Number && (type == Long.class || type == long.class)) {
            return (T) Long.valueOf(((Number) value).longValue());
        }
        // A Long outside int range is silently truncated by intValue here, whereas the real SDK
        // throws for a numeric value out of range of int.
        if (value instanceof Number && (type == Integer.class || type == int.class)) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        if (value instanceof Boolean && type == boolean.class) {
            return (T) value;
        }
        // A map is never bound to a custom class here, and a mismatch throws
        // IllegalArgumentException. The real SDK maps onto bean classes and throws
        // DatabaseException instead.
        if (value != null && !type.isInstance(value)) {
            throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName()
                    + " to " + type.getName());
        }
        return (T) value;
    }

    /** A node as the SDK hands it out: maps whose keys are mostly 0..n become lists. */
    static Object value(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        List<String> keys = c.orderedKeys(node);
        int max = -1;
        for (String child : keys) {
            max = child.matches("0|[1-9][0-9]{0,8}") ? Math.max(max, Integer.parseInt(child)) : Integer.MAX_VALUE;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        if (max < 2 * keys.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(value(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> values = new HashMap<>();
        for (String child : keys) {
            values.put(child, value(map.get(child)));
        }
        return values;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + g() + " }";
    }
}

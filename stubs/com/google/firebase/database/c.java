// Stand-in for Firebase Realtime Database (FirebaseDatabase): the server's tree in memory, read at start
// from database.json in the stand-in server's folder. Writes replace the tree and tell every listener
// whose location changed; ".info/connected" is true and ".info/serverTimeOffset" 0 (the server is local).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.cs;
import unnamed.fq3;

public class c {
    private static c instance;
    private final FirebaseApp app;
    final Handler main = new Handler(Looper.getMainLooper());
    private final Object info;
    /** null, a leaf (String, Long, Double, Boolean) or a TreeMap; replaced on each write, never changed. */
    private Object root;
    private final List<Object[]> listeners = new ArrayList<>();
    final List<String> onDisconnectRemovals = new ArrayList<>();

    /** Keys in the server's order: whole numbers first, by value, then the others as text. */
    static final Comparator<String> KEY_ORDER = (x, y) -> {
        boolean xNumber = x.matches("-?[0-9]{1,9}");
        boolean yNumber = y.matches("-?[0-9]{1,9}");
        if (xNumber && yNumber) {
            return Integer.compare(Integer.parseInt(x), Integer.parseInt(y));
        }
        return xNumber ? -1 : yNumber ? 1 : x.compareTo(y);
    };

    private c(FirebaseApp app) {
        this.app = app;
        Map<String, Object> infoValues = new HashMap<>();
        infoValues.put("connected", true);
        infoValues.put("serverTimeOffset", 0L);
        info = node(Collections.singletonMap(".info", infoValues));
        String json = FirebaseApp.serverText("database.json");
        try {
            root = json == null ? null : node(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new IllegalStateException("database.json is not JSON", e);
        }
    }

    public static synchronized c b() {
        if (instance == null || instance.app != FirebaseApp.l()) {
            instance = new c(FirebaseApp.l());
        }
        return instance;
    }

    public b e(String path) {
        return new b(this, segments(path));
    }

    /**
     * Segments are not checked here, so any text becomes a key. The real SDK throws
     * DatabaseException for a key holding '#', '$', '[' or ']'.
     */
    static String[] segments(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    /** A value as a tree node: numbers as Long or Double, maps and lists as TreeMaps, empty as null. */
    static Object node(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (java.util.Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, ((JSONObject) value).opt(key));
            }
            value = map;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).opt(i));
            }
            value = list;
        }
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < ((List<?>) value).size(); i++) {
                map.put(String.valueOf(i), ((List<?>) value).get(i));
            }
            value = map;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = node(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() || map.keySet().equals(Collections.singleton(".priority")) ? null : map;
        }
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Any class other than these throws here, whereas the real SDK writes a bean's getters and
        // public fields as a map.
        throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
    }

    static Object at(Object node, String[] segments) {
        for (String segment : segments) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    Object read(String[] segments) {
        return at(segments.length > 0 && segments[0].equals(".info") ? info : root, segments);
    }

    private static Object with(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put((String) entry.getKey(), entry.getValue());
            }
        }
        Object child = with(map.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            map.remove(segments[index]);
        } else {
            map.put(segments[index], child);
        }
        return map.isEmpty() || map.keySet().equals(Collections.singleton(".priority")) ? null : map;
    }

    /** Children's keys in order: by priority (none, then numbers, then text), then by key. */
    static List<String> orderedKeys(Object node) {
        List<String> keys = new ArrayList<>();
        if (node instanceof Map) {
            for (Object key : ((Map<?, ?>) node).keySet()) {
                if (!".priority".equals(key)) {
                    keys.add((String) key);
                }
            }
            Map<?, ?> map = (Map<?, ?>) node;
            keys.sort(Comparator.<String>comparingInt(k -> rank(priority(map.get(k))))
                    .thenComparing((x, y) -> comparePriorities(priority(map.get(x)), priority(map.get(y))))
                    .thenComparing(KEY_ORDER));
        }
        return keys;
    }

    private static Object priority(Object node) {
        return node instanceof Map ? ((Map<?, ?>) node).get(".priority") : null;
    }

    private static int rank(Object priority) {
        return priority == null ? 0 : priority instanceof Number ? 1 : 2;
    }

    private static int comparePriorities(Object x, Object y) {
        if (x instanceof Number && y instanceof Number) {
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        }
        return x instanceof String && y instanceof String ? ((String) x).compareTo((String) y) : 0;
    }

    /** Writes value at the location and tells each listener whose data changed, child events first. */
    void write(String[] segments, Object value) {
        Object before = root;
        // The new tree stays in memory only, and nothing here writes it back to database.json. An
        // instance made later reads the file's original data again.
        root = with(root, segments, 0, value);
        for (boolean childEvents : new boolean[] {true, false}) {
            for (Object[] listener : new ArrayList<>(listeners)) {
                String[] at = (String[]) listener[0];
                boolean info = at.length > 0 && at[0].equals(".info");
                if (listeners.contains(listener) && !info && listener[1] instanceof cs == childEvents) {
                    changed(at, listener[1], at(before, at), at(root, at));
                }
            }
        }
    }

    private static void changed(String[] at, Object listener, Object before, Object after) {
        if (Objects.equals(before, after)) {
            return;
        }
        String key = at.length == 0 ? null : at[at.length - 1];
        if (listener instanceof fq3) {
            ((fq3) listener).onDataChange(new a(key, after));
            return;
        }
        cs children = (cs) listener;
        List<String> was = orderedKeys(before);
        List<String> now = orderedKeys(after);
        for (String child : was) {
            if (!now.contains(child)) {
                children.onChildRemoved(new a(child, at(before, new String[] {child})));
            }
        }
        for (int kind = 0; kind < 3; kind++) {
            for (int i = 0; i < now.size(); i++) {
                String child = now.get(i);
                String previous = i == 0 ? null : now.get(i - 1);
                Object old = at(before, new String[] {child});
                Object current = at(after, new String[] {child});
                a snapshot = new a(child, current);
                if (kind == 0 && old == null) {
                    children.onChildAdded(snapshot, previous);
                } else if (kind == 1 && old != null && !Objects.equals(priority(old), priority(current))) {
                    children.onChildMoved(snapshot, previous);
                } else if (kind == 2 && old != null && !old.equals(current)) {
                    children.onChildChanged(snapshot, previous);
                }
            }
        }
    }

    void listen(String[] at, Object listener) {
        Object[] entry = {at, listener};
        listeners.add(entry);
        main.post(() -> {
            if (listeners.contains(entry)) {
                changed(at, listener, null, read(at));
                if (listener instanceof fq3 && read(at) == null) {
                    ((fq3) listener).onDataChange(new a(at.length == 0 ? null : at[at.length - 1], null));
                }
            }
        });
    }

    void unlisten(String[] at, Object listener) {
        listeners.removeIf(entry -> entry[1] == listener && Arrays.equals((String[]) entry[0], at));
    }
}

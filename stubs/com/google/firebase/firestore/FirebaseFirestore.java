// Stand-in for Cloud Firestore (FirebaseFirestore): collections of documents in memory, read at start
// from firestore.json ({"collection": {"documentId": {fields}}}) in the stand-in server's folder.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final FirebaseApp app;
    private final Map<String, Map<String, Object>> collections = new HashMap<>();
    private f settings;

    @SuppressWarnings("unchecked")
    private FirebaseFirestore(FirebaseApp app) {
        this.app = app;
        String json = FirebaseApp.serverText("firestore.json");
        try {
            Map<String, Object> state = json == null ? new HashMap<>() : (Map<String, Object>) plain(new JSONObject(json));
            for (Map.Entry<String, Object> entry : state.entrySet()) {
                collection(entry.getKey()).putAll((Map<String, Object>) entry.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException("firestore.json is not JSON", e);
        }
    }

    public static synchronized FirebaseFirestore g() {
        if (instance == null || instance.app != FirebaseApp.l()) {
            instance = new FirebaseFirestore(FirebaseApp.l());
        }
        return instance;
    }

    public void m(f settings) {
        // The settings are only kept here and change nothing, while Firestore throws
        // IllegalStateException when settings are set after the instance has been used.
        this.settings = settings;
    }

    public CollectionReference c(String path) {
        // Any path is accepted here, while Firestore throws IllegalArgumentException for a
        // collection path with an even number of segments.
        return new CollectionReference(this, path);
    }

    /** The documents of a collection by id, in id order. */
    Map<String, Object> collection(String path) {
        return collections.computeIfAbsent(path, p -> new TreeMap<>());
    }

    /** A value as Firestore stores it: whole numbers as Long, others as Double, maps and lists copied. */
    static Object plain(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).opt(i)));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys that are not strings are turned into text here, while Firestore rejects a
                // map whose keys are not strings.
                map.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(plain(item));
            }
            return list;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == JSONObject.NULL ? null : value;
    }
}

// Stand-in for Realtime Database's MutableData: the data a transaction handler reads and replaces.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class f {
    private final String key;
    Object value;

    f(String key, Object node) {
        this.key = key;
        this.value = node;
    }

    public Iterable<f> c() {
        List<f> children = new ArrayList<>();
        for (String child : com.google.firebase.database.c.orderedKeys(value)) {
            children.add(new f(child, ((Map<?, ?>) value).get(child)));
        }
        return children;
    }

    public String d() {
        return key;
    }

    public Object f() {
        return a.value(value);
    }

    public void g(Object newValue) {
        value = com.google.firebase.database.c.node(newValue);
    }

    @Override
    public String toString() {
        return "MutableData { key = " + key + ", value = " + f() + " }";
    }
}

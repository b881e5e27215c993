// Stand-in for Cloud Storage (FirebaseStorage): each bucket is the folder storage/<bucket> in the
// stand-in server's folder, and each object a file under it.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

public class c {
    private static c instance;
    private final FirebaseApp app;

    private c(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized c f() {
        if (instance == null || instance.app != FirebaseApp.l()) {
            instance = new c(FirebaseApp.l());
        }
        return instance;
    }

    /** The reference a gs://bucket/path URL names. */
    public g l(String url) {
        if (url == null || !url.startsWith("gs://")) {
            throw new IllegalArgumentException("The storage Uri must start with gs://: " + url);
        }
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        return new g(bucket, slash < 0 ? "" : rest.substring(slash + 1));
    }
}

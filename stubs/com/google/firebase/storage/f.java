// Stand-in for Cloud Storage's StorageException: a failure with its error code.
package com.google.firebase.storage;

public class f extends Exception {
    public static final int UNKNOWN = -13000;
    public static final int OBJECT_NOT_FOUND = -13010;
    private final int code;

    f(int code, String message) {
        super(message);
        this.code = code;
    }

    public int e() {
        return code;
    }
}

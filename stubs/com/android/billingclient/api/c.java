// Stand-in for Google Play Billing's result: a response code (0 OK, 1 USER_CANCELED, 8
// ITEM_NOT_OWNED, -1 SERVICE_DISCONNECTED, ...) and a debug message.
package com.android.billingclient.api;

public class c {
    private final int code;
    private final String message;

    c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int c() {
        return code;
    }

    public String a() {
        return message;
    }
}

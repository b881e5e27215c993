// Stand-in for Google Play Billing's Purchase: one order the stand-in store holds, of one item.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    final String type;
    private final String product;
    private final int state;
    private final String token;
    boolean acknowledged;

    Purchase(String product, String type, int state, String token) {
        this.product = product;
        this.type = type;
        this.state = state;
        this.token = token;
    }

    public List<String> b() {
        return Collections.singletonList(product);
    }

    /** 1: PURCHASED, 2: PENDING. */
    public int c() {
        return state;
    }

    public String d() {
        return token;
    }

    /** The quantity: the checkout sells one item an order. */
    public int e() {
        return 1;
    }

    public boolean h() {
        return acknowledged;
    }
}

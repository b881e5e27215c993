// Stand-in for Google Play Billing's product details answer: the details found and the ids not found.
package com.android.billingclient.api;

import java.util.List;

public class g {
    private final List<e> found;
    private final List<String> unfetched;

    g(List<e> found, List<String> unfetched) {
        this.found = found;
        this.unfetched = unfetched;
    }

    public List<e> a() {
        return found;
    }

    public List<String> b() {
        return unfetched;
    }
}

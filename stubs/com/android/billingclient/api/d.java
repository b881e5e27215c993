// Stand-in for Google Play Billing's pending purchases setting: the stand-in keeps pending purchases
// of one-time products as owned, the setting changes nothing.
package com.android.billingclient.api;

public class d {
    public static a c() {
        return new a();
    }

    public static class a {
        public a b() {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}

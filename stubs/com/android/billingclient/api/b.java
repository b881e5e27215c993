// Stand-in for Google Play Billing's purchase flow parameters: the products to buy, each with its
// details and the offer token chosen.
package com.android.billingclient.api;

import java.util.List;

public class b {
    final List<b_2> products;

    private b(List<b_2> products) {
        this.products = products;
    }

    public static a a() {
        return new a();
    }

    public static class a {
        private List<b_2> products;

        public a b(List<b_2> products) {
            this.products = products;
            return this;
        }

        public b a() {
            // No check is made here, so a flow with no products is built as is, whereas Play
            // Billing's builder throws when no product details are given.
            return new b(products);
        }
    }

    /** One product of the flow. */
    public static class b_2 {
        final e details;
        final String offerToken;

        private b_2(e details, String offerToken) {
            this.details = details;
            this.offerToken = offerToken;
        }

        public static a a() {
            return new a();
        }

        public static class a {
            private e details;
            private String offerToken;

            public a c(e details) {
                this.details = details;
                return this;
            }

            public a b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public b_2 a() {
                return new b_2(details, offerToken);
            }
        }
    }
}

// Stand-in for Google Play Billing's product details query: the products asked for, by id and type.
package com.android.billingclient.api;

import java.util.List;

public class f {
    final List<b> products;

    private f(List<b> products) {
        this.products = products;
    }

    public static a a() {
        return new a();
    }

    public static class a {
        private List<b> products;

        /**
         * Any list is kept here, whereas Play Billing rejects an empty product list or one that
         * mixes product types.
         */
        public a b(List<b> products) {
            this.products = products;
            return this;
        }

        public f a() {
            return new f(products);
        }
    }

    /** One product asked for. */
    public static class b {
        final String id;
        final String type;

        private b(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public static a a() {
            return new a();
        }

        public static class a {
            private String id;
            private String type;

            public a b(String id) {
                this.id = id;
                return this;
            }

            public a c(String type) {
                this.type = type;
                return this;
            }

            public b a() {
                return new b(id, type);
            }
        }
    }
}

// Stand-in for FirebaseFirestoreSettings and its Builder (persistence on or off).
package com.google.firebase.firestore;

public class f {
    private final boolean persistence;

    f(boolean persistence) {
        this.persistence = persistence;
    }

    public static class b {
        private boolean persistence = true;

        public b h(boolean enabled) {
            persistence = enabled;
            return this;
        }

        public f g() {
            return new f(persistence);
        }
    }
}

// Stand-in for Realtime Database's Transaction: the handler a transaction runs and the result it returns.
package com.google.firebase.database;

import unnamed.k80;

public class i {
    public interface b {
        c doTransaction(f data);

        void onComplete(k80 error, boolean committed, a snapshot);
    }

    /** What the handler returns: commit the data, or abort. */
    public static class c {
        final boolean success;
        final f data;

        c(boolean success, f data) {
            this.success = success;
            this.data = data;
        }
    }

    public static c b(f data) {
        return new c(true, data);
    }
}

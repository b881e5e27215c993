// Stand-in for Cloud Storage's FileDownloadTask: downloads an object into a local file.
package com.google.firebase.storage;

public class b extends StorageTask<b.a> {
    @Override
    a snapshot(long done, long total) {
        return new a(done, total);
    }

    /** Bytes moved so far and the object's size (TaskSnapshot). */
    public static class a {
        private final long done;
        private final long total;

        a(long done, long total) {
            this.done = done;
            this.total = total;
        }

        public long a() {
            return done;
        }

        public long b() {
            return total;
        }
    }
}

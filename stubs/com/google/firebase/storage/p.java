// Stand-in for Cloud Storage's StreamDownloadTask: reads an object through as a stream.
package com.google.firebase.storage;

public class p extends StorageTask<p.d> {
    @Override
    d snapshot(long done, long total) {
        return new d(done, total);
    }

    /** Bytes read so far and the object's size (TaskSnapshot). */
    public static class d extends b.a {
        d(long done, long total) {
            super(done, total);
        }
    }
}

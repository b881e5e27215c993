// Stand-in for Realtime Database's DatabaseReference: a location in the stand-in's tree, with writes,
// reads, listeners, transactions and onDisconnect. Each operation runs on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import unnamed.cs;
import unnamed.fq3;
import unnamed.k80;

public class b {
    /** Told when a write has reached the server (CompletionListener). */
    public interface c {
        void onComplete(k80 error, b reference);
    }

    private final com.google.firebase.database.c database;
    private final String[] segments;

    b(com.google.firebase.database.c database, String[] segments) {
        this.database = database;
        this.segments = segments;
    }

    private String key() {
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    public void q(Object value, c listener) {
        Object node = com.google.firebase.database.c.node(value);
        database.main.post(() -> {
            database.write(segments, node);
            if (listener != null) {
                listener.onComplete(null, this);
            }
        });
    }

    public void n(c listener) {
        q(null, listener);
    }

    /** A single read: the listener is told once of the data as it is now. */
    public void c(fq3 listener) {
        database.main.post(() -> listener.onDataChange(new a(key(), database.read(segments))));
    }

    public fq3 d(fq3 listener) {
        database.listen(segments, listener);
        return listener;
    }

    public cs a(cs listener) {
        database.listen(segments, listener);
        return listener;
    }

    public void h(fq3 listener) {
        database.unlisten(segments, listener);
    }

    public void g(cs listener) {
        database.unlisten(segments, listener);
    }

    /** The handler runs on the current data; its result is committed, or the data is left as it is. */
    public void o(i.b handler) {
        database.main.post(() -> {
            k80 error = null;
            boolean committed = false;
            try {
                i.c result = handler.doTransaction(new f(key(), database.read(segments)));
                if (result != null && result.success) {
                    database.write(segments, com.google.firebase.database.c.node(result.data.value));
                    committed = true;
                }
            } catch (RuntimeException e) {
                error = new k80(k80.USER_CODE_EXCEPTION, "The transaction handler threw " + e);
            }
            handler.onComplete(error, committed, new a(key(), database.read(segments)));
        });
    }

    public OnDisconnect m() {
        return new OnDisconnect();
    }

    /** Writes the server makes when this client disconnects: the stand-in's server never sees one. */
    public class OnDisconnect {
        public Task<Void> d() {
            return Task.call(() -> {
                database.onDisconnectRemovals.add(String.join("/", segments));
                return null;
            });
        }
    }
}

// Stand-in for Cloud Storage's StorageTask: a download that reports progress after each block read,
// on the main looper, and completes with a snapshot of the bytes moved.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.o42;

public abstract class StorageTask<S> extends Task<S> {
    private final List<o42> progressListeners = new ArrayList<>();

    /** The snapshot of a download that has moved done of total bytes. */
    abstract S snapshot(long done, long total);

    public StorageTask<S> r(o42 listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public StorageTask<S> addOnSuccessListener(OnSuccessListener<? super S> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<S> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<S> addOnCompleteListener(OnCompleteListener<S> listener) {
        super.addOnCompleteListener(listener);
        return this;
    }

    /** Copies the object to destination (or reads it through when destination is null). */
    void start(g reference, File destination) {
        post(() -> {
            try {
                File source = reference.object();
                long total = source.length();
                long done = 0;
                byte[] block = new byte[64 * 1024];
                try (InputStream in = new FileInputStream(source);
                     OutputStream out = destination == null ? OutputStream.nullOutputStream() : new FileOutputStream(destination)) {
                    for (int n; (n = in.read(block)) > 0; ) {
                        out.write(block, 0, n);
                        done += n;
                        for (o42 listener : new ArrayList<>(progressListeners)) {
                            listener.onProgress(snapshot(done, total));
                        }
                    }
                }
                setResult(snapshot(done, total));
            } catch (f e) {
                setException(e);
            } catch (IOException e) {
                setException(new f(f.UNKNOWN, e.toString()));
            }
        });
    }
}

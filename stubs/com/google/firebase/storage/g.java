// Stand-in for Cloud Storage's StorageReference: an object path in a bucket, read from the file
// storage/<bucket>/<path> of the stand-in server's folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class g {
    private final String bucket;
    private final String path;

    g(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public g a(String child) {
        String joined = (path + "/" + child).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new g(bucket, joined);
    }

    /** The object's file; a missing object fails with code -13010. */
    File object() throws f {
        File file = FirebaseApp.serverFile("storage/" + bucket + "/" + path);
        if (file == null || !file.isFile()) {
            throw new f(f.OBJECT_NOT_FOUND, "Object does not exist at location gs://" + bucket + "/" + path);
        }
        return file;
    }

    public Task<byte[]> d(long maxBytes) {
        return Task.call(() -> {
            File file = object();
            if (file.length() > maxBytes) {
                throw new f(f.UNKNOWN, "The object is " + file.length() + " bytes, over the limit of " + maxBytes);
            }
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new f(f.UNKNOWN, e.toString());
            }
        });
    }

    public b g(File destination) {
        b task = new b();
        task.start(this, destination);
        return task;
    }

    public p l() {
        p task = new p();
        task.start(this, null);
        return task;
    }

    public Task<Uri> e() {
        // This gives a file URI of the local copy, while Cloud Storage gives an https download
        // URL.
        return Task.call(() -> Uri.fromFile(object()));
    }
}

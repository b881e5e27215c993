// Stand-in for FirebaseApp: the default app of the running Application, made anew when the process
// (under Robolectric, each test) starts another one. It also names the stand-in server's folder
// (system property firebase.dir), whose files hold the server's state.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;
    private final Options options;

    private FirebaseApp(Context context) {
        this.context = context;
        int id = context.getResources().getIdentifier("project_id", "string", context.getPackageName());
        options = new Options(id == 0 ? null : context.getString(id));
    }

    public static synchronized FirebaseApp l() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        if (instance == null || instance.context != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public Options n() {
        return options;
    }

    /** A file of the stand-in server's state, or null when no folder is named. */
    public static File serverFile(String name) {
        String dir = System.getProperty("firebase.dir");
        return dir == null || dir.isEmpty() ? null : new File(dir, name);
    }

    /** The text of a state file, or null when it is not there. */
    public static String serverText(String name) {
        File file = serverFile(name);
        try {
            return file != null && file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public static class Options {
        private final String projectId;

        Options(String projectId) {
            this.projectId = projectId;
        }

        public String f() {
            return projectId;
        }
    }
}

// Stand-in for Firebase App Check: keeps the installed provider factory for the default app.
package unnamed;

import com.google.firebase.FirebaseApp;

public class vo0 {
    private static vo0 instance;
    private final FirebaseApp app;
    private k92 factory;

    private vo0(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized vo0 d() {
        if (instance == null || instance.app != FirebaseApp.l()) {
            instance = new vo0(FirebaseApp.l());
        }
        return instance;
    }

    public void f(k92 providerFactory) {
        factory = providerFactory;
    }
}

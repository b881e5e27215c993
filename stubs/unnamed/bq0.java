// Stand-in for Cloud Functions (FirebaseFunctions): no functions server exists here, so every callable
// fails as unavailable.
package unnamed;

import com.google.android.gms.tasks.Task;

public class bq0 {
    private final String region;

    private bq0(String region) {
        this.region = region;
    }

    public static bq0 m(String region) {
        return new bq0(region);
    }

    public Callable l(String name) {
        return new Callable(name);
    }

    /** A callable function by name (HttpsCallableReference). */
    public class Callable {
        private final String name;

        Callable(String name) {
            this.name = name;
        }

        public Task<d71> a(Object data) {
            return Task.call(() -> {
                throw new cq0(cq0.Code.UNAVAILABLE, "No functions server for " + name + " in " + region);
            });
        }
    }
}

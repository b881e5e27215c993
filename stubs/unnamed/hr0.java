// Stand-in for FirebaseRemoteConfigSettings and its Builder (minimum fetch interval).
package unnamed;

public class hr0 {
    private final long minimumFetchIntervalSeconds;

    hr0(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    public static class b {
        private long interval = 43200L;

        public b d(long seconds) {
            // Negative seconds are kept here, where Firebase's builder throws
            // IllegalArgumentException.
            interval = seconds;
            return this;
        }

        public hr0 c() {
            return new hr0(interval);
        }
    }
}

// Stand-in for Google Play Billing's acknowledge parameters: the purchase token to acknowledge.
package unnamed;

public class e4 {
    public final String token;

    private e4(String token) {
        this.token = token;
    }

    public static a b() {
        return new a();
    }

    public static class a {
        private String token;

        public a b(String token) {
            this.token = token;
            return this;
        }

        public e4 a() {
            return new e4(token);
        }
    }
}

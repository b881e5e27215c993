// Stand-in for Google Play Billing's consume parameters: the purchase token to consume.
package unnamed;

public class x00 {
    public final String token;

    private x00(String token) {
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

        public x00 a() {
            return new x00(token);
        }
    }
}

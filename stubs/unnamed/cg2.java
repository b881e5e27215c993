// Stand-in for Google Play Billing's owned purchases query parameters: the product type asked for.
package unnamed;

public class cg2 {
    public final String type;

    private cg2(String type) {
        this.type = type;
    }

    public static a a() {
        return new a();
    }

    public static class a {
        private String type;

        public a b(String type) {
            this.type = type;
            return this;
        }

        public cg2 a() {
            return new cg2(type);
        }
    }
}

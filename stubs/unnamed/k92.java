// Stand-in for App Check's Play Integrity provider factory (getInstance).
package unnamed;

public class k92 {
    private static final k92 INSTANCE = new k92();

    public static k92 b() {
        return INSTANCE;
    }
}

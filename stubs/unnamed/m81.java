// Stand-in for the immutable list helper Google Play Billing's callers use: D(item) is a list of one.
package unnamed;

import java.util.Collections;
import java.util.List;

public final class m81 {
    private m81() {
    }

    public static <E> List<E> D(E item) {
        return Collections.singletonList(item);
    }
}

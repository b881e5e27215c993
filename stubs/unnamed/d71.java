// Stand-in for Cloud Functions' HttpsCallableResult: the data a callable returned.
package unnamed;

public class d71 {
    private final Object data;

    public d71(Object data) {
        this.data = data;
    }

    public Object a() {
        return data;
    }
}

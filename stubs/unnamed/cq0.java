// Stand-in for Cloud Functions' FirebaseFunctionsException: a failed call with its code.
package unnamed;

public class cq0 extends Exception {
    public enum Code { UNAVAILABLE }

    private final Code code;

    public cq0(Code code, String message) {
        super(message);
        this.code = code;
    }

    public Code a() {
        return code;
    }
}

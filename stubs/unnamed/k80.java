// Stand-in for Realtime Database's DatabaseError: a code and a message.
package unnamed;

public class k80 {
    public static final int USER_CODE_EXCEPTION = -11;
    private final int code;
    private final String message;

    public k80(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Exception g() {
        // Gives a plain RuntimeException, where Firebase gives a DatabaseException with this
        // message.
        return new RuntimeException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError(" + code + "): " + message;
    }
}

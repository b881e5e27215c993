/*
 * Receives binder transactions for the sign-in callbacks interface and dispatches them by
 * transaction code. Each recognised code reads its parcelled arguments and then calls g1.c_2.b on
 * the input. Only code 8 forwards its value, a SignInResponse, to onSignInResponse, which
 * subclasses such as DefaultSignInCallbacks supply.
 */
package signin;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Stub implementation for {@link SignInCallbacks}.
 */
public abstract class SignInCallbacksStub extends g1.b_2 implements SignInCallbacks {

  public SignInCallbacksStub() {
    super("com.google.android.gms.signin.internal.ISignInCallbacks");
  }

  @Override
  protected final boolean h3(int code, Parcel in, Parcel out, int flags) throws RemoteException {
    // Codes 3, 4, 6, 7 and 9 read their arguments without passing them on; any other code returns
    // false and writes nothing to the reply.
    switch (code) {
      case 3:
        com.google.android.gms.common.b_2 connectionResult =
            (com.google.android.gms.common.b_2) g1.c_2.a(in, com.google.android.gms.common.b_2.CREATOR);
        StatusIntentResult intentResult = (StatusIntentResult) g1.c_2.a(in, StatusIntentResult.CREATOR);
        g1.c_2.b(in);
        break;

      case 4:
        Status status = (Status) g1.c_2.a(in, Status.CREATOR);
        g1.c_2.b(in);
        break;

      case 7:
        status = (Status) g1.c_2.a(in, Status.CREATOR);
        GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) g1.c_2.a(in, GoogleSignInAccount.CREATOR);
        g1.c_2.b(in);
        break;

      case 8:
        SignInResponse signInResponse = (SignInResponse) g1.c_2.a(in, SignInResponse.CREATOR);
        g1.c_2.b(in);
        onSignInResponse(signInResponse);
        break;

      case 9:
        ScopeListResult scopeListResult = (ScopeListResult) g1.c_2.a(in, ScopeListResult.CREATOR);
        g1.c_2.b(in);
        break;

      case 6:
        status = (Status) g1.c_2.a(in, Status.CREATOR);
        g1.c_2.b(in);
        break;

      default:
        return false;
    }
    // Reached only for a recognised code: the reply gets a no-exception marker and true marks the
    // code as handled.
    out.writeNoException();
    return true;
  }
}

package signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Proxy for interacting with the SignIn Service. */
public final class SignInServiceProxy extends g1.a_2 {
  SignInServiceProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
  }

  /** Executes the SignIn Service call. */
  public final void signIn(AccountRequest accountRequest, SignInCallbacks callbacks)
      throws RemoteException {
    Parcel data = B0();
    g1.c_2.c(data, accountRequest);
    g1.c_2.d(data, callbacks);
    J0(12, data);
  }
}

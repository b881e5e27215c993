package signin;

import android.os.IInterface;
import android.os.RemoteException;

/** Interface for the async callbacks used during SignIn operations. */
public interface SignInCallbacks extends IInterface {

  /**
   * Called once the sign in operation is complete.
   *
   * @param signInResponse contains the result of the operation.
   */
  void onSignInResponse(SignInResponse signInResponse) throws RemoteException;
}

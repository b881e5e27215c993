package signin;

/**
 * Default implementation for {@link SignInCallbacks}.
 */
public class DefaultSignInCallbacks extends SignInCallbacksStub {

  /**
   * A no-op implementation of the sign in callback. Clients should override it to receive
   * callbacks.
   */
  @Override
  public void onSignInResponse(SignInResponse signInResponse) {
  }
}

package signin;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/** Creates a response that carries the connection result and account information. */
public final class SignInResponse extends x0.a_2 {
  public static final Parcelable.Creator<SignInResponse> CREATOR =
      new SignInResponseCreator();

  @Nullable private final com.google.android.gms.common.internal.l_2 accountResponse;
  /**
   * Not annotated, but it is null when the parcel has no field 2.
   */
  private final com.google.android.gms.common.b_2 connectionResult;

  /**
   * Version code for the parcel.
   */
  final int versionCode;

  SignInResponse(
      int versionCode,
      com.google.android.gms.common.b_2 connectionResult,
      @Nullable com.google.android.gms.common.internal.l_2 accountResponse) {
    this.versionCode = versionCode;
    this.connectionResult = connectionResult;
    this.accountResponse = accountResponse;
  }

  /** Gets the connection result carried by the response. */
  public final com.google.android.gms.common.b_2 getConnectionResult() {
    return connectionResult;
  }

  /** Gets the account response carried by the response. */
  @Nullable
  public final com.google.android.gms.common.internal.l_2 getAccountResponse() {
    return accountResponse;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    int the_object_start = x0.c_2.a(out);
    x0.c_2.k(out, 1, versionCode);
    x0.c_2.p(out, 2, connectionResult, flags, false);
    x0.c_2.p(out, 3, accountResponse, flags, false);
    x0.c_2.b(out, the_object_start);
  }
}

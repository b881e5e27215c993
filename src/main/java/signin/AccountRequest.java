package signin;

import android.os.Parcel;
import android.os.Parcelable;

import w0.w_2;

/** Request sent to the sign-in service. */
public final class AccountRequest extends x0.a_2 {
  public static final Parcelable.Creator<AccountRequest> CREATOR =
      new AccountRequestCreator();

  /**
   * Version code for the parcel.
   */
  final int versionCode;

  /**
   * The account accessor sent with the request.
   */
  final w_2 accountAccessor;

  /**
   * Constructor used by the creator.
   */
  AccountRequest(int versionCode, w_2 accountAccessor) {
    this.versionCode = versionCode;
    this.accountAccessor = accountAccessor;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    int the_object_start = x0.c_2.a(out);
    x0.c_2.k(out, 1, versionCode);
    x0.c_2.p(out, 2, accountAccessor, flags, false);
    x0.c_2.b(out, the_object_start);
  }
}

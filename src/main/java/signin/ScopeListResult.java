/*
 * Holds a list of scopes and an optional account name, and writes them to a parcel as fields 1 and
 * 2. Its status depends only on whether the account name is present. ScopeListResultCreator reads
 * the same field numbers back.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

import java.util.List;

/** Creates an object that describes the scope list resolution result. */
public final class ScopeListResult extends x0.a_2 implements v0.j_2 {
  public static final Parcelable.Creator<ScopeListResult> CREATOR =
      new ScopeListResultCreator();

  /** A non-null value marks the result as successful. */
  @Nullable private final String accountName;
  private final List scopes;

  public ScopeListResult(List scopes, @Nullable String accountName) {
    this.scopes = scopes;
    this.accountName = accountName;
  }

  @Override
  public final Status h() {
    // A null account name picks Status.i even when the scope list is non-empty.
    return accountName != null ? Status.f : Status.i;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    int the_object_start = x0.c_2.a(out);
    x0.c_2.s(out, 1, scopes, false);
    x0.c_2.q(out, 2, accountName, false);
    x0.c_2.b(out, the_object_start);
  }
}

package signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

/**
 * Result returned from the sign-in service.
 */
public final class StatusIntentResult extends x0.a_2 implements v0.j_2 {
  public static final Parcelable.Creator<StatusIntentResult> CREATOR =
      new StatusIntentResultCreator();

  /**
   * The success field represents status of the sign in.
   */
  private int statusCode;

  /**
   * The intent carried with the result.
   */
  @Nullable private Intent resolution;

  /**
   * Version code for the parcel.
   */
  final int versionCode;

  /**
   * Version 2, status code 0 and no resolution intent.
   */
  public StatusIntentResult() {
    this(2, 0, null);
  }

  StatusIntentResult(int versionCode, int statusCode, @Nullable Intent resolution) {
    this.versionCode = versionCode;
    this.statusCode = statusCode;
    this.resolution = resolution;
  }

  @Override
  public final Status h() {
    // A status code of 0 maps to one status. Any other value maps to the other.
    return statusCode == 0 ? Status.f : Status.i;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    int the_object_start = x0.c_2.a(out);
    x0.c_2.k(out, 1, versionCode);
    x0.c_2.k(out, 2, statusCode);
    x0.c_2.p(out, 3, resolution, flags, false);
    x0.c_2.b(out, the_object_start);
  }
}

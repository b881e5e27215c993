/*
 * Rebuilds a SignInResponse from a parcel, reading fields until the parcel position reaches the
 * bound returned by the first call, then handing the values to the package-private constructor.
 * Field numbers match those SignInResponse.writeToParcel uses.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

public final class SignInResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = x0.b_2.y(parcel);
        com.google.android.gms.common.b_2 connectionResult = null;
        com.google.android.gms.common.internal.l_2 accountResponse = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = x0.b_2.r(parcel);
            int fieldId = x0.b_2.l(header);
            // Field 1 is the version code, 2 the connection result and 3 the account response,
            // each read with its own CREATOR; any other id is passed with its header to x0.b_2.x.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        x0.b_2.x(parcel, header);
                    } else {
                        accountResponse =
                                x0.b_2.e(
                                        parcel,
                                        header,
                                        com.google.android.gms.common.internal.l_2.CREATOR);
                    }
                } else {
                    connectionResult =
                            x0.b_2.e(
                                    parcel,
                                    header,
                                    com.google.android.gms.common.b_2.CREATOR);
                }
            } else {
                versionCode = x0.b_2.t(parcel, header);
            }
        }
        x0.b_2.k(parcel, end);
        // Fields missing from the parcel keep their defaults, so a parcel holding only field 2
        // yields version 0 and a null account response.
        return new SignInResponse(
                versionCode, connectionResult, accountResponse);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInResponse[size];
    }
}

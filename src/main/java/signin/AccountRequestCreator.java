/*
 * Rebuilds an AccountRequest from a parcel by reading tagged fields until the parcel position
 * reaches the bound taken at the start. It then passes the collected values to the package-private
 * constructor, and newArray supplies typed arrays for the Parcelable framework.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import w0.w_2;

public final class AccountRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = x0.b_2.y(parcel);
        w_2 accountAccessor = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = x0.b_2.r(parcel);
            int fieldId = x0.b_2.l(header);
            // Field 1 is the version code and field 2 the account accessor; a field absent from
            // the parcel keeps its default of 0 or null.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    x0.b_2.x(parcel, header);
                } else {
                    accountAccessor =
                            x0.b_2.e(
                                    parcel,
                                    header,
                                    w_2.CREATOR);
                }
            } else {
                versionCode = x0.b_2.t(parcel, header);
            }
        }
        x0.b_2.k(parcel, end);
        return new AccountRequest(versionCode, accountAccessor);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountRequest[size];
    }
}

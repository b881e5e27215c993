/*
 * Reads a StatusIntentResult back from a parcel using the field numbers StatusIntentResult writes:
 * 1 version code, 2 status code and 3 resolution intent.
 */
package signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class StatusIntentResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = x0.b_2.y(parcel);
        Intent resolution = null;
        int versionCode = 0;
        // Both ints default to 0, so a parcel without field 2 gives status code 0, which
        // StatusIntentResult.h maps to Status.f.
        int statusCode = 0;
        while (parcel.dataPosition() < end) {
            int header = x0.b_2.r(parcel);
            int fieldId = x0.b_2.l(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        x0.b_2.x(parcel, header);
                    } else {
                        resolution = x0.b_2.e(parcel, header, Intent.CREATOR);
                    }
                } else {
                    statusCode = x0.b_2.t(parcel, header);
                }
            } else {
                versionCode = x0.b_2.t(parcel, header);
            }
        }
        x0.b_2.k(parcel, end);
        // Unlike the public no-argument constructor, which sets version 2, a missing field 1 here
        // leaves the version at 0.
        return new StatusIntentResult(versionCode, statusCode, resolution);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StatusIntentResult[size];
    }
}

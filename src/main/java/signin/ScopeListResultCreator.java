/*
 * Reads a ScopeListResult from a parcel, matching the field numbers ScopeListResult writes: 1 for
 * the scope list and 2 for the account name.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ScopeListResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = x0.b_2.y(parcel);
        String str = null;
        ArrayList<String> arrayList = null;
        while (parcel.dataPosition() < end) {
            int header = x0.b_2.r(parcel);
            int fieldId = x0.b_2.l(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    x0.b_2.x(parcel, header);
                } else {
                    str = x0.b_2.f(parcel, header);
                }
            } else {
                arrayList = x0.b_2.h(parcel, header);
            }
        }
        x0.b_2.k(parcel, end);
        // If field 2 is absent the account name stays null, so the rebuilt result's status is
        // Status.i.
        return new ScopeListResult(arrayList, str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ScopeListResult[size];
    }
}

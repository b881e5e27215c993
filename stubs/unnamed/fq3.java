// Stand-in for Realtime Database's ValueEventListener: told of the data at a location.
package unnamed;

import com.google.firebase.database.a;

public interface fq3 {
    void onDataChange(a snapshot);

    void onCancelled(k80 error);
}

// Stand-in for Realtime Database's ChildEventListener: told of each child added, changed, removed or
// moved at a location, with the key of the child before it.
package unnamed;

import com.google.firebase.database.a;

public interface cs {
    void onChildAdded(a snapshot, String previousChildName);

    void onChildChanged(a snapshot, String previousChildName);

    void onChildRemoved(a snapshot);

    void onChildMoved(a snapshot, String previousChildName);

    void onCancelled(k80 error);
}

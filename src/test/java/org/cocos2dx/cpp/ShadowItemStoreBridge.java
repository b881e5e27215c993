/*
 * Records ItemStoreBridge's native callbacks in NativeCalls.calls in place of the game's code, one
 * text line per call.
 */
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the game's C++ side of ItemStoreBridge's native methods. */
@Implements(ItemStoreBridge.class)
public class ShadowItemStoreBridge {
    @Implementation
    protected static void gotUntreatedItemIds(String[] purchasedItemIDs) {
        // The cast passes the array as a single varargs argument, so it prints as one list, such
        // as [gem, coin], rather than as separate arguments.
        NativeCalls.record("ItemStoreBridge.gotUntreatedItemIds", (Object) purchasedItemIDs);
    }

    @Implementation
    protected static void didFinishPayment(String itemID, boolean isRestore, boolean isTreat) {
        NativeCalls.record("ItemStoreBridge.didFinishPayment", itemID, isRestore, isTreat);
    }

    @Implementation
    protected static void didHappenedError(String itemID, boolean isRestore, int errorCode) {
        NativeCalls.record("ItemStoreBridge.didHappenedError", itemID, isRestore, errorCode);
    }
}

/*
 * Replaces FireBaseBridge's native callbacks under Robolectric and turns each call into one text
 * line in NativeCalls.calls, in call order, so tests can compare what the bridge passed back.
 * String arrays reach record as Object[] and are deep-printed there, while primitive arrays and
 * byte payloads are turned into text here first.
 */
package org.cocos2dx.cpp;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the game's C++ side of FireBaseBridge's native methods. */
@Implements(FireBaseBridge.class)
public class ShadowFireBaseBridge {
    /**
     * Keeps the lines short: up to 32 bytes print every value, such as [1, 2], while a 100-byte
     * file prints as "100 bytes". data must be non-null, since its length is read.
     */
    private static String bytes(byte[] data) {
        return data.length <= 32 ? Arrays.toString(data) : data.length + " bytes";
    }

    @Implementation
    protected static void gotAlerts(String[] url, String[] messages, boolean[] isNew) {
        // A boolean[] is not an Object[], so record would print only its identity; Arrays.toString
        // gives text such as [true, false].
        NativeCalls.record("FireBaseBridge.gotAlerts", url, messages, Arrays.toString(isNew));
    }

    @Implementation
    protected static void gotIcons(String[] url, byte[][] files, boolean[] isNew) {
        // Each file becomes its bytes() summary, which yields a String[] that record deep-prints
        // alongside the urls.
        String[] shown = Arrays.stream(files).map(ShadowFireBaseBridge::bytes).toArray(String[]::new);
        NativeCalls.record("FireBaseBridge.gotIcons", url, shown, Arrays.toString(isNew));
    }

    @Implementation
    protected static void gotValue(Object ret, String key, boolean isSuccess) {
        // ret goes through String.valueOf, or through deepToString when it is an Object[], and a
        // null ret prints as null.
        NativeCalls.record("FireBaseBridge.gotValue", ret, key, isSuccess);
    }

    @Implementation
    protected static void removedValue(String key, boolean isSuccess) {
        NativeCalls.record("FireBaseBridge.removedValue", key, isSuccess);
    }

    @Implementation
    protected static void gotURL(String ret, String path, boolean isSuccess) {
        NativeCalls.record("FireBaseBridge.gotURL", ret, path, isSuccess);
    }

    @Implementation
    protected static void gotFile(byte[] ret, String path, boolean isSuccess, int errorCode, String error) {
        // The payload is summarised as in gotIcons, and the error code and message follow as
        // given.
        NativeCalls.record("FireBaseBridge.gotFile", bytes(ret), path, isSuccess, errorCode, error);
    }

    @Implementation
    protected static void gotProgress(String path, float progress) {
        NativeCalls.record("FireBaseBridge.gotProgress", path, progress);
    }

    @Implementation
    protected static void finishedTransaction(String callbackKey, boolean isSuccess) {
        NativeCalls.record("FireBaseBridge.finishedTransaction", callbackKey, isSuccess);
    }

    @Implementation
    protected static void detectValueChanged(String url, Object ret) {
        NativeCalls.record("FireBaseBridge.detectValueChanged", url, ret);
    }

    @Implementation
    protected static void detectChildAdded(String url, Object ret) {
        NativeCalls.record("FireBaseBridge.detectChildAdded", url, ret);
    }

    @Implementation
    protected static void detectChildChanged(String url, Object ret) {
        NativeCalls.record("FireBaseBridge.detectChildChanged", url, ret);
    }

    @Implementation
    protected static void detectChildMoved(String url, Object ret) {
        NativeCalls.record("FireBaseBridge.detectChildMoved", url, ret);
    }

    @Implementation
    protected static void detectChildRemoved(String url, Object ret) {
        NativeCalls.record("FireBaseBridge.detectChildRemoved", url, ret);
    }

    @Implementation
    protected static void clickHouseAlertUrl(boolean isEnter) {
        NativeCalls.record("FireBaseBridge.clickHouseAlertUrl", isEnter);
    }

    @Implementation
    protected static void completeFetchAndActivate(boolean isSuccess) {
        NativeCalls.record("FireBaseBridge.completeFetchAndActivate", isSuccess);
    }
}

// Stand-in for Firebase Cloud Messaging's entry point (names as the app's callers use them: r() is
// the shared instance, F(topic) subscribes the app to a topic). No server here: it keeps the set of
// subscribed topics and logs each subscription.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging r() {
        return INSTANCE;
    }

    public synchronized void F(String topic) {
        topics.add(topic);
        Log.d(TAG, "subscribed to " + topic + ", topics " + topics);
    }
}

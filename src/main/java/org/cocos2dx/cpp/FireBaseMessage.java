/*
 * Logs each incoming Firebase Cloud Messaging message: the sender, then the data payload when it
 * has entries, and the notification body when a notification is attached. Nothing else is done
 * with the message.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FireBaseMessage extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Map<String,String> datas = remoteMessage.getData();

        // Check if message contains a data payload.
        if ( datas.size() > 0 ) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if ( remoteMessage.getNotification() != null ) {
            // getNotification is null for data-only messages, hence the check before reading the
            // body.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}

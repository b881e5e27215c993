// Stand-in for Firebase Cloud Messaging's received message, read from the extras of the intent that
// delivered it: "from" is the sender, "notification.*" keys make the notification part and every
// other string extra is a data pair.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

public class RemoteMessage {
    private static final String NOTIFICATION = "notification.";
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new TreeMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!key.equals("from") && !key.startsWith(NOTIFICATION) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        String title = extras.getString(NOTIFICATION + "title");
        String body = extras.getString(NOTIFICATION + "body");
        return title == null && body == null ? null : new Notification(body);
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}

// Stand-in for Firebase Remote Config (FirebaseRemoteConfig): defaults from the app's XML resource; the
// published values are remoteconfig.json ({"key": value}) in the stand-in server's folder, made active
// by fetchAndActivate. Reads fall back from the active values to the defaults, then to 0 or "".
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import unnamed.hr0;

public class a {
    private static a instance;
    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private final Map<String, String> published = new HashMap<>();
    private hr0 settings;

    private a(FirebaseApp app) {
        this.app = app;
        String json = FirebaseApp.serverText("remoteconfig.json");
        try {
            JSONObject values = new JSONObject(json == null ? "{}" : json);
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                published.put(key, String.valueOf(values.get(key)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("remoteconfig.json is not a JSON object", e);
        }
    }

    public static synchronized a k() {
        if (instance == null || instance.app != FirebaseApp.l()) {
            instance = new a(FirebaseApp.l());
        }
        return instance;
    }

    public Task<Void> q(hr0 configSettings) {
        return Task.call(() -> {
            // The settings are kept but never read, so fetches here are never held back, while
            // Remote Config honours the minimum fetch interval they set.
            settings = configSettings;
            return null;
        });
    }

    /** Reads <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>. */
    public Task<Void> s(int resourceId) {
        return Task.call(() -> {
            XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId);
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("entry") && key != null) {
                        defaults.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            parser.close();
            return null;
        });
    }

    /** Activates the published values; true when that changed the active ones. */
    public Task<Boolean> i() {
        return Task.call(() -> {
            boolean changed = !active.equals(published);
            active.clear();
            // Activation copies what was read when the instance was made, while Remote Config
            // fetches from its server first.
            active.putAll(published);
            return changed;
        });
    }

    public long j(String key) {
        for (Map<String, String> values : new Map[] {active, defaults}) {
            try {
                if (values.containsKey(key)) {
                    return Long.parseLong(values.get(key).trim());
                }
            } catch (NumberFormatException e) {
                // not a whole number: the next source, as the SDK does
            }
        }
        return 0L;
    }

    public String n(String key) {
        return active.containsKey(key) ? active.get(key) : defaults.getOrDefault(key, "");
    }
}

/*
 * Plays the app from a script as the game's native side would. play launches AppActivity and reads
 * the calls file one line at a time. perform turns each line into a device action (tap, wait, put,
 * push, network and so on) or, through split and convert, into a reflective call of a Java method
 * with its arguments parsed from text. After the launch and after every line, report idles the
 * main looper and prints only what is new since its last run: native callbacks, dialogs, toasts,
 * started activities, clipboard, vibration, alarms, notifications and permission requests. The
 * fields ending in Seen hold what report last printed, so each line's effects appear under that
 * line.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's C++ side, played from a text file: mvn -q test -Dtest=GameSide -Dcalls=FILE.
 * It launches AppActivity, then takes FILE line by line (see the README) and prints what each
 * line returned and every callback and device action that followed it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.cpp") // the bridges read the clock that `wait` moves
public class GameSide {
    /**
     * Kept so that recreate can rebuild the activity; activity is then replaced with the new
     * instance.
     */
    private ActivityController<AppActivity> controller;
    private Activity activity;
    /**
     * Counts of shown dialogs, toasts and native calls that report has already printed; each list
     * is read from this index on, so only new entries are printed.
     */
    private int dialogsSeen;
    private int toastsSeen;
    private int callsSeen;
    /**
     * Clipboard text at the last report, compared with Objects.equals so a change to or from an
     * empty clipboard (null) is printed too.
     */
    private String clipSeen;
    /**
     * Alarms scheduled at the last report; report compares the current schedule against it to
     * print new and cancelled alarms, then replaces it.
     */
    private List<ScheduledAlarm> alarmsSeen = new ArrayList<>();
    /**
     * Notification objects by id at the last report; a different object under the same id counts
     * as a fresh post.
     */
    private Map<Integer, Notification> notificationsSeen = new HashMap<>();
    /**
     * The last permission request printed, compared by identity so one request is printed once.
     */
    private PermissionsRequest permissionSeen;

    @Test
    public void play() throws Exception {
        String file = System.getProperty("calls");
        if (file == null) {
            throw new IllegalArgumentException("name the calls file: -Dcalls=FILE");
        }
        // With checkActivities on, starting an activity that no installed app handles throws
        // instead of being recorded, so scripts must install handlers first.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .checkActivities(true);
        putPublicFoldersInExternalStorage();
        // Qualifiers are applied before the activity is built so it starts with that
        // configuration, for example sw600dp for a tablet.
        if (System.getProperty("qualifiers") != null) {
            org.robolectric.RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Requesting permissions starts an activity in the permission controller package;
        // registering that package as a handler of the action lets the request go through under
        // checkActivities, so report can print it.
        install(activity, activity.getPackageManager().getPermissionControllerPackageName(),
                "android.content.pm.action.REQUEST_PERMISSIONS", null);
        // Prints what the launch itself produced, before the first script line.
        report();
        for (String line : Files.readAllLines(Paths.get(file))) {
            // $FILES is replaced with the app's files directory path, so a line can name files
            // that put copied there.
            line = line.trim().replace("$FILES", activity.getFilesDir().getPath());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A failing line prints what it threw and the script goes on; a reflective call's own
            // exception is unwrapped from InvocationTargetException.
            try {
                perform(line);
            } catch (Throwable e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("  threw " + cause);
            }
            // report runs after a failure too, so effects produced before the throw are still
            // printed.
            report();
        }
    }

    /**
     * The first word picks a device action; any other head is taken as Class.method and handed to
     * call with the remaining words as arguments.
     */
    private void perform(String line) throws Exception {
        List<String> words = split(line);
        String head = words.get(0);
        if (head.equals("tap")) {
            tap(words.get(1));
        } else if (head.equals("wait")) {
            // The seconds may be fractional: wait 0.25 advances the main looper's clock by 250 ms,
            // running everything due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(words.get(1)) * 1000)));
            ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
            // Idling does not fire alarms, so each alarm whose trigger time has passed on its own
            // clock is fired here.
            for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.triggerAtTime <= now(alarm.type)) {
                    // Dropped from alarmsSeen before firing so that, if firing takes it off the
                    // schedule, report does not print it as cancelled.
                    alarmsSeen.remove(alarm);
                    alarms.fireAlarm(alarm);
                }
            }
        } else if (head.equals("put")) {
            // Copies a host file into the app's files directory under its own file name, replacing
            // any earlier copy.
            Path source = Paths.get(words.get(1));
            Files.copy(source, activity.getFilesDir().toPath().resolve(source.getFileName()),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else if (head.equals("install")) {
            // The optional fourth word is the MIME type or URI scheme of the handler's filter.
            install(activity, words.get(1), words.get(2), words.size() > 3 ? words.get(3) : null);
        } else if (head.equals("push")) {
            push(words);
        } else if (head.equals("pref")) {
            android.content.SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // pref KEY VALUE stores a string in the default preferences and pref KEY alone removes
            // it; commit writes synchronously before the next line runs.
            if (words.size() > 2) {
                editor.putString(words.get(1), (String) convert(words.get(2), String.class));
            } else {
                editor.remove(words.get(1));
            }
            editor.commit();
        } else if (head.equals("screen")) {
            // Dumps the view tree under the activity's content frame, starting at depth 1.
            ViewGroup content = activity.findViewById(android.R.id.content);
            for (int i = 0; i < content.getChildCount(); i++) {
                screen(content.getChildAt(i), 1);
            }
        } else if (head.equals("recreate")) {
            // Rebuilds the activity as on a configuration change; later lines and reports use the
            // new instance.
            activity = controller.recreate().get();
        } else if (head.equals("network")) {
            network(words.get(1));
        } else {
            call(head, words.subList(1, words.size()));
        }
    }

    /** Calls a bridge's static method, or any class's (named with its package) on a new instance. */
    private void call(String target, List<String> args) throws Exception {
        // The last dot splits class from method, so org.example.Util.run names class
        // org.example.Util, while a class name with no dot, such as NativeBridge, is looked up in
        // this package.
        int dot = target.lastIndexOf('.');
        String className = target.substring(0, dot);
        Class<?> bridge = Class.forName(className.contains(".") ? className : "org.cocos2dx.cpp." + className);
        String name = target.substring(dot + 1);
        // Overloads are told apart only by argument count: the first public method, inherited ones
        // included, with that name and count is called, and a conversion failure is not retried on
        // another overload.
        for (Method method : bridge.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                // Static methods are called with no receiver; an instance method needs a public
                // no-argument constructor and runs on a fresh object.
                Object result = method.invoke(Modifier.isStatic(method.getModifiers())
                        ? null : bridge.getConstructor().newInstance(), values);
                // Idling before printing runs work the method posted to the main thread, so its
                // callbacks are recorded before the next report.
                shadowOf(Looper.getMainLooper()).idle();
                // Void methods print nothing here; their effects show in the following report.
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned " + show(result));
                }
                return;
            }
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    private Object convert(String word, Class<?> type) {
        // The word null is accepted for any parameter type.
        if (word.equals("null")) {
            return null;
        }
        // context passes the activity, but only to a parameter declared as Context; elsewhere it
        // stays a plain word.
        if (word.equals("context") && type == Context.class) {
            return activity;
        }
        if (type.isArray()) {
            // The brackets are stripped and commas turned into blanks before splitting, so [1,2,3]
            // and [1 2 3] both give three items; commas inside quoted items become blanks as well.
            List<String> items = split(word.substring(1, word.length() - 1).replace(',', ' '));
            Object array = Array.newInstance(type.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, convert(items.get(i), type.getComponentType()));
            }
            return array;
        }
        // A {json} word becomes maps and lists for an Object parameter; it must hold no blanks,
        // because split keeps only quoted strings and brackets whole.
        if (type == Object.class && word.startsWith("{")) {
            try {
                return fromJson(new JSONObject(word));
            } catch (JSONException e) {
                throw new IllegalArgumentException("not a JSON object: " + word, e);
            }
        }
        if (type == String.class || type == Object.class) {
            // Surrounding quotes left by split are removed, so a quoted word passes its inner text
            // and an unquoted word passes as it is.
            return word.startsWith("\"") ? word.substring(1, word.length() - 1) : word;
        }
        if (type == boolean.class || type == Boolean.class) {
            // parseBoolean gives true only for true in any letter case; any other word is false.
            return Boolean.parseBoolean(word);
        }
        if (type == int.class || type == Integer.class) {
            // decode accepts signs, hex and octal: 0x10 gives 16, and a leading zero makes 010
            // give 8.
            return Integer.decode(word);
        }
        if (type == long.class || type == Long.class) {
            return Long.decode(word);
        }
        if (type == byte.class || type == Byte.class) {
            // The value is cut to its low 8 bits, so 0xFF passes as -1 and 300 as 44.
            return (byte) Integer.decode(word).intValue();
        }
        if (type == float.class || type == Float.class) {
            return Float.parseFloat(word);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(word);
        }
        throw new IllegalArgumentException("cannot pass " + word + " as " + type.getSimpleName());
    }

    /** A {json} word as the Java values JNI would hand over: HashMap, ArrayList, Integer, Double... */
    private static Object fromJson(Object json) throws JSONException {
        // Objects become HashMaps and arrays ArrayLists, converted recursively; for example
        // {"a":[1,null]} gives a map whose a is a list holding 1 and null.
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a Java null; numbers, strings and booleans pass as org.json
        // parsed them.
        return json == JSONObject.NULL ? null : json;
    }

    /** Splits on blanks, keeping "quoted strings" (with \" and \\ escapes) and [arrays] whole. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            StringBuilder word = new StringBuilder();
            // A quoted word keeps its surrounding quotes so convert can tell it was quoted; a
            // backslash makes the next character literal, so a\"b inside quotes yields a"b.
            if (c == '"') {
                word.append('"');
                for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
                    if (line.charAt(i) == '\\' && i + 1 < line.length()) {
                        i++;
                    }
                    word.append(line.charAt(i));
                }
                // The closing quote is appended even when the line ends before one, and i then
                // steps past the closing quote.
                word.append('"');
                i++;
            } else if (c == '[') {
                // The first ] ends the word, or the line's end if there is none, so brackets do
                // not nest.
                int end = line.indexOf(']', i);
                end = end < 0 ? line.length() - 1 : end;
                word.append(line, i, end + 1);
                i = end + 1;
            } else {
                // Quotes and brackets open a special word only as its first character; elsewhere
                // they are ordinary characters.
                while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
                    word.append(line.charAt(i++));
                }
            }
            words.add(word.toString());
        }
        return words;
    }

    /** Delivers a push to the messaging service as Firebase does: push FROM KEY=VALUE ... */
    private void push(List<String> words) {
        // Each KEY=VALUE after FROM becomes a string extra split at the first =, with quotes
        // stripped as for any string argument, so score="7" gives the string 7; a value cannot
        // hold blanks, since split ends an unquoted word at the first blank.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", words.get(1));
        for (String pair : words.subList(2, words.size())) {
            int equals = pair.indexOf('=');
            intent.putExtra(pair.substring(0, equals), (String) convert(pair.substring(equals + 1), String.class));
        }
        // The service is created, given the intent once and destroyed, so each push meets a new
        // service instance.
        Robolectric.buildService(FireBaseMessage.class, intent).create().startCommand(0, 1).destroy();
    }

    /** Makes the device's active network one of that transport, or none. */
    private void network(String transport) {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // none leaves no active network info.
        if (transport.equals("none")) {
            shadowOf(manager).setActiveNetworkInfo(null);
            return;
        }
        List<String> names = Arrays.asList("cellular", "wifi", "bluetooth", "ethernet");
        int[] types = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI,
            ConnectivityManager.TYPE_BLUETOOTH, ConnectivityManager.TYPE_ETHERNET};
        int[] transports = {NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.TRANSPORT_BLUETOOTH, NetworkCapabilities.TRANSPORT_ETHERNET};
        // The three arrays are parallel: wifi is index 1, giving TYPE_WIFI and TRANSPORT_WIFI; any
        // other name gives -1 and the array lookup throws, which play prints.
        int which = names.indexOf(transport);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[which], 0,
                true, NetworkInfo.State.CONNECTED);
        // The network is registered and made active before its capabilities are set, because the
        // capabilities are keyed on the network getActiveNetwork returns.
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(types[which]), info);
        shadowOf(manager).setActiveNetworkInfo(info);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transports[which]);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Prints a shown view and its shown children: class, position and size in pixels, solid colour. */
    private static void screen(View view, int depth) {
        // Invisible and gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Each level indents two blanks, and a line reads class, window x,y and width x height,
        // for example TextView 10,20 300x40.
        StringBuilder text = new StringBuilder(" ".repeat(2 * depth)).append(view.getClass().getSimpleName())
                .append(' ').append(at[0]).append(',').append(at[1])
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getBackground() instanceof ColorDrawable) {
            // Only solid colour backgrounds are printed, as eight hex digits in ARGB order, so
            // opaque red prints #FFFF0000.
            text.append(String.format(" #%08X", ((ColorDrawable) view.getBackground()).getColor()));
        }
        System.out.println(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            screen(((ViewGroup) view).getChildAt(i), depth + 1);
        }
    }

    private void tap(String which) {
        // Any word other than positive or neutral taps the negative button.
        int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                : which.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_NEGATIVE;
        // Only the most recent dialog can be tapped, and it must be an AlertDialog still on
        // screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog on screen");
        }
        ((AlertDialog) dialog).getButton(button).performClick();
        // Runs the click's posted work so its effects reach the following report.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As on a device, the public folders (Pictures...) lie in the external storage directory. */
    static void putPublicFoldersInExternalStorage() {
        // The parent of the public Pictures folder becomes the external storage directory, so
        // files under Pictures lie inside external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }

    /** Puts an app on the device that takes ACTION; TYPE is a MIME type (a/b) or a URI scheme. */
    static void install(Activity activity, String pkg, String action, String type) throws Exception {
        // The component is named PKG.Main; addActivityIfNotPresent lets several install lines for
        // one package add filters to the same activity, as when http and https are both installed.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity starts carry the DEFAULT category, so a filter without it would not
        // match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A slash marks a MIME type such as image/png; anything else, such as https, is a scheme.
        if (type != null && type.contains("/")) {
            filter.addDataType(type);
        } else if (type != null) {
            filter.addDataScheme(type);
        }
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Prints what reached the game side and what the device was asked to show or do. */
    private void report() {
        // Idles first so work posted by the last step has run before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        while (callsSeen < NativeCalls.calls.size()) {
            System.out.println("  native " + NativeCalls.calls.get(callsSeen++));
        }
        // Shown dialogs are read from dialogsSeen on; for alert dialogs the title, message and
        // each visible button's text are printed.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        while (dialogsSeen < dialogs.size()) {
            Dialog dialog = dialogs.get(dialogsSeen++);
            StringBuilder text = new StringBuilder("  dialog");
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                text.append(" title=\"").append(shadowOf(alert).getTitle())
                        .append("\" message=\"").append(shadowOf(alert).getMessage()).append('"');
                String[] names = {"positive", "neutral", "negative"};
                int[] ids = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
                for (int i = 0; i < ids.length; i++) {
                    Button button = alert.getButton(ids[i]);
                    // Buttons the dialog never set are not visible, so only the buttons it offers
                    // appear.
                    if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                        text.append(' ').append(names[i]).append("=\"").append(button.getText()).append('"');
                    }
                }
            }
            System.out.println(text);
        }
        // Only the latest toast's text is printed, even if several were shown since the last
        // report.
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        Intent intent;
        // Started activities are taken off the queue, so each is printed once.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  started " + describe(intent));
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the clip's first item is printed.
        String clipText = clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
        if (!Objects.equals(clipText, clipSeen)) {
            clipSeen = clipText;
            System.out.println("  clipboard \"" + clipText + "\"");
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Cancelling after printing keeps the same vibration from being printed again at the next
        // report.
        if (shadowOf(vibrator).isVibrating()) {
            System.out.println("  vibrate " + shadowOf(vibrator).getMilliseconds() + " ms");
            vibrator.cancel();
        }
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        // An alarm from the last report whose PendingIntent is no longer scheduled is printed as
        // cancelled.
        for (ScheduledAlarm alarm : alarmsSeen) {
            if (alarms.stream().noneMatch(a -> a.operation.equals(alarm.operation))) {
                System.out.println("  alarm cancelled " + describe(shadowOf(alarm.operation).getSavedIntent()));
            }
        }
        for (ScheduledAlarm alarm : alarms) {
            if (!alarmsSeen.contains(alarm)) {
                // A new alarm shows the time left on its own clock in seconds: one due 1500 ms
                // ahead prints 1.5 s.
                System.out.println("  alarm set in " + (alarm.triggerAtTime - now(alarm.type)) / 1000.0 + " s "
                        + describe(shadowOf(alarm.operation).getSavedIntent()));
            }
        }
        alarmsSeen = alarms;
        Map<Integer, Notification> posted = new HashMap<>();
        for (android.service.notification.StatusBarNotification shown
                : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            posted.put(shown.getId(), shown.getNotification());
            // Notifications are compared by object per id, so reposting under the same id prints
            // again; removed ones are dropped without a line.
            if (notificationsSeen.get(shown.getId()) != shown.getNotification()) {
                System.out.println("  notification posted id=" + shown.getId() + " channel=" + shown.getNotification().getChannelId()
                        + " text=\"" + shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) + '"');
            }
        }
        notificationsSeen = posted;
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A request is printed when it is a different object from the last one printed.
        if (request != null && request != permissionSeen) {
            permissionSeen = request;
            System.out.println("  permission request " + Arrays.toString(request.requestedPermissions)
                    + " code=" + request.requestCode);
        }
    }

    /** The clock an alarm of this type is set on. */
    private static long now(int type) {
        // RTC alarms are set on wall-clock time and the others on elapsed time since boot, so each
        // trigger time is compared with its own clock.
        return type == AlarmManager.RTC || type == AlarmManager.RTC_WAKEUP
                ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime();
    }

    /**
     * Prints the action, then data, type and package when set, then each extra, with array extras
     * spelled out by Arrays.toString instead of a reference.
     */
    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=").append(intent.getAction());
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getPackage() != null) {
            text.append(" package=").append(intent.getPackage());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(' ').append(key).append('=')
                        .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return text.toString();
    }

    /**
     * Strings are quoted and other values get their simple class name, so 42 prints as 42
     * (Integer) and an int array {1, 2} as [[1, 2]] (int[]); wrapping the array lets deepToString
     * print primitive arrays.
     */
    private static String show(Object value) {
        if (value == null) {
            return "null";
        }
        String text = value.getClass().isArray() ? Arrays.deepToString(new Object[] {value}) : String.valueOf(value);
        return value instanceof String ? "\"" + text + "\"" : text + " (" + value.getClass().getSimpleName() + ")";
    }
}

/*
 * Exercises NotificationBridge's static entry points on a Robolectric AppActivity and reads the
 * results back from Android's shadows: scheduled alarms, posted notifications, channels,
 * permission requests and logcat. The scheduling tests move the shadow clock with waitSeconds,
 * which also fires each alarm that has come due, so a notification appears only after its delay
 * has passed. Each test builds a fresh activity in launch and reaches the system services through
 * it.
 */
package org.cocos2dx.cpp;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.example.app.R;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

/** Local notifications through their alarms, channels, permission, topics, push. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.cpp") // the bridge reads the clock idleFor moves
public class NotificationBridgeTest {
    private Activity activity;
    private NotificationManager manager;

    @Before
    public void launch() {
        // setup() takes the activity through its start-up lifecycle, and the channel test shows
        // that ExitsChannel already exists afterwards, before any bridge call.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        manager = activity.getSystemService(NotificationManager.class);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    /** Lets the given seconds pass, firing the alarms that fall due as AlarmManager does. */
    private void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Alarms are fired by hand. One counts as due when its trigger time is at or before the
        // clock that idleFor just moved, so a 30 s alarm fires only once waits of 29 and 1 seconds
        // have both passed.
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.triggerAtTime <= ShadowSystem.currentTimeMillis()) {
                alarms().fireAlarm(alarm);
            }
        }
        // Idling again runs whatever the firing queued on the main looper, so notifications are
        // posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collected as a set, so the assertions ignore posting order.
     */
    private Set<Integer> postedIds() {
        return List.of(manager.getActiveNotifications()).stream().map(n -> n.getId()).collect(Collectors.toSet());
    }

    @Test
    public void firedNotificationIsPostedWhenDueAndRefiringReplacesItsAlarm() {
        NotificationBridge.fireLocalNotification("first", 60, 5, "gifts");
        NotificationBridge.fireLocalNotification("second", 30, 5, "news");
        NotificationBridge.fireLocalNotification("default", 90, 6);
        // Two calls share id 5, and the 30 s one replaces the 60 s alarm, which leaves two alarms.
        // At 30 s, id 5 shows the second text on its news channel. At 90 s, id 6, which was given
        // no channel, lands on ExitsChannel, and no alarm is left.
        assertEquals(2, alarms().getScheduledAlarms().size());
        waitSeconds(29);
        assertTrue(postedIds().isEmpty());
        waitSeconds(1);
        Notification posted = shadowOf(manager).getNotification(5);
        assertEquals("second", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("news", posted.getChannelId());
        assertEquals(R.drawable.notification_icon, posted.getSmallIcon().getResId());
        waitSeconds(60);
        assertEquals("ExitsChannel", shadowOf(manager).getNotification(6).getChannelId());
        assertEquals(Set.of(5, 6), postedIds());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void cancellingStopsPendingAlarmsOverAnInclusiveRange() {
        for (int id = 1; id <= 5; id++) {
            NotificationBridge.fireLocalNotification("m" + id, 10, id);
        }
        NotificationBridge.cancelLocalNotification(1);
        // Reversed bounds (4, 2) cancel nothing, so four alarms remain after id 1's is cancelled.
        // The bounds are inclusive, because (3, 4) removes both 3 and 4 and leaves only 2 and 5 to
        // post.
        NotificationBridge.cancelAllLocalNotification(4, 2);
        assertEquals(4, alarms().getScheduledAlarms().size());
        NotificationBridge.cancelAllLocalNotification(3, 4);
        waitSeconds(10);
        assertEquals(Set.of(2, 5), postedIds());
    }

    @Test
    public void channelsAreMadeOnePerIdWithNameAndDescription() {
        assertEquals("Channel", manager.getNotificationChannel("ExitsChannel").getName());
        NotificationBridge.createNotificationChannels(new String[] {"a", "b"}, new String[] {"Alpha", "Beta"},
                new String[] {"first", "second"});
        NotificationChannel b = manager.getNotificationChannel("b");
        assertEquals("Beta", b.getName());
        assertEquals("second", b.getDescription());
        assertEquals("first", manager.getNotificationChannel("a").getDescription());
        // There are three channels: the activity's ExitsChannel plus a and b, whose names and
        // descriptions are paired with their ids by array index.
        assertEquals(3, manager.getNotificationChannels().size());
    }

    @Test
    public void permissionIsAskedForOnlyWhileMissing() {
        assertFalse(NotificationBridge.isRegistNotification());
        NotificationBridge.requestNotificationAuthorization();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {POST_NOTIFICATIONS}, request.requestedPermissions);
        assertEquals(101, request.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        assertTrue(NotificationBridge.isRegistNotification());
        NotificationBridge.requestNotificationAuthorization();
        // Once the permission is granted, asking again makes no new request, so the last recorded
        // request is still the first one.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void registerNotificationSettingSubscribesEveryTopic() {
        NotificationBridge.registerNotificationSetting(new String[] {"news", "sale"});
        // Subscription results arrive through the main looper, so it is idled before logcat is
        // read, and each topic must show up in its own "subscribed to" line.
        shadowOf(Looper.getMainLooper()).idle();
        String logged = ShadowLog.getLogsForTag("FirebaseMessaging").toString();
        assertTrue(logged, logged.contains("subscribed to news,") && logged.contains("subscribed to sale,"));
    }

    @Test
    public void fireBaseMessageHandlesMessagesWithAndWithoutPayloads() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName());
        // First checks that the package resolves the messaging action to FireBaseMessage.
        assertEquals(FireBaseMessage.class.getName(),
                activity.getPackageManager().resolveService(push, 0).serviceInfo.name);
        push.putExtra("from", "/topics/news").putExtra("gift", "10").putExtra("notification.body", "Hello");
        Robolectric.buildService(FireBaseMessage.class, push).create().startCommand(0, 1);
        Robolectric.buildService(FireBaseMessage.class, new Intent(push.getAction()).putExtra("from", "x"))
                .create().startCommand(0, 2);
        List<String> logged = ShadowLog.getLogsForTag("FirebaseMsgService").stream().map(item -> item.msg)
                .collect(Collectors.toList());
        // The first push logs its sender, a data payload holding only gift (neither from nor
        // notification.body is in it) and then the notification body. The second push carries only
        // from and logs just its sender line.
        assertEquals(List.of("From: /topics/news", "Message data payload: {gift=10}",
                "Message Notification Body: Hello", "From: x"), logged);
    }
}

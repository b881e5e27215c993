/*
 * Schedules and cancels local notifications as AlarmManager broadcasts to
 * LocalNotificationReceiver, creates notification channels, checks and requests the notification
 * permission, and subscribes to Firebase messaging topics. Every method is static and reads the
 * activity stored by the constructor, so one instance must be constructed before any other call.
 * Scheduling and cancelling share getPendingIntent, which keys each alarm by its request code.
 * Because of that shared key, a cancel with the same code finds the alarm that
 * fireLocalNotification set.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NotificationBridge
{
    private static final String LOG_TAG = "Test_Notification";
    /**
     * Static and overwritten by each construction, so all static calls use the most recently
     * constructed activity.
     */
    private static Cocos2dxActivity mActivity = null;

    /**
     * Default channel, created by the constructor and used by the three-argument
     * fireLocalNotification.
     */
    private static String m_channelID = "ExitsChannel";

    /**
     * The activity is stored first because createNotificationChannel reads mActivity.
     */
    public NotificationBridge(Cocos2dxActivity activity)
    {
        mActivity = activity;

        createNotificationChannel();
    }

    // 指定範囲のIDの通知を一括で削除する
    public static void cancelAllLocalNotification(int beginID, int endID)
    {
        Log.v(LOG_TAG, "通知を削除 cancelAllLocalNotification");
        // The range is inclusive: 1 to 3 cancels IDs 1, 2 and 3. If beginID is greater than endID,
        // nothing is cancelled.
        for (int cancelID = beginID; cancelID <= endID; cancelID++)
        {
            cancelLocalNotification(cancelID);
        }
    }

    // 通知を削除する
    public static void cancelLocalNotification(final int id)
    {
        Log.v(LOG_TAG, "通知をキャンセル cancelLocalNotification" + id);
        // Message and channel are null here. PendingIntent matching ignores extras, so this still
        // matches the alarm scheduled with the same request code.
        PendingIntent alarmIntent = getPendingIntent(null, id, null);
        AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
        // Only the pending alarm is removed. A notification that has already been posted is not
        // touched here.
        alarmManager.cancel(alarmIntent);
    }

    // 通知チャンネルを作成する(Android 8.0 未満では何もしない)
    public static void createNotificationChannel()
    {
        // NotificationChannel exists only from API 26. On older devices notifications need no
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // オレオ以上は通知をユーザーが制御できるように通知作成前にあらかじめ設定することになった
            NotificationManager nManager = mActivity.getSystemService(NotificationManager.class);

            String strName = "Channel";
            String strID = m_channelID;

            Log.v(LOG_TAG, "createNotificationChannels ID:" + strID + " name:" + strName);

            NotificationChannel channel = new NotificationChannel(strID, strName, NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("");
            channel.enableVibration(true);
            channel.canShowBadge();
            channel.setShowBadge(true);

            // If a channel with this ID already exists, Android keeps it and its user-chosen
            // importance rather than creating a second one.
            nManager.createNotificationChannel(channel);

        }
    }

    // 指定通知を登録する
    public static void createNotificationChannels(
            String[]    arrayID,
            String[]    arrayName,
            String[]    arrayDescription
    )
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // オレオ以上は通知をユーザーが制御できるように通知作成前にあらかじめ設定することになった
            NotificationManager nManager = mActivity.getSystemService(NotificationManager.class);

            // The three arrays are read in parallel by index. arrayName and arrayDescription must
            // be at least as long as arrayID, or the loop throws ArrayIndexOutOfBoundsException.
            for (int iIndex = 0; iIndex < arrayID.length; iIndex++)
            {
                String strID = arrayID[iIndex];
                String strName = arrayName[iIndex];
                String strDescription = arrayDescription[iIndex];

                Log.v(LOG_TAG, "createNotificationChannels ID:" + strID + " name:" + strName);
                NotificationChannel channel = new NotificationChannel(strID, strName, NotificationManager.IMPORTANCE_DEFAULT);

                channel.setDescription(strDescription);
                channel.enableVibration(true);
                channel.canShowBadge();
                channel.setShowBadge(true);

                nManager.createNotificationChannel(channel);
            }
        }
    }

    // 通知セットする
    public static void fireLocalNotification(String message, int delay, int requestCode, String channelID)
    {
        Log.v(LOG_TAG,"fireLocalNotification" + delay + "秒後に通知発行 fireLocalNotificationrequestCode : " + requestCode);

        // Reusing a request code replaces the earlier alarm with that code. FLAG_UPDATE_CURRENT
        // swaps in the new message and channel.
        PendingIntent alarmIntent = getPendingIntent(message, requestCode, channelID);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // delay is in seconds. For example, 60 at 12:00:00 gives 12:01:00. A zero or negative
        // delay gives a time that is not in the future, so the alarm fires right away.
        calendar.add(Calendar.SECOND, delay);

        AlarmManager alarmMgr = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at wall-clock time. set() is inexact from API 19, so
        // delivery may be somewhat late.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
    }

    // 指定のリクエストコードでPendingIntentを作成する
    private static PendingIntent getPendingIntent(String message, int requestCode, String channelID)
    {
        // An explicit component, so only LocalNotificationReceiver gets the broadcast.
        Intent notificationIntent = new Intent(mActivity.getApplicationContext(), LocalNotificationReceiver.class);

        // The request code serves twice: as the identity of the PendingIntent and as the
        // notification ID the receiver is given.
        notificationIntent.putExtra("notification_id", requestCode);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("channelID", channelID);

        int pendingFlags = 0;
        // From API 31 a mutability flag is mandatory. Immutable is used because nothing fills in
        // the intent later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            // SDK 31以上では可変性の指定が必要なのでFLAG_IMMUTABLEを付加
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else
        {
            // SDK 30以下ではPendingIntent.FLAG_UPDATE_CURRENTだけを使用
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getBroadcast(mActivity,
                requestCode,
                notificationIntent,
                pendingFlags);
    }

    // 通知登録してるか?
    public static boolean isRegistNotification()
    {
        // Below API 33 posting notifications needs no runtime permission, so it counts as granted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            return true;
        }
        else
        {
            String permission = Manifest.permission.POST_NOTIFICATIONS;
            int check = mActivity.checkSelfPermission(permission);
            if (check != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
            return true;

        }
    }

    // トピックに登録する
    public static void registerNotificationSetting(String[] topicStrings)
    {
        // Only forwards to subscribeToTopic, which does the work on the UI thread.
        subscribeToTopic(topicStrings);

    }

    // 通知許可をリクエストする
    public static void requestNotificationAuthorization()
    {
        // Below API 33 there is no runtime permission to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            return;
        }

        if (isRegistNotification())
        {
            return;
        }

        // The result arrives in the activity's permission-result callback under request code 101.
        mActivity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
    }

    public static void subscribeToTopic(final String[] f_topics)
    {
        // The loop is posted to the UI thread. The topic array is captured as it is at the call.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // 渡されたトピック名を一つずつ登録していく
                for (int iIndex = 0; iIndex < f_topics.length; iIndex++)
                {
                    subscribeToTopic(f_topics[iIndex]);
                }
            }
        });
    }

    public static void subscribeToTopic(final String topicName)
    {
        FirebaseMessaging.r().F(topicName);
    }

    // 通知セットする(メッセージ、秒数、インテント番号)
    public static void fireLocalNotification(String message, int delay, int requestCode)
    {
        // Routes to the default ExitsChannel created in the constructor.
        fireLocalNotification(message,delay,requestCode,m_channelID);
    }
}

package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.example.app.R;

/**
 * Receives the alarm that NotificationBridge.fireLocalNotification sets and posts its notification:
 * the text is the extra "message", the channel "channelID" and the id "notification_id", so a
 * request code fired again replaces the notification it posted before.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        int notificationID = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        String channelID = intent.getStringExtra("channelID");

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builder = new Notification.Builder(context, channelID);
        } else
        {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.notification_icon)
                .setContentText(message);

        NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(notificationID, builder.build());
    }
}

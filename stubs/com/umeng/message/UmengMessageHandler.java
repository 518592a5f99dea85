// Stand-in for the closed Umeng push SDK: shows a push message as a status-bar notification. Its tap goes to
// NotificationProxyBroadcastReceiver, which hands the message to the registered UmengNotificationClickHandler.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

import java.util.LinkedList;
import java.util.Map;

public class UmengMessageHandler {
    private static final String NOTIFICATION_TAG = "umeng_push";
    private static final String CHANNEL_ID = "umeng_push";
    private static final LinkedList<Integer> shownIds = new LinkedList<>();
    private static int nextId = 1;

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Context app = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id;
        synchronized (shownIds) {
            id = nextId++;
            shownIds.add(id);
            // The oldest ones make room once PushAgent.setDisplayNotificationNumber is exceeded.
            int max = PushAgent.getInstance(app).getDisplayNotificationNumber();
            while (max > 0 && shownIds.size() > max) {
                manager.cancel(NOTIFICATION_TAG, shownIds.removeFirst());
            }
        }

        Intent tap = new Intent(app, NotificationProxyBroadcastReceiver.class);
        tap.putExtra(NotificationProxyBroadcastReceiver.EXTRA_TITLE, msg.title);
        tap.putExtra(NotificationProxyBroadcastReceiver.EXTRA_TEXT, msg.text);
        if (msg.extra != null) {
            Bundle extra = new Bundle();
            for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                extra.putString(entry.getKey(), entry.getValue());
            }
            tap.putExtra(NotificationProxyBroadcastReceiver.EXTRA_EXTRA, extra);
        }
        PendingIntent contentIntent = PendingIntent.getBroadcast(app, id, tap, PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = app.getApplicationInfo().icon;
        CharSequence title = TextUtils.isEmpty(msg.title) ? app.getApplicationInfo().loadLabel(app.getPackageManager()) : msg.title;
        Notification notification = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(msg.text)
                .setTicker(msg.text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        manager.notify(NOTIFICATION_TAG, id, notification);
    }
}

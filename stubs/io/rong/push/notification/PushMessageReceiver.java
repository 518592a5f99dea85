// Stand-in for the closed RongCloud push library (io.rong.push.notification.PushMessageReceiver): hands the push
// broadcasts of PushConst to the app's subclass. No push server is reached, so only a test or the app itself sends
// them; the SDK's own handling when a method answers false (show the notification, open the conversation) is not
// rebuilt.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.common.PushConst;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = intent.getParcelableExtra(PushConst.MESSAGE);
        if (PushConst.ACTION_NOTIFICATION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (PushConst.ACTION_NOTIFICATION_MESSAGE_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, message);
        }
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}

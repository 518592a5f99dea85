/*
 * Handles push notification callbacks. Arrival always returns false. A click on a message whose
 * push flag is the string "true" clears the stored has_notify preference and opens MainActivity
 * with the message attached.
 */
package com.sylalio.kdw.component.rongim.receiver;

import android.content.Context;
import android.content.Intent;

import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.util.PreferenceHelper;

import io.rong.push.notification.PushNotificationMessage;

public class NotificationReceiver extends io.rong.push.notification.PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
        boolean ret = false;
        if ("true".equals(message.getPushFlag())) {
            PreferenceHelper.putBoolean(context, "has_notify", false);
            Intent intent = new Intent(context, MainActivity.class);
            intent.setPackage(null);
            // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP with
            // SINGLE_TOP brings an existing MainActivity to the front instead of stacking a new
            // copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ImMessage", message);
            context.startActivity(intent);
            ret = true;
        }
        // True only when MainActivity was started.
        return ret;

    }
}

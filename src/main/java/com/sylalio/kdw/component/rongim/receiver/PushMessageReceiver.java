/*
 * Receives push broadcasts without handling them in place. It wraps each intent together with this
 * receiver in a MessageHandleService.MessageIntent, queues it, and then starts
 * MessageHandleService. The click callback opens MainActivity with the message, like
 * NotificationReceiver, and also adds the isMulti value as an extra.
 */
package com.sylalio.kdw.component.rongim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.component.rongim.MessageHandleService;
import com.sylalio.kdw.util.PreferenceHelper;

import io.rong.push.common.RLog;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 推送功能响应类
 */

public class PushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "PushMessageReceiver";


    /**
     * Final, so a subclass cannot replace the enqueue-then-start sequence; the entry is queued
     * before the service start is requested.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        MessageHandleService.MessageIntent msgIntent = new MessageHandleService.MessageIntent(intent, this);
        MessageHandleService.enqueue(msgIntent);
        Intent i = new Intent(context, MessageHandleService.class);
        RLog.d(TAG, "onReceive.action:" + intent.getAction());
        // startService can throw, for example when the app may not start a service from the
        // background. The exception is only printed, so onReceive does not fail because of it.
        try {
            context.startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always returns false for an arriving notification.
     */
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        return false;
    }


    /**
     * 点击推送消息时打开主界面，并携带推送消息
     */
    public boolean onNotificationMessageClicked(
            Context context, PushNotificationMessage message, boolean isMulti) {
        boolean ret = false;
        if ("true".equals(message.getPushFlag())) {
            PreferenceHelper.putBoolean(context, "has_notify", false);
            Intent intent = new Intent(context, MainActivity.class);
            intent.setPackage(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ImMessage", message);
            // isMulti travels beside the message under its own extra key.
            intent.putExtra("isMulti", isMulti);
            context.startActivity(intent);
            ret = true;
        }
        return ret;
    }

}

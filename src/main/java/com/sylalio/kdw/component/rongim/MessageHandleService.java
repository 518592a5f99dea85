package com.sylalio.kdw.component.rongim;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sylalio.kdw.component.rongim.receiver.PushMessageReceiver;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.rong.push.common.PushConst;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Handles the IM push broadcasts that PushMessageReceiver queues: each one goes to the receiver's
 * arrived or clicked method (the message is the extra PushConst.MESSAGE, a click on a notification
 * that stands for several messages sets PushConst.IS_MULTI), then the service stops.
 */
public class MessageHandleService extends Service {
    private static final Queue<MessageIntent> queue = new ConcurrentLinkedQueue<>();

    public static void enqueue(MessageIntent messageIntent) {
        queue.offer(messageIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MessageIntent messageIntent;
        while ((messageIntent = queue.poll()) != null) {
            handle(messageIntent);
        }
        // Stops only if no later start is pending; a later start drains what it queued.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handle(MessageIntent messageIntent) {
        Intent intent = messageIntent.intent;
        PushNotificationMessage message = intent.getParcelableExtra(PushConst.MESSAGE);
        if (message == null) {
            return;
        }
        String action = intent.getAction();
        if (PushConst.ACTION_NOTIFICATION_MESSAGE_ARRIVED.equals(action)) {
            messageIntent.receiver.onNotificationMessageArrived(this, message);
        } else if (PushConst.ACTION_NOTIFICATION_MESSAGE_CLICKED.equals(action)) {
            messageIntent.receiver.onNotificationMessageClicked(this, message,
                    intent.getBooleanExtra(PushConst.IS_MULTI, false));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A received broadcast together with the receiver that takes it.
     */
    public static class MessageIntent {
        private final Intent intent;
        private final PushMessageReceiver receiver;

        public MessageIntent(Intent intent, PushMessageReceiver receiver) {
            this.intent = intent;
            this.receiver = receiver;
        }
    }
}

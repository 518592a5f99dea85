// Stand-in for the closed Umeng push SDK: handles the tap on a push notification. Every push here opens as the
// "custom" action, so a tap (NotificationProxyBroadcastReceiver) calls dealWithCustomAction.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}

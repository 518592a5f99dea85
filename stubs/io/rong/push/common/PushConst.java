// Stand-in for the closed RongCloud push library (io.rong.push.common.PushConst): the broadcast that tells the
// app's push receivers of a push notification. The intent carries the PushNotificationMessage under MESSAGE and,
// for a click, whether it stands for several messages under IS_MULTI.
package io.rong.push.common;

public class PushConst {
    public static final String ACTION_NOTIFICATION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_NOTIFICATION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String MESSAGE = "message";
    public static final String IS_MULTI = "isMulti";
}

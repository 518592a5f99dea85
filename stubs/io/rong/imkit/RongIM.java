// Stand-in for the closed RongCloud IMKit (io.rong.imkit.RongIM). No chat server is reached: connect reports
// CONNECTED to the connection status listener and succeeds at once, the unread count is always 0, and the chat
// screens (fragment.ConversationListFragment / ConversationFragment) only show which list or conversation they hold.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static RongIM instance;
    private static RongIMClient.ConnectionStatusListener connectionStatusListener;

    /** getInstance() answers null until this is called. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RongIM();
        }
    }

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * Reports CONNECTED and then calls the callback's onSuccess, both before returning. The stand-in cannot read
     * a user id out of the token, so onSuccess gets the token itself.
     */
    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        reportStatus(ConnectionStatus.CONNECTED);
        callback.onSuccess(token);
        return instance;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    private static void reportStatus(ConnectionStatus status) {
        RongIMClient.ConnectionStatusListener listener = connectionStatusListener;
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    public void logout() {
        reportStatus(ConnectionStatus.DISCONNECTED);
    }

    /** No message ever arrives here, so a listener hears the count 0 once, at once; null removes it. */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        if (listener != null) {
            listener.onMessageIncreased(0);
        }
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongContext.getInstance().putUserInfo(userInfo);
    }

    /** Opens rong://<package>/conversationlist, the app's conversation list screen. */
    public void startConversationList(Context context) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist").build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationLongClick(Context context, View view, UIConversation conversation);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }
}

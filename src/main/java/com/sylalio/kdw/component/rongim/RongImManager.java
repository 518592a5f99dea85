package com.sylalio.kdw.component.rongim;

import android.text.TextUtils;

import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.event.ConversationEvent;
import com.sylalio.kdw.bean.event.MainActivityEvent;
import com.sylalio.kdw.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;

/**
 * 即时通讯管理：连接、未读数、连接状态与输入状态。
 * SDK callbacks are turned into EventBus events: MainActivityEvent 3 (connection status, object =
 * ConnectionStatus), MainActivityEvent 4 (unread count changed) and ConversationEvent 1 (typing
 * status, object = [ConversationType, targetId, Collection of TypingStatus]).
 */
public class RongImManager {
    private static RongImManager instance;

    private int unreadCount;
    /**
     * Number of main screens between resume() and pause(). A recreated main screen resumes before
     * the old one is destroyed, so the unread listener is removed only when the last one pauses.
     */
    private int resumedCount;

    private final RongIMClient.ConnectionStatusListener connectionStatusListener = new RongIMClient.ConnectionStatusListener() {
        @Override
        public void onChanged(ConnectionStatus connectionStatus) {
            EventBus.getDefault().post(new MainActivityEvent(3, connectionStatus));
        }
    };

    private final RongIMClient.TypingStatusListener typingStatusListener = new RongIMClient.TypingStatusListener() {
        @Override
        public void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet) {
            ArrayList<Object> list = new ArrayList<>();
            list.add(type);
            list.add(targetId);
            list.add(typingStatusSet);
            EventBus.getDefault().post(new ConversationEvent(1, list));
        }
    };

    private final RongIM.OnReceiveUnreadCountChangedListener unreadCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            unreadCount = count;
            EventBus.getDefault().post(new MainActivityEvent(4));
        }
    };

    public static synchronized RongImManager getInstance() {
        if (instance == null) {
            instance = new RongImManager();
        }
        return instance;
    }

    /**
     * 用登录用户的融云 token 连接；未登录时不做任何事
     */
    public void connect() {
        String token = ApplicationController.getLoginUser().getRongyunToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RongIM.setConnectionStatusListener(connectionStatusListener);
        RongIMClient.setTypingStatusListener(typingStatusListener);
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                Logger.d("IM connected, userId=" + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.e("IM connect error: " + errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                Logger.e("IM token incorrect");
            }
        });
    }

    /**
     * Called when the main screen starts: follows the unread count of all conversation types.
     */
    public void resume() {
        if (resumedCount++ == 0 && RongIM.getInstance() != null) {
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadCountListener,
                    Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
                    Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.SYSTEM);
        }
    }

    /**
     * Called when the main screen is destroyed.
     */
    public void pause() {
        if (--resumedCount == 0 && RongIM.getInstance() != null) {
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(null);
        }
    }

    /**
     * 断开连接（退出登录时）
     */
    public void logout() {
        unreadCount = 0;
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().logout();
        }
    }

    /**
     * Total unread IM messages, as last reported by the SDK.
     */
    public int getUnreadCount() {
        return unreadCount;
    }
}

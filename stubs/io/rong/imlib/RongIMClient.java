// Stand-in for the closed RongCloud IMLib (io.rong.imlib.RongIMClient): the callback and listener types of the
// connection. No chat server is reached (see io.rong.imkit.RongIM).
package io.rong.imlib;

import java.util.Collection;

import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;

public class RongIMClient {

    /** Nobody else is online here, so the listener is never called. */
    public static void setTypingStatusListener(TypingStatusListener listener) {
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE,
            CONNECTED,
            CONNECTING,
            DISCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT,
            TOKEN_INCORRECT,
            SERVER_INVALID
        }
    }

    public interface TypingStatusListener {
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }

    public enum ErrorCode {
        UNKNOWN
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }
}

// Stand-in for the closed RongCloud IMKit (io.rong.imkit.RongContext): holds the user names RongIM is given, for the
// chat screens.
package io.rong.imkit;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.UserInfo;

public class RongContext {
    private static final RongContext instance = new RongContext();

    private final Map<String, UserInfo> userInfoCache = new HashMap<>();

    public static RongContext getInstance() {
        return instance;
    }

    /** The app sets no conversation-list listener, so there is none. */
    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return null;
    }

    public synchronized UserInfo getUserInfoFromCache(String userId) {
        return userInfoCache.get(userId);
    }

    synchronized void putUserInfo(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }
}

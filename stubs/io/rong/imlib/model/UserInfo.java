// Stand-in for the closed RongCloud IMLib (io.rong.imlib.model.UserInfo): the name of a chat user. The stand-in
// screens show no portraits, so the portrait is not kept.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String userId;
    private final String name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}

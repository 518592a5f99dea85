// Stand-in for the closed RongCloud push library (io.rong.push.notification.PushNotificationMessage): the
// conversation a push notification belongs to.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.push.RongPushClient;

public class PushNotificationMessage implements Parcelable {
    private final RongPushClient.ConversationType conversationType;
    private final String targetId;
    private final String targetUserName;
    private final String pushFlag;

    public PushNotificationMessage(RongPushClient.ConversationType conversationType, String targetId,
                                   String targetUserName, String pushFlag) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.targetUserName = targetUserName;
        this.pushFlag = pushFlag;
    }

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    /** "true" when the push was sent by the app's own server and not for a chat message. */
    public String getPushFlag() {
        return pushFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType.name());
        dest.writeString(targetId);
        dest.writeString(targetUserName);
        dest.writeString(pushFlag);
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel source) {
            return new PushNotificationMessage(RongPushClient.ConversationType.valueOf(source.readString()),
                    source.readString(), source.readString(), source.readString());
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}

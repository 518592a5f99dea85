// Stand-in for the closed Umeng push SDK (com.umeng.message.PushAgent). There is no push server: register hands out
// a device token generated once per installation, enable/disable answer success, and a message reaches the app
// only through getMessageHandler().dealWithNotificationMessage(...).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private int displayNotificationNumber;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        // The latest application context wins (a host that restarts the app in one process gives a new one).
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void onAppStart() {
        Log.d(TAG, "onAppStart");
    }

    /**
     * Answers at once with this installation's device token, made on first use and kept in preferences.
     */
    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    public void enable(IUmengCallback callback) {
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        callback.onSuccess();
    }

    /** At most this many push notifications stay in the status bar; 0 means no limit. */
    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    int getDisplayNotificationNumber() {
        return displayNotificationNumber;
    }

    /** (sic, the SDK's spelling) Notifications are always shown here, in the foreground too. */
    public void setNotificaitonOnForeground(boolean show) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }
}

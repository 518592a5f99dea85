package com.sylalio.kdw.application;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.message.PushAgent;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.bean.LoginUser;
import com.sylalio.kdw.component.push.NotificationClickHandler;
import com.sylalio.kdw.component.push.PushMessageHandler;
import com.sylalio.kdw.component.push.RegisterCallback;
import com.sylalio.kdw.component.rongim.RongImManager;
import com.sylalio.kdw.util.Logger;
import com.sylalio.kdw.util.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.rong.imkit.RongIM;

/**
 * The application: holds the session of the logged-in user, the push device token and a few
 * device facts, and sets up push and IM at start.
 */
public class ApplicationController extends Application {
    private static final String DATABASE_NAME = "kdw.db";

    private static ApplicationController instance;

    /**
     * One user object for the whole process. Logging out blanks its tokens instead of replacing
     * it, so references held elsewhere stay valid. Empty strings stand for "not logged in".
     */
    private static LoginUser loginUser = new LoginUser("", "", "", "", "");

    /**
     * The push device token (named cityName by its callers). Login and register send it as
     * "deviceToken" and refuse to start while it is empty.
     */
    private static String cityName = "";

    private boolean restoreIm;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());

        // 恢复登录状态
        loginUser.setOauthToken(PreferenceHelper.getString(this, PreferenceHelper.OAUTH_TOKEN, ""));
        loginUser.setRefreshToken(PreferenceHelper.getString(this, PreferenceHelper.REFRESH_TOKEN, ""));
        loginUser.setUserMoblie(PreferenceHelper.getString(this, PreferenceHelper.USER_PHONE, ""));
        loginUser.setRongyunToken(PreferenceHelper.getString(this, PreferenceHelper.IM_TOKEN, ""));
        loginUser.setUserHeadUrl(PreferenceHelper.getString(this, PreferenceHelper.HEAD_URL, ""));
        // BaseActivity stores restore_im when it saves state while logged in. It is read once
        // here, so after the process was killed the first restored screen reconnects IM.
        restoreIm = PreferenceHelper.getBoolean(this, PreferenceHelper.RESTORE_IM, false);

        // 推送：设备号、通知显示与点击
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new PushMessageHandler());
        pushAgent.setNotificationClickHandler(new NotificationClickHandler());
        pushAgent.register(new RegisterCallback());

        // 即时通讯，连接在登录后由 RongImManager 发起
        RongIM.init(this);
    }

    public static ApplicationController getInstance() {
        return instance;
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(loginUser.getOauthToken());
    }

    /**
     * getUserInfo() is the same user. There is no static getUser(): Context already declares an
     * instance getUser(), so callers use getLoginUser().
     */
    public static LoginUser getLoginUser() {
        return loginUser;
    }

    public static LoginUser getUserInfo() {
        return loginUser;
    }

    public static String getCityName() {
        return cityName;
    }

    public static void setCityName(String cityName) {
        ApplicationController.cityName = cityName;
    }

    public String getOauthToken() {
        return loginUser.getOauthToken();
    }

    public String getUserMoblie() {
        return loginUser.getUserMoblie();
    }

    public String getUserHeadUrl() {
        return loginUser.getUserHeadUrl();
    }

    /**
     * Screen sizes in pixels of the current orientation.
     */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the system status bar in pixels, 0 when the system does not name one.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public boolean isMiuiDevice() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean isMeizuDevice() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean isRestoreIm() {
        return restoreIm;
    }

    public void setRestoreIm(boolean restoreIm) {
        this.restoreIm = restoreIm;
        PreferenceHelper.putBoolean(this, PreferenceHelper.RESTORE_IM, restoreIm);
    }

    /**
     * 复制数据库：把 assets 中的 kdw.db 复制到应用的数据库目录，覆盖旧文件
     */
    public void copyDatabaseFromAssets() {
        File target = getDatabasePath(DATABASE_NAME);
        target.getParentFile().mkdirs();
        try (InputStream in = getAssets().open(DATABASE_NAME);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Logger.e(e.toString());
            target.delete();
        }
    }

    /**
     * 退出登录：清除登录信息，断开即时通讯，回到主界面。
     * The phone number is kept, so the login screen opens on the password step for it. The task
     * is cleared and MainActivity created anew whatever its launch mode, so its onCreate reads
     * both flags: forget opens the forgotten-password screen, login the login screen.
     */
    public void logout(boolean forget, boolean login) {
        PreferenceHelper.remove(this, PreferenceHelper.OAUTH_TOKEN);
        PreferenceHelper.remove(this, PreferenceHelper.REFRESH_TOKEN);
        PreferenceHelper.remove(this, PreferenceHelper.IM_TOKEN);
        loginUser.setOauthToken("");
        loginUser.setRefreshToken("");
        loginUser.setRongyunToken("");
        loginUser.setUserHeadUrl("");
        RongImManager.getInstance().logout();

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("forget", forget);
        intent.putExtra("login", login);
        startActivity(intent);
    }
}

/*
 * Main tabbed screen that keeps six tab fragments in one container and is also the landing point
 * for startup intents, push notifications and chat message pushes. onCreate starts update
 * checking, push and the chat connection, finds restored tab fragments by tag, reads the intent
 * extras and selects the first tab; onCheckedChanged then hides every existing tab fragment and
 * shows or lazily adds the chosen one, logging analytics events keyed by the previous tab code.
 * The "My" tab needs a login, which goes through LoginOrRegisterActivity and returns in
 * onActivityResult. EventBus events drive the unread badge, forced logout and relogin, and
 * onDestroy undoes the registration and releases image and chat resources.
 */
package com.sylalio.kdw.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.autoupdate.IFlytekDownloadListener;
import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;
import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ActivityStack;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.event.MainActivityEvent;
import com.sylalio.kdw.component.UpdateDialog;
import com.sylalio.kdw.component.push.DefaultUmengCallback;
import com.sylalio.kdw.component.rongim.RongImManager;
import com.sylalio.kdw.fragment.TabCircleFragment;
import com.sylalio.kdw.fragment.TabIndexFragment;
import com.sylalio.kdw.fragment.TabMeetFragment;
import com.sylalio.kdw.fragment.TabMessageFragment;
import com.sylalio.kdw.fragment.TabMy;
import com.sylalio.kdw.fragment.TabOrderRob;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.util.Logger;

import io.rong.imlib.RongIMClient;
import io.rong.push.notification.PushNotificationMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * APP主界面
 *
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Request codes matched in onActivityResult: a login started from the My tab, and a relogin
     * started by an event.
     */
    private static final int REQUEST_CODE_LOGIN = 0x01;
    private static final int REQUEST_CODE_RELOGIN = 0x02;

    private static final int TAB_DEFAULT_CODE = 0X00;
    private static final int REQUEST_CODE_LOGIN_FORWARD = 0X01;
    private static final int REQUEST_CODE_LOGOUT = 0X02;

    private RadioGroup tabGroup;
    private TextView notifyView;
    private TabIndexFragment indexFragment;
    private TabOrderRob robFragment;
    private TabCircleFragment circleFragment;
    private TabMessageFragment messageFragment;
    private TabMeetFragment meetFragment;
    private TabMy myFragment;

    private FragmentManager fragmentManager;

    /**
     * Code of the last selected tab; each tab change logs an event made of this code plus the new
     * tab's suffix, e.g. going from the rob tab to the index tab logs "qd_sy" before the code
     * becomes "sd".
     */
    private String currentTabCode = "sd";

    /**
     * Contact names from an intent, held until the circle tab is shown and then cleared so they
     * are applied once.
     */
    private String contactsName, contactsChildName;

    /**
     * 记录 按下back按钮的时间戳
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabGroup = findView(R.id.main_tab);
        notifyView = findView(R.id.notify);

        initModules(savedInstanceState);

        fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager has already re-added the tab fragments, so they
        // are looked up by the tags used when adding them; left null, selecting a tab would add a
        // second fragment over the restored, still visible one.
        if (savedInstanceState != null) {
            indexFragment = (TabIndexFragment) fragmentManager.findFragmentByTag("Index");
            robFragment = (TabOrderRob) fragmentManager.findFragmentByTag("Rob");
            circleFragment = (TabCircleFragment) fragmentManager.findFragmentByTag("Circle");
            meetFragment = (TabMeetFragment) fragmentManager.findFragmentByTag("Meet");
            messageFragment = (TabMessageFragment) fragmentManager.findFragmentByTag("Message");
            myFragment = (TabMy) fragmentManager.findFragmentByTag("My");
        }

        int tabId = R.id.rb_index;

        if (getIntent() != null) {
            // Falls back to the index tab when the intent carries no "checkTab".
            tabId = getIntent().getIntExtra("checkTab", R.id.rb_index);
            if (tabId == R.id.rb_circle) {
                // Missing or empty extras become "", so the later isEmpty checks and bundle values
                // never get null.
                contactsName = TextUtils.isEmpty(getIntent().getStringExtra("contacts")) ? "" : getIntent().getStringExtra("contacts");
                contactsChildName = TextUtils.isEmpty(getIntent().getStringExtra("contactsChild")) ? "" : getIntent().getStringExtra("contactsChild");
            }
            //忘记密码跳转
            if (getIntent().getBooleanExtra("forget", false))
                startActivity(createIntent(ForgetPasswordActivity.class));
                //登录界面跳转
            else if (getIntent().getBooleanExtra("login", false)) {
                // Reached only when "forget" is false, so the password reset screen wins when both
                // flags are set.
                startActivity(createIntent(LoginOrRegisterActivity.class));
            }
            if (getIntent().getBooleanExtra("notify", false))
                CommonUtils.handlePushNotification(this,
                        getIntent().getStringExtra("businessType"),
                        getIntent().getStringExtra("businessId"),
                        getIntent().getStringExtra("messageId"));

            //处理聊天消息推送
            PushNotificationMessage message = getIntent().getParcelableExtra("ImMessage");
            // A chat push carried in the launching intent opens its conversation right away.
            if (message != null) {
                openConversation(message, getIntent().getBooleanExtra("isMulti", false));
            }
        }
        // The listener is registered before the initial tab selection so that selection goes
        // through onCheckedChanged and the first tab fragment gets attached.
        tabGroup.setOnCheckedChangeListener(this);
        CommonUtils.checkRadioButtonById(tabGroup, tabId);

        // Undone in onDestroy; events arrive in MainEvent on the main thread.
        EventBus.getDefault().register(this);
    }

    private void initModules(Bundle savedInstanceState) {
        checkUpdate();
        setupPush();
        RongImManager.getInstance().resume();
        // The chat manager is resumed on every creation but connected only on a fresh start, not
        // when recreated from saved state.
        if (savedInstanceState == null) {
            RongImManager.getInstance().connect();
        }
        refreshNotifyBadge();
    }

    @Override
    protected void onDestroy() {
        releaseResources2();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void releaseResources2() {
        // Clears the static share dialog reference, empties Glide's memory cache and pauses the
        // chat manager that initModules resumed.
        Config.dialog = null;
        Glide.get(ApplicationController.getInstance()).clearMemory();
        RongImManager.getInstance().pause();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One transaction hides every created tab fragment, then shows or adds only the chosen
        // one, so at most one tab is visible after the commit.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);

        switch (checkedId) {
            case R.id.rb_index:


                MobclickAgent.onEvent(this, currentTabCode + "_sy");
                currentTabCode = "sd";
                MobclickAgent.onEvent(this, "sy_07");

                // Tab fragments are created on first selection and tagged so onCreate can find
                // them after recreation.
                if (indexFragment == null) {
                    indexFragment = new TabIndexFragment();
                    fragmentTransaction.add(R.id.fragment, indexFragment, "Index");
                } else {
                    fragmentTransaction.show(indexFragment);
                }
                break;
            case R.id.rb_rob:

                MobclickAgent.onEvent(this, currentTabCode + "_qd");
                currentTabCode = "qd";
                MobclickAgent.onEvent(this, "qd_08_01");

                if (robFragment == null) {
                    robFragment = new TabOrderRob();
                    fragmentTransaction.add(R.id.fragment, robFragment, "Rob");
                } else {
                    fragmentTransaction.show(robFragment);
                }
                break;
            case R.id.rb_circle:


                MobclickAgent.onEvent(this, currentTabCode + "_jrq");
                currentTabCode = "qz";
                MobclickAgent.onEvent(this, "qz_09");

                if (circleFragment == null) {
                    circleFragment = new TabCircleFragment();
                    // On first creation the pending contacts go in as arguments; if the fragment
                    // already exists they go through setContacts, and only when a name is set.
                    Bundle bundle = new Bundle();
                    bundle.putString("contacts", contactsName);
                    bundle.putString("contactsChild", contactsChildName);
                    circleFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.fragment, circleFragment, "Circle");
                } else {
                    fragmentTransaction.show(circleFragment);
                    if (!TextUtils.isEmpty(contactsName)) {
                        circleFragment.setContacts(contactsName, contactsChildName);
                    }
                }
                // Cleared after use so a later plain tap on the circle tab does not apply the same
                // contacts again.
                contactsName = "";
                contactsChildName = "";
                break;
            case R.id.rb_meet:


                MobclickAgent.onEvent(this, currentTabCode + "_jh");
                currentTabCode = "jh";
                MobclickAgent.onEvent(this, "jh_10");

                if (meetFragment == null) {
                    meetFragment = new TabMeetFragment();
                    fragmentTransaction.add(R.id.fragment, meetFragment, "Meet");
                } else {
                    fragmentTransaction.show(meetFragment);
                }
                break;
            case R.id.rb_message:

                // The message tab logs no event and leaves currentTabCode unchanged.
                if (messageFragment == null) {
                    messageFragment = new TabMessageFragment();
                    fragmentTransaction.add(R.id.fragment, messageFragment, "Message");
                } else {
                    fragmentTransaction.show(messageFragment);
                }
                break;
            case R.id.rb_my:
                if (ApplicationController.isLoggedIn()) {

                    MobclickAgent.onEvent(this, currentTabCode + "_wd");
                    currentTabCode = "wd";
                    MobclickAgent.onEvent(this, "wd_11");

                    if (myFragment == null) {
                        myFragment = new TabMy();
                        fragmentTransaction.add(R.id.fragment, myFragment, "My");
                    } else {
                        fragmentTransaction.show(myFragment);
                    }
                } else {
                    // Without a login every fragment has been hidden and none is shown;
                    // onActivityResult later either shows this tab or falls back to the index tab.
                    startActivityForResult(createIntent(LoginOrRegisterActivity.class),
                            REQUEST_CODE_LOGIN);
                }
                break;
        }
        // commitAllowingStateLoss lets the commit through even after the activity state has been
        // saved, which can be the case when this runs from onActivityResult.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (indexFragment != null)
            fragmentTransaction.hide(indexFragment);
        if (robFragment != null)
            fragmentTransaction.hide(robFragment);
        if (circleFragment != null)
            fragmentTransaction.hide(circleFragment);
        if (meetFragment != null)
            fragmentTransaction.hide(meetFragment);
        if (messageFragment != null)
            fragmentTransaction.hide(messageFragment);
        if (myFragment != null)
            fragmentTransaction.hide(myFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK so its own login and share callbacks still
        // fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == RESULT_OK) {// 如果用户登录成功，切换登录后的界面
                    // Called directly because the My button is already checked, so the group would
                    // raise no change event; this time the login check passes and the tab is
                    // shown.
                    onCheckedChanged(tabGroup, R.id.rb_my);
                } else {
                    CommonUtils.checkRadioButtonById(tabGroup, R.id.rb_index);
                }
                break;
            case REQUEST_CODE_RELOGIN:
                // After a relogin the index tab is selected whatever the result.
                CommonUtils.checkRadioButtonById(tabGroup, R.id.rb_index);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // -1 marks an intent that asks for no tab, leaving the current one in place.
            int checkTab = intent.getIntExtra("checkTab", -1);
            if (checkTab != -1) {
                if (checkTab == R.id.rb_circle) {
                    contactsName = TextUtils.isEmpty(intent.getStringExtra("contacts")) ? "" : intent.getStringExtra("contacts");
                    contactsChildName = TextUtils.isEmpty(intent.getStringExtra("contactsChild")) ? "" : intent.getStringExtra("contactsChild");
                }
                CommonUtils.checkRadioButtonById(tabGroup, checkTab);
            }
            if (intent.getBooleanExtra("notify", false))
                CommonUtils.handlePushNotification(this, intent.getStringExtra("businessType"), intent.getStringExtra("businessId"), intent.getStringExtra("messageId"));
            //处理聊天消息推送
            PushNotificationMessage message = intent.getParcelableExtra("ImMessage");
            if (message != null) {
                openConversation(message, intent.getBooleanExtra("isMulti", false));
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * 处理按下back按钮时的退出逻辑
     */
    public void handleBackPress() {
        // Two presses within 2000 ms exit: the first shows the exit toast and stores the time; a
        // second press 1500 ms later finishes and kills the app, while one 2500 ms later only
        // shows the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast(getString(R.string.exit_info), 2000);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            cancelToast();
            finish();
            ActivityStack.getInstance().killApp((Context) this);
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        OnlineConfigAgent.getInstance().setDebugMode(true);
        IFlytekUpdate updManager = IFlytekUpdate.getInstance(this);
        // The update SDK is told to show no UI of its own; the result is shown through
        // UpdateDialog instead.
        updManager.setParameter("update_style", "none");
        updManager.forceUpdate(this, new IFlytekUpdateListener() {
            @Override
            public void onResult(int errorcode, final UpdateInfo result) {
                if (0 == errorcode && result != null) {
                    switch (result.getUpdateType()) {
                        case Recommend:// 推荐
                        case Force:// 强制升级
                        case UpdateDirect:// 直接升级
                            // Whether this update is forced comes from the online config
                            // "upgrade_mode", which must contain the current version name followed
                            // by "f"; e.g. for version name 2.1 the value must include "2.1f".
                            final boolean forcedUpdate = OnlineConfigAgent.getInstance().getConfigParams(MainActivity.this, "upgrade_mode").contains(CommonUtils.getVersionName() + "f");
                            // The callback is set on UpdateDialog before the dialog activity
                            // starts, so it is in place when the user answers.
                            UpdateDialog.setListener(new UpdateDialog.UpdateCallback() {
                                @Override
                                public void onConfirm() {
                                    IFlytekUpdate.getInstance(MainActivity.this).startDownload(MainActivity.this, result, new IFlytekDownloadListener() {
                                        @Override
                                        public void onDownloadStart() {
                                        }

                                        @Override
                                        public void onDownloadUpdate(int arg0) {
                                            // A forced update covers the screen with the progress
                                            // dialog while downloading; an optional one downloads
                                            // without it.
                                            if (forcedUpdate) {
                                                showProgressDialog();
                                            }
                                        }

                                        @Override
                                        public void onDownloadEnd(int errorcode, String arg1) {
                                            dismissProgressDialog();
                                            // A download with no error and a file path installs
                                            // and closes this screen; a failed forced update tells
                                            // the user and closes too, while a failed optional one
                                            // is dropped silently.
                                            if (errorcode == 0 && !TextUtils.isEmpty(arg1)) {
                                                IFlytekUpdate.getInstance(MainActivity.this).startInstall(MainActivity.this, arg1);
                                                finish();
                                            } else if (forcedUpdate) {
                                                showToast("非常抱歉，下载应用失败，请重启应用后再试");
                                                finish();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {
                                    // Declining an optional update only closes the dialog;
                                    // declining a forced one also closes this screen.
                                    if (forcedUpdate)
                                        finish();
                                }
                            });
                            startActivity(createIntent(UpdateDialog.class).putExtra("version", result.getUpdateVersion()).putExtra("updateInfo", result.getUpdateDetail()));
                            break;
                    }
                } else {
                    // Any non-zero error code or missing result is only logged.
                    Logger.e("auto update error,errorCode:" + errorcode);
                }
            }
        });
    }

    private void setupPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Keeps at most three push notifications shown and displays them even while the app is in
        // the foreground.
        mPushAgent.setDisplayNotificationNumber(3);
        mPushAgent.setNotificaitonOnForeground(true);
        mPushAgent.enable(new DefaultUmengCallback());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (myFragment != null) {
            // Refreshes the My tab's message count each time the screen comes back to the front.
            myFragment.updateMessageCount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MainEvent(MainActivityEvent messageEvent) {
        // Event types: 3 carries a chat connection status as its object, 4 asks for a badge
        // refresh and 5 asks for a relogin; any other type is ignored.
        switch (messageEvent.getType()) {
            case 3:
                handleConnectionStatus((RongIMClient.ConnectionStatusListener.ConnectionStatus) messageEvent.getObject());
                break;
            case 4:
                refreshNotifyBadge();
                break;
            case 5:
                openReloginActivity();
                break;
        }
    }


    private void handleConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            // Only a kick-off by another device is handled: the user is told and logged out; every
            // other status is ignored here.
            case KICKED_OFFLINE_BY_OTHER_CLIENT: //用户在其它设备登陆，本机会被踢掉线
                showToast(getString(R.string.volley_helper_token_refuse));
                ApplicationController.getInstance().logout(false, false);
                break;
        }
    }

    private void refreshNotifyBadge() {
        if (notifyView != null) {
            // The dot is visible while the chat manager reports any unread messages, and the My
            // tab's count is refreshed with it.
            notifyView.setVisibility(RongImManager.getInstance().getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            if (myFragment != null)
                myFragment.updateMessageCount();
        }
    }

    private void openReloginActivity() {
        // CLEAR_TOP removes any activities above an existing login screen before it comes up; the
        // result arrives under REQUEST_CODE_RELOGIN.
        startActivityForResult(createIntent(LoginOrRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), REQUEST_CODE_RELOGIN);
    }

    public void openConversation(PushNotificationMessage message, boolean isMulti) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri.Builder builder = Uri.parse("rong://" + getPackageName()).buildUpon();
        builder.appendPath("conversation").appendPath(message.getConversationType().getName()).appendQueryParameter("targetId", message.getTargetId()).appendQueryParameter("title", message.getTargetUserName());
        intent.setData(builder.build());

        Intent intent1 = new Intent();
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri.Builder builder1 = Uri.parse("rong://" + getPackageName()).buildUpon();
        builder1.appendPath("conversationlist");
        intent1.setData(builder1.build());

        // When isMulti is set only the list opens; otherwise the list and then the conversation
        // start together, so backing out of the conversation lands on the list.
        if (isMulti) {
            startActivity(intent1);
        } else {
            startActivities(new Intent[]{intent1, intent});
        }
    }
}

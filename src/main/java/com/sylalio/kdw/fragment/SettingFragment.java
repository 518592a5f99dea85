/*
 * Builds the settings screen and routes each row tap to another screen, a dialog, a share action,
 * logout, a push-notification toggle or an update check. onActivityCreated binds every clickable
 * view to the inherited onClick, restores the notification checkbox from the "notify_switch"
 * preference and starts a silent update check. Update results come back through updateListener,
 * which posts them to handler; handler then sets the version label and, only when the user asked
 * for the check, shows a toast or the update dialog. The notification toggle locks the checkbox
 * until a SettingEvent arrives on the main thread, which unlocks it and saves the new switch
 * value.
 */
package com.sylalio.kdw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.Config;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.ChangePassWordActivity;
import com.sylalio.kdw.activity.FeedBackActivity;
import com.sylalio.kdw.activity.HelpCenterActivity;
import com.sylalio.kdw.activity.NotifyManagerActivity;
import com.sylalio.kdw.activity.OfficialWxActivity;
import com.sylalio.kdw.activity.WebviewActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.LoginUser;
import com.sylalio.kdw.bean.event.SettingEvent;
import com.sylalio.kdw.util.PreferenceHelper;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.component.push.DisableCallback;
import com.sylalio.kdw.component.push.DefaultUmengCallback;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.CallPhoneDialogFragment;
import com.sylalio.kdw.view.GuideOverlay;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingFragment extends BaseFragment {

    private TextView titleView;
    private ImageView backView;
    private LinearLayout feedbackLine;
    private LinearLayout testVersionLine;
    private LinearLayout aboutLine;
    private LinearLayout callPhoneLine;
    private LinearLayout shareFriendLine;
    private LinearLayout changePasswordLine;
    private LinearLayout helpLine;
    private LinearLayout wxLine;
    private LinearLayout notifyLine;
    /**
     * Reflects the "notify_switch" preference; its clickable flag doubles as an "operation in
     * progress" lock for toggleNotify.
     */
    private CheckBox notifyCheckBox;
    private PushAgent pushAgent;

    /**
     * Created on first use and reused for every later tap on the call row.
     */
    private CallPhoneDialogFragment callPhoneDialog;
    private Button logOffButton;

    /**
     * Non-null once showGuide has run, so the overlay is requested at most once per fragment
     * instance.
     */
    private GuideOverlay guideView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        titleView = (TextView) findView(R.id.title);
        backView = (ImageView) findView(R.id.back);
        backView.setVisibility(View.VISIBLE);
        versionView = (TextView) findView(R.id.version);
        feedbackLine = (LinearLayout) findView(R.id.line_feedback);
        testVersionLine = (LinearLayout) findView(R.id.line_test_version);
        aboutLine = (LinearLayout) findView(R.id.line_about);
        callPhoneLine = (LinearLayout) findView(R.id.line_call_phone);
        shareFriendLine = (LinearLayout) findView(R.id.line_share_friend);
        changePasswordLine = (LinearLayout) findView(R.id.line_changer_password);
        helpLine = (LinearLayout) findView(R.id.line_help);
        wxLine = (LinearLayout) findView(R.id.line_wx);
        notifyLine = (LinearLayout) findView(R.id.line_notify);
        logOffButton = (Button) findView(R.id.btn_log_off);
        notifyCheckBox = (CheckBox) findView(R.id.notify);

        changePasswordLine.setOnClickListener(this);
        feedbackLine.setOnClickListener(this);
        testVersionLine.setOnClickListener(this);
        aboutLine.setOnClickListener(this);
        callPhoneLine.setOnClickListener(this);
        shareFriendLine.setOnClickListener(this);
        helpLine.setOnClickListener(this);
        wxLine.setOnClickListener(this);
        notifyLine.setOnClickListener(this);
        backView.setOnClickListener(this);
        logOffButton.setOnClickListener(this);
        notifyCheckBox.setOnClickListener(this);
        titleView.setText(getString(R.string.setting_title));

        pushAgent = PushAgent.getInstance(getActivity());
        // Defaults to true, so the box shows as on until the user has turned notifications off.
        notifyCheckBox.setChecked(PreferenceHelper.getBoolean(getContext(), "notify_switch", true));
        // initUpdate needs the views above, because its result writes into versionView.
        initUpdate();
        showGuide();
    }


    private void showGuide() {
        if (guideView == null) {
            guideView = new GuideOverlay(getContext());
            guideView.show(getActivity(), new int[]{R.mipmap.guide_4}, "setting_1");
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            //帮助中心
            case R.id.line_help:
                MobclickAgent.onEvent(getContext(), "cjwt_1108");
                intent = newIntent(HelpCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.back:
                getActivity().finish();
                break;

            //通知/提醒
            case R.id.line_notify:
                MobclickAgent.onEvent(getContext(), "wdsz_xxxtx");
                intent = newIntent(NotifyManagerActivity.class);

                startActivity(intent);
                break;
            //修改密码
            case R.id.line_changer_password:
                intent = newIntent(ChangePassWordActivity.class);
                startActivity(intent);
                break;
            //意见反馈
            case R.id.line_feedback:
                intent = newIntent(FeedBackActivity.class);
                startActivity(intent);
                break;
            //分享给朋友
            case R.id.line_share_friend:
                CommonUtils.share("汇贷通-指尖上的金融信贷商务社交平台", "有单立接，来单必成！", "http://a.app.qq.com/o/simple.jsp?pkgname=com.sylalio.kdw", getActivity());
                break;
            //版本更新
            case R.id.line_test_version:
                checkUpdate();
                break;
            //关于我们
            case R.id.line_about:
                // WebviewActivity gets its title and page address as the "title" and "url" extras.
                intent = newIntent(WebviewActivity.class);
                intent.putExtra("title", getString(R.string.setting_about));
                intent.putExtra("url", ApiConfig.ApiPath.aboutUs.getUrl());
                startActivity(intent);
                break;
            //官方微信
            case R.id.line_wx:
                startActivity(newIntent(OfficialWxActivity.class));
                break;
            //拨打售后电话
            case R.id.line_call_phone:

                MobclickAgent.onEvent(getContext(), "kfdh_1109");
                if (callPhoneDialog == null) {
                    callPhoneDialog = new CallPhoneDialogFragment();
                    // The listener only logs an analytics event; the confirmed phone value is not
                    // used here.
                    callPhoneDialog.setCallListener(new CallPhoneDialogFragment.OnCallConfirmListener() {
                        @Override
                        public void onConfirm(String phone) {

                            MobclickAgent.onEvent(SettingFragment.this.getContext(), "bddh_1110");
                        }
                    });
                }
                // Showing a dialog fragment that is already added throws, so a second fast tap
                // while it is open does nothing.
                if (!callPhoneDialog.isAdded()) {
                    callPhoneDialog.show(getChildFragmentManager(), "CallPhone");
                }
                break;
            case R.id.btn_log_off:
                logOff();
                break;
            case R.id.notify:
                toggleNotify();
                break;

        }
    }

    /**
     * Sends the current user's oauthToken to the logout endpoint behind a progress dialog; on
     * success the application controller does the local logout, and on error the server message is
     * shown as a toast.
     */
    private void logOff() {

        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());

        VolleyHelper.request(ApiConfig.ApiPath.logout.getUrl(), params, new VolleyHelper.ResponseCallback<LoginUser>() {
            @Override
            public void onSuccess(LoginUser data) {
                dismissProgressDialog();
                ApplicationController.getInstance().logout(false, false);
            }

            @Override
            public void onError(String errorCode, String msg) {
                dismissProgressDialog();
                showToast(msg);
            }
        }, SettingFragment.this);
    }


    /**
     * The checkbox stops being clickable until a SettingEvent re-enables it; within this class
     * nothing else does, so a further tap while a request is pending does nothing.
     */
    private void toggleNotify() {
        if (notifyCheckBox.isClickable()) {
            notifyCheckBox.setClickable(false);
            // The direction comes from the stored preference, not the checkbox's checked state: a
            // stored true means the tap disables push, a stored false means it enables it.
            if (PreferenceHelper.getBoolean(getContext(), "notify_switch", true)) {
                MobclickAgent.onEvent(getContext(), "wd_wdsz_xxtz");
                pushAgent.disable(new DisableCallback());
            } else {
                MobclickAgent.onEvent(getContext(), "wd_wdsz_xxtz001");
                pushAgent.enable(new DefaultUmengCallback());
            }
        }
    }

    //================================================================版本更新

    private TextView versionView;
    private IFlytekUpdate updateAgent;
    /**
     * True only while a user-started check is pending; it decides whether a result is shown
     * actively or only written to the label.
     */
    private boolean updating = false;

    /**
     * Moves the update result onto handler as message what 0, with the result code in arg1 and the
     * UpdateInfo in obj; the null check matters because onDestroy clears handler.
     */
    private IFlytekUpdateListener updateListener = new IFlytekUpdateListener() {
        @Override
        public void onResult(int code, UpdateInfo obj) {
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = obj;
                message.what = 0;
                message.arg1 = code;
                message.sendToTarget();
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            // While the fragment is detached, getString and the views cannot be used, so a copy is
            // re-posted every 100 ms until it attaches or onDestroy clears handler; the copy is
            // needed because msg is recycled once handleMessage returns.
            if (!isAdded()) {
                Message message = handler.obtainMessage();
                message.copyFrom(msg);
                handler.sendMessageDelayed(message, 100);
            } else {
                // Success is result code 0 with a non-null UpdateInfo; e.g. code 0 with NoNeed
                // sets the "latest" label and, only for a user-started check, toasts that text,
                // while any other code goes to the error branch.
                if (msg.arg1 == 0 && msg.obj != null) {
                    UpdateInfo info = (UpdateInfo) msg.obj;
                    switch (info.getUpdateType()) {
                        //已经是最新版本
                        case NoNeed:
                            versionView.setText(getString(R.string.setting_latest_version));
                            if (updating) {
                                showToast(versionView.getText().toString());
                            }
                            break;
                        case Recommend:
                        case Force:
                        case UpdateDirect:
                            versionView.setText(getString(R.string.setting_new_version));
                            if (updating) {
                                updateAgent.showUpdateInfo(getContext(), (UpdateInfo) msg.obj);
                            }
                            break;
                    }
                } else {
                    versionView.setText(getString(R.string.setting_latest_version_error));
                    if (updating) {
                        showToast(versionView.getText().toString());
                    }
                }
                // Cleared after every handled result, so the next tap on the version row starts a
                // fresh check.
                updating = false;
            }
        }
    };

    /**
     * Ignores taps while a user-started check is pending; if the startup check is still running,
     * its result is treated as this one's.
     */
    private void checkUpdate() {
        if (!updating) {
            updating = true;
            updateAgent.forceUpdate(getContext(), updateListener);
        }
    }


    /**
     * Runs once at startup with updating false, so the result only updates the version label and
     * shows no toast or dialog.
     */
    private void initUpdate() {
        updateAgent = IFlytekUpdate.getInstance(getContext());
        updateAgent.setParameter("update_style", "dialog");
        updateAgent.forceUpdate(getContext(), updateListener);
    }
    //================================================================版本更新

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SettingEvent(SettingEvent event) {
        switch (event.getType()) {
            case 3:
                // Registration happens in onCreate, before onActivityCreated binds the view, so an
                // early event can find the checkbox still null.
                if (notifyCheckBox != null) {
                    notifyCheckBox.setClickable(true);
                }
                PreferenceHelper.putBoolean(getContext(), "notify_switch", true);
                break;
            case 4:
                if (notifyCheckBox != null) {
                    notifyCheckBox.setClickable(true);
                }
                PreferenceHelper.putBoolean(getContext(), "notify_switch", false);
                break;
            case 5:
                if (notifyCheckBox != null) {
                    notifyCheckBox.setClickable(true);
                    notifyCheckBox.setChecked(false);
                }
                PreferenceHelper.putBoolean(getContext(), "notify_switch", false);
                break;
            case 6:
                if (notifyCheckBox != null) {
                    notifyCheckBox.setClickable(true);
                    notifyCheckBox.setChecked(true);
                }
                PreferenceHelper.putBoolean(getContext(), "notify_switch", true);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Removes the pending what-0 messages, including delayed re-posts, then clears handler,
        // which stops both updateListener and the re-post loop in handleMessage.
        handler.removeMessages(0);
        handler = null;
        // Clears the static dialog reference on the social library's Config class.
        Config.dialog = null;
        updateAgent = null;
        updateListener = null;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}

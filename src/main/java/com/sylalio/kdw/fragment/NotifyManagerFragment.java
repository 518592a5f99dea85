/*
 * Shows and edits the current user's message-notification settings. The first load goes through
 * BaseDataFragment: this class supplies the request address and parameters (getUrl, putParams),
 * looks up views and attaches click handlers in initData, and fills them from the
 * NotifyManagerInfo reply in bindData. After that, each click runs its own flow. The master switch
 * posts the on/off state. The three follow-type rows open one shared NotifySelectDialogFragment,
 * whose confirmation posts the chosen ids. The city row opens a separate picker activity. The SMS
 * row queries the SMS service state. Each row keeps its selected ids in the view tag and its
 * display names in the view text, and later requests and dialogs read them back from there.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.AccountPayActivity;
import com.sylalio.kdw.activity.NotifyCitySelectActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.bean.NotifyManagerInfo;
import com.sylalio.kdw.component.ApiConfig.ApiPath;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.MsgDialogFragment;
import com.sylalio.kdw.fragment.dialog.NotifySelectDialogFragment;
import com.sylalio.kdw.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnNotifySelectListener so the shared select dialog reports back through onConfirmed
 * and onCancelled, using the clicked row's view id as the request code.
 */
public class NotifyManagerFragment extends BaseDataFragment<NotifyManagerInfo> implements NotifySelectDialogFragment.OnNotifySelectListener {

    private CheckBox notifyCheckBox;//消息通知
    /**
     * Visible only while notifications are switched on; bindData, setNotifyEnabled and its error
     * path keep it in step with the checkbox.
     */
    private LinearLayout notifyLine;//消息通知开启后显示的设置区域

    /**
     * The text holds the city names shown to the user and the tag holds the matching city codes;
     * both are passed to the city picker and both are replaced in onActivityResult.
     */
    private TextView cityText;//消息通知城市
    private LinearLayout cityLine;//消息通知城市-点击行

    private TextView orderTypeText;//关注订单类型
    private LinearLayout orderTypeLine;//关注订单类型-点击行

    private TextView meetTypeText;//关注会面类型
    private LinearLayout meetTypeLine;//关注会面类型-点击行

    private TextView circleTypeText;//关注圈子类型
    private LinearLayout circleTypeLine;//关注圈子类型-点击行

    private LinearLayout msgServerLine;//消息通知服务-点击行
    private TextView smsServerText;//消息通知服务状态

    /**
     * Loaded from string arrays in initData and used twice: by CommonUtils.setMultiSelectText for
     * display and as the item list of the select dialog.
     */
    private String[] orderTypeNames;//订单类型名称
    private String[] meetTypeNames;//会面类型名称
    private String[] circleTypeNames;//圈子类型名称

    private MsgDialogFragment smsNoDialog;//消息通知服务“未开通”提示框
    private MsgDialogFragment smsYesDialog;//消息通知服务“已获得”提示框

    /**
     * Created lazily and reused for all three follow-type rows; only its request code, title,
     * items and preselection change between shows.
     */
    private NotifySelectDialogFragment selectDialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs each time the activity is created, so a recreated fragment asks for the settings
        // again.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notify_manager;
    }

    @Override
    protected String getUrl() {
        return ApiPath.messageNotifyInfo.getUrl();
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // The settings request carries only the current user's OAuth token.
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        notifyCheckBox = (CheckBox) findView(R.id.notify);
        notifyLine = (LinearLayout) findView(R.id.line_notify);

        cityText = (TextView) findView(R.id.city);
        cityLine = (LinearLayout) findView(R.id.line_city);

        orderTypeText = (TextView) findView(R.id.order_type);
        orderTypeLine = (LinearLayout) findView(R.id.line_order_type);

        meetTypeText = (TextView) findView(R.id.meet_type);
        meetTypeLine = (LinearLayout) findView(R.id.line_meet_type);

        circleTypeText = (TextView) findView(R.id.circle_type);
        circleTypeLine = (LinearLayout) findView(R.id.line_circle_type);

        msgServerLine = (LinearLayout) findView(R.id.line_msg_server);
        smsServerText = (TextView) findView(R.id.smg_server);

        orderTypeNames = getResources().getStringArray(R.array.order_type);
        meetTypeNames = getResources().getStringArray(R.array.meet_type);
        circleTypeNames = getResources().getStringArray(R.array.circle_type);

        cityLine.setOnClickListener(this);
        orderTypeLine.setOnClickListener(this);
        meetTypeLine.setOnClickListener(this);
        circleTypeLine.setOnClickListener(this);
        notifyCheckBox.setOnClickListener(this);
        // Starts checked until bindData applies the notifyStatus returned by the server.
        notifyCheckBox.setChecked(true);

        msgServerLine.setOnClickListener(this);
    }

    @Override
    protected void bindData(NotifyManagerInfo data) {
        // Only status 1 counts as enabled; any other value unchecks the switch and hides the
        // settings area.
        notifyCheckBox.setChecked(data.getNotifyStatus() == 1);
        notifyLine.setVisibility(notifyCheckBox.isChecked() ? View.VISIBLE : View.GONE);

        cityText.setText(data.getCityName());
        // Codes go in the tag so the city row can pass them as selectIds without parsing the
        // displayed names.
        cityText.setTag(data.getCityCode());

        // Each comma-separated code string is split before display, so "2,5" becomes {"2","5"}; an
        // empty string becomes a one-element array holding "".
        CommonUtils.setMultiSelectText(data.getOrderCode().split(","), orderTypeText, orderTypeNames);
        CommonUtils.setMultiSelectText(data.getPatyCode().split(","), meetTypeText, meetTypeNames);
        CommonUtils.setMultiSelectText(data.getCircleCode().split(","), circleTypeText, circleTypeNames);

        // The 已获得 label doubles as state: onClick compares against this exact text to decide
        // whether to call the server, so both literals must stay identical.
        smsServerText.setText(data.getSmsStatus() == 1 ? "已获得" : "");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.notify:
                MobclickAgent.onEvent(getContext(), "wdsz_xxxtxkg");
                // A CheckBox toggles itself before the click listener runs, so isChecked already
                // holds the state the user just asked for.
                setNotifyEnabled(notifyCheckBox.isChecked());
                break;
            case R.id.line_city:
                MobclickAgent.onEvent(getContext(), "xxxtxkg_1201");
                // Request code 0 is the one onActivityResult handles; the current codes and names
                // are passed so the picker can preselect them.
                startActivityForResult(newIntent(NotifyCitySelectActivity.class)
                        .putExtra("selectIds", cityText.getTag().toString())
                        .putExtra("selectChild", cityText.getText().toString()), 0);
                break;
            case R.id.line_order_type:
                MobclickAgent.onEvent(getContext(), "xxxtxkg_1202");
                // The row's view id is the request code, so onConfirmed can tell which of the
                // three rows was confirmed.
                showSelectDialog(v.getId(), orderTypeNames, orderTypeText.getTag().toString(), getString(R.string.notify_manager_follow_order_type));
                break;
            case R.id.line_meet_type:
                MobclickAgent.onEvent(getContext(), "xxxtxkg_1203");
                showSelectDialog(v.getId(), meetTypeNames, meetTypeText.getTag().toString(), getString(R.string.notify_manager_follow_meet_type));
                break;
            case R.id.line_circle_type:
                MobclickAgent.onEvent(getContext(), "xxxtxkg_1204");
                showSelectDialog(v.getId(), circleTypeNames, circleTypeText.getTag().toString(), getString(R.string.notify_manager_follow_circle_type));
                break;
            case R.id.line_msg_server:
                MobclickAgent.onEvent(getContext(), "xxxtxkg_1205");
                // If the label already shows the service as granted, the confirmation dialog opens
                // without a request; otherwise the server is asked, and its answer can update the
                // label.
                if ("已获得".equals(smsServerText.getText().toString())) {
                    showSmsYesDialog();
                } else {
                    loadSmsStatus();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the city untouched; only RESULT_OK with request code 0 replaces
        // both the names and the codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    cityText.setText(data.getStringExtra("cityTexts"));
                    cityText.setTag(data.getStringExtra("cityIds"));
                    break;
            }
        }
    }

    protected void showSelectDialog(int viewId, String[] typeNames, String selected, String title) {
        if (selectDialog == null) {
            // The listener is attached once, at creation, and the reused instance keeps it.
            selectDialog = new NotifySelectDialogFragment().setListener(this);
        }
        selectDialog.setRequestCode(viewId).setTitle(title).setItems(typeNames).setPreselected(selected);
        // Input is switched back on for every show because submitFollowSetting switches it off
        // while a request is pending.
        selectDialog.setInteractive(true);
        selectDialog.show(getChildFragmentManager(), "NotifySelectDialog");
    }

    @Override
    public void onConfirmed(NotifySelectDialogFragment fragment, int requestCode, String text, String ids) {
        // Maps the row's view id to the type code sent with the request. An id that matches no
        // case leaves type empty, so nothing is submitted and the dialog stays open.
        String type = "";
        switch (requestCode) {
            case R.id.line_order_type:
                type = "3601";
                break;
            case R.id.line_meet_type:
                type = "3602";
                break;
            case R.id.line_circle_type:
                type = "3603";
                break;
        }
        if (!TextUtils.isEmpty(type)) {
            submitFollowSetting(fragment, type, text, ids);
        }
    }

    @Override
    public void onCancelled(NotifySelectDialogFragment fragment, int requestCode) {
        fragment.dismissAllowingStateLoss();
    }

    private void submitFollowSetting(final NotifySelectDialogFragment fragment, final String type, final String text, final String ids) {
        // Blocks further input in the dialog until the server answers, so one confirmation sends
        // only one request.
        fragment.setInteractive(false);
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
        params.put("type", type);
        params.put("followObj", ids);
        VolleyHelper.request(ApiPath.newMessageNotify.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        fragment.setInteractive(true);
                        // The dialog closes and the row's text and tag change only after the
                        // server accepts; the same type string chooses which row to update.
                        fragment.dismissAllowingStateLoss();
                        if ("3601".equals(type)) {
                            orderTypeText.setText(text);
                            orderTypeText.setTag(ids);
                        } else if ("3602".equals(type)) {
                            meetTypeText.setText(text);
                            meetTypeText.setTag(ids);
                        } else if ("3603".equals(type)) {
                            circleTypeText.setText(text);
                            circleTypeText.setTag(ids);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // On error the dialog stays open with its selection and becomes
                        // interactive again, so the user can retry or cancel.
                        fragment.setInteractive(true);
                        showToast(errorMessage);
                    }
                }
                , this);
    }

    private void setNotifyEnabled(final boolean enabled) {
        // The settings area is shown or hidden at once, before the server replies; the progress
        // dialog covers the request.
        notifyLine.setVisibility(enabled ? View.VISIBLE : View.GONE);
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
        params.put("messageStatus", enabled ? "1" : "0");
        VolleyHelper.request(ApiPath.isMessageNotify.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean userInfo) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // A failure rolls back to the state before the click: a failed attempt to
                        // turn notifications on leaves the switch unchecked and the area hidden.
                        notifyCheckBox.setChecked(!enabled);
                        notifyLine.setVisibility(enabled ? View.GONE : View.VISIBLE);
                        dismissProgressDialog();
                        showToast(errorMessage);
                    }
                }
                , this);
    }

    /**
     * Fetches the SMS state on demand; the reply is parsed as NotifyManagerInfo, but only its
     * smsStatus is read.
     */
    private void loadSmsStatus() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
        VolleyHelper.request(ApiPath.isSmsMessageNotifyInfo.getUrl(), params, new VolleyHelper.ResponseCallback<NotifyManagerInfo>() {
                    @Override
                    public void onSuccess(NotifyManagerInfo data) {
                        dismissProgressDialog();
                        // Status 1 shows the granted dialog and sets the label; any other value
                        // shows the not-opened dialog and clears the label.
                        if (data.getSmsStatus() == 1) {//开通
                            showSmsYesDialog();
                            smsServerText.setText("已获得");
                        } else {
                            showSmsNoDialog();
                            smsServerText.setText("");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        dismissProgressDialog();
                        showToast(errorMessage);
                    }
                }
                , this);
    }

    private void showSmsNoDialog() {
        // Built once; the inflated view and its OK handler are reused on later shows.
        if (smsNoDialog == null) {
            View view = getLayoutInflater(null).inflate(R.layout.dialog_notify_sms_no, null);
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    smsNoDialog.dismissAllowingStateLoss();
                    // Besides closing the prompt, OK opens AccountPayActivity.
                    startActivity(newIntent(AccountPayActivity.class));
                }
            });
            smsNoDialog = new MsgDialogFragment().setContent(view);
        }
        smsNoDialog.show(getChildFragmentManager(), "SmsNo");
    }

    private void showSmsYesDialog() {
        // Same lazy build as showSmsNoDialog, but here OK only closes the dialog.
        if (smsYesDialog == null) {
            View view = getLayoutInflater(null).inflate(R.layout.dialog_notify_sms_yes, null);
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    smsYesDialog.dismissAllowingStateLoss();
                }
            });
            smsYesDialog = new MsgDialogFragment().setContent(view);
        }
        smsYesDialog.show(getChildFragmentManager(), "SmsYes");
    }
}

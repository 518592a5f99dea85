/*
 * Shows one party's details and lets the viewer sign up, withdraw, edit, republish, cancel, share
 * it or open the creator's card. initData reads the arguments and finds the views, getUrl and
 * putParams describe the detail request started by loadData in onActivityCreated, and bindData
 * takes the resulting MeetDetail, fills the views and picks which action buttons show. The click
 * handlers read the stored meetDetail, so they assume bindData has run. Sign-up, withdraw and
 * cancel each post to the server and patch the views in place on success. A withdrawal can leave
 * an event that is posted to EventBus only in onDestroy.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.BusinessCardEditActivity;
import com.sylalio.kdw.activity.ReleaseMeetActivity;
import com.sylalio.kdw.activity.SelectImagePagerActivity;
import com.sylalio.kdw.adapter.MeetDetailUserAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.MeetDetail;
import com.sylalio.kdw.bean.MeetDetailUser;
import com.sylalio.kdw.bean.OrderSubmit;
import com.sylalio.kdw.bean.event.MyMeeJoinEvent;
import com.sylalio.kdw.bean.event.MyMeetReleaseEvent;
import com.sylalio.kdw.bean.event.TabMeetEvent;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.MsgDialogFragment;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.MyGridView;
import com.sylalio.kdw.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 聚会详情
 */
public class MeetDetailFragment extends BaseDataFragment<MeetDetail> {

    /**
     * Party id from the arguments, -1 when the argument is missing; sent with every request and
     * passed on to the activities this screen opens.
     */
    private int partyId;
    /**
     * Caller flag. It decides whether cancelling the party posts MyMeetReleaseEvent or
     * TabMeetEvent, and whether a withdrawal schedules a join event for the list behind. It is
     * also forwarded to ReleaseMeetActivity.
     */
    private boolean isMyMeetRelease;
    /**
     * Set by bindData and read by onClick and the request callbacks, which change its user list
     * and check its status flags.
     */
    private MeetDetail meetDetail;
    /**
     * Message id from the arguments, empty by default; only a non-empty value is sent as
     * readMessageId.
     */
    private String messageId;

    private TextView realNameView;
    private TextView companyView;
    private TextView cityView;
    private TextView titleView;
    private TextView typeView;
    private TextView startTimeView;
    private TextView placeView;
    private ImageView statusIcon; // 已取消 图标
    private TextView contentView;
    private MyGridView userGrid;
    private RoundImageView headImage;

    // 按钮
    private LinearLayout editLayout;
    private LinearLayout shareLayout;
    private LinearLayout deleteLayout;
    private LinearLayout topLayout;
    private Button acceptButton;
    private LinearLayout cancelLayout;
    private LinearLayout replayLayout;

    // 提示层
    private TextView topView;
    private TextView verifyView;
    private TextView supportView;

    private MsgDialogFragment attendDialog;
    private MsgDialogFragment cancelDialog;

    /**
     * Set after a withdrawal when isMyMeetRelease is true and cleared by a later successful
     * sign-up. It is posted only in onDestroy, so the list behind learns of the withdrawal once
     * this screen closes, and not at all if the user signed up again.
     */
    private MyMeeJoinEvent pendingJoinEvent;

    /**
     * Labels for the party type codes, used in bindData.
     */
    private String[] meetTypes;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Also runs again after the detach/attach in onActivityResult, which is how an edited
        // party gets reloaded.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_detail;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.ApiPath.partyDetail.getUrl();
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        // Sent as text, so a missing partyId argument becomes "-1".
        params.put("partyId", partyId + "");
        // Marks the message that opened this screen as read; the parameter is left out when there
        // was no message.
        if (!TextUtils.isEmpty(messageId)) {
            params.put("readMessageId", messageId);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        partyId = getArguments().getInt("partyId", -1);
        isMyMeetRelease = getArguments().getBoolean("isMyMeetRelease", false);
        messageId = getArguments().getString("messageId", "");
        meetTypes = getResources().getStringArray(R.array.meet);

        headImage = (RoundImageView) findView(R.id.head);
        realNameView = (TextView) findView(R.id.real_name);
        companyView = (TextView) findView(R.id.company_name);
        cityView = (TextView) findView(R.id.city_name);
        titleView = (TextView) findView(R.id.meet_title);
        typeView = (TextView) findView(R.id.type);
        startTimeView = (TextView) findView(R.id.start_time);
        placeView = (TextView) findView(R.id.place);
        statusIcon = (ImageView) findView(R.id.iv_status);
        contentView = (TextView) findView(R.id.content);
        userGrid = (MyGridView) findView(R.id.meet_user);
        editLayout = (LinearLayout) findView(R.id.line_edit);
        replayLayout = (LinearLayout) findView(R.id.line_replay);
        deleteLayout = (LinearLayout) findView(R.id.line_delete);
        shareLayout = (LinearLayout) findView(R.id.line_share);
        topLayout = (LinearLayout) findView(R.id.line_top);
        acceptButton = (Button) findView(R.id.accept_order);
        cancelLayout = (LinearLayout) findView(R.id.line_cancel);
        topView = (TextView) findView(R.id.is_top);
        verifyView = (TextView) findView(R.id.is_verify);
        supportView = (TextView) findView(R.id.is_support);

        // Every listener is this fragment; onClick below tells the views apart by id.
        acceptButton.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        replayLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    @Override
    protected void bindData(final MeetDetail detail) {
        this.meetDetail = detail;
        realNameView.setText(detail.getRealName());
        companyView.setText(detail.getCompanyName());
        cityView.setText(detail.getCityName());
        titleView.setText(detail.getTitle());
        // Sets typeView from the numeric type code and the meetTypes labels.
        CommonUtils.setTextFromOptionsByCode(detail.getType(),
                typeView, meetTypes);
        startTimeView.setText(CommonUtils.formatMinute(detail.getStartTime()));
        placeView.setText(detail.getPlace());
        // Status 0 marks a cancelled party. The cancelled icon shows only then, and the same value
        // gates the creator's buttons below and the checks in onClick.
        statusIcon.setVisibility(detail.getStatus() == 0 ? View.VISIBLE : View.GONE);
        contentView.setText(detail.getContent());
        userGrid.setAdapter(new MeetDetailUserAdapter(getActivity(), detail
                .getPartyUserList()));
        // The adapter's item id is used as the user id. The phone number is offered only when the
        // viewer created this party (isMyParty == 1).
        userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                MobclickAgent.onEvent(getContext(), "jhxq_2");
                startActivity(newIntent(BusinessCardActivity.class).putExtra
                        ("userId", (int) id).putExtra("isShowPhone", detail
                        .getIsMyParty() == 1));
            }
        });

        // Each badge shows only when its flag equals 1.
        topView.setVisibility(detail.getIsTop() == 1 ? View.VISIBLE : View.GONE);
        verifyView.setVisibility(detail.getVerifyStatus() == 1 ? View.VISIBLE : View.GONE);
        supportView.setVisibility(detail.getIsSponsored() == 1 ? View.VISIBLE : View.GONE);
        Glide.with(this).load(detail.getPortraitUrl()).placeholder(R.drawable.head_default).dontAnimate().into(headImage);

        // Example: the creator viewing a finished party that is not cancelled gets sign-up and
        // withdraw hidden, republish shown, and edit and delete hidden. For a cancelled party,
        // republish is not made visible here.
        if (detail.getIsMyParty() == 1) { // 我发布的聚会
            acceptButton.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.GONE);
            if (detail.getStatus() == 0) { // 已取消
                acceptButton.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
            } else if (detail.getIsFinish() == 1) {
                replayLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
            }
        } else {  // 聚会详情
            // A guest who has signed up keeps the withdraw row. A guest who has not loses it, and
            // for a finished party still sees the sign-up button, but disabled and relabelled.
            if (detail.getIsMyAttendParty() == 1) {   // 已经报名
                acceptButton.setVisibility(View.GONE);
            } else { // 没有报名
                if (detail.getIsFinish() == 1) {
                    acceptButton.setEnabled(false);
                    acceptButton.setText("已结束");
                }
                cancelLayout.setVisibility(View.GONE);
            }
            // Only the creator may edit or cancel, so these rows go for every guest.
            editLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.accept_order: // 立即报名
                // Only cancellation is checked, because a finished party's button is already
                // disabled in bindData.
                if (meetDetail.getStatus() == 0) {
                    showToast("该聚会已取消,无需报名");
                } else {
                    attendParty();
                }
                break;
            case R.id.line_cancel: // 取消报名
                // Finished is checked before cancelled, so a party that is both gets the finished
                // message.
                if (meetDetail.getIsFinish() == 1) {
                    showToast("该聚会已结束,无需取消报名");
                } else if (meetDetail.getStatus() == 0) {
                    showToast("该聚会已取消,无需取消报名");
                } else {
                    cancelAttend();
                }
                break;
            case R.id.line_edit:    // 修改
                MobclickAgent.onEvent(getContext(), "jhxq_xg");
                // Request code 0 is shared with the creator-card case below; an OK result from
                // either reloads this screen in onActivityResult.
                startActivityForResult(newIntent(ReleaseMeetActivity.class)
                        .putExtra("partyId", partyId).putExtra("isMyMeetRelease", isMyMeetRelease), 0);
                break;
            case R.id.line_replay:  // 重新发布
                MobclickAgent.onEvent(getContext(), "wd_wfbd_cfyc");
                // Request code 1: an OK result from republishing closes this screen instead of
                // reloading it.
                startActivityForResult(newIntent(ReleaseMeetActivity.class)
                        .putExtra("partyId", partyId).putExtra("replay", true).putExtra("isMyMeetRelease", isMyMeetRelease), 1);
                break;
            case R.id.line_delete:  // 取消
                // Cancelling the party needs confirmation; only the dialog's OK button goes on to
                // cancelParty.
                showDeleteDialog();
                break;
            case R.id.line_share:  // 分享
                MobclickAgent.onEvent(getContext(), "fx_1007");
                // The share text is built from what bindData put in the views: type, start time
                // and city, one per line.
                CommonUtils.share(titleView.getText().toString(), typeView.getText().toString() + "\n" +
                        startTimeView.getText().toString() + "\n" + cityView.getText().toString(), "http://share" +
                        ".example/apiParty/partyDetail?partyId" + "=" + partyId, getActivity());
                break;
            case R.id.line_top:
                MobclickAgent.onEvent(getContext(), "jhxq_1");
                startActivityForResult(newIntent(BusinessCardActivity.class).putExtra("userId", meetDetail
                        .getCreator()), 0);
                break;
            case R.id.head:
                // Opens the portrait full screen as a one-image gallery starting at index 0;
                // nothing happens when there is no portrait URL.
                if (!TextUtils.isEmpty(meetDetail.getPortraitUrl())) {
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(meetDetail.getPortraitUrl());
                    Intent intent = new Intent(getActivity(), SelectImagePagerActivity.class);
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built once and reused; the isAdded check keeps a second call from showing it twice. OK leads
     * to the business card editor, and Cancel only closes.
     */
    private void showAttendDialog() {
        if (attendDialog == null) {
            View contentView = getLayoutInflater(null).inflate(R.layout.dialog_personal_info, null);
            ((TextView) contentView.findViewById(R.id.tv_top)).setText("您的个人资料还未完善,完善有利于开展业务");
            contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetDetailFragment.this.attendDialog.dismissAllowingStateLoss();
                    startActivity(newIntent(BusinessCardEditActivity.class));
                }
            });
            contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetDetailFragment.this.attendDialog.dismissAllowingStateLoss();
                }
            });
            attendDialog = new MsgDialogFragment().setContent(contentView);
        }
        if (!attendDialog.isAdded()) {
            attendDialog.show(getChildFragmentManager(), "Attend");
        }
    }

    /**
     * Same build-once, show-once pattern as showAttendDialog; confirming closes the dialog, then
     * cancels the party.
     */
    private void showDeleteDialog() {
        if (cancelDialog == null) {
            View contentView = getLayoutInflater(null).inflate(R.layout.dialog_no_title, null);
            ((TextView) contentView.findViewById(R.id.tv_top)).setText("确定取消该聚会?");
            contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetDetailFragment.this.cancelDialog.dismissAllowingStateLoss();
                    cancelParty();
                }
            });
            contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetDetailFragment.this.cancelDialog.dismissAllowingStateLoss();
                }
            });
            cancelDialog = new MsgDialogFragment().setContent(contentView);
        }
        if (!cancelDialog.isAdded()) {
            cancelDialog.show(getChildFragmentManager(), "Cancel");
        }
    }

    /**
     * Signs the user up for partyId; on success the view switches from sign-up to withdraw without
     * reloading the detail.
     */
    private void attendParty() {
        MobclickAgent.onEvent(getContext(), "bm_1008");
        // dismissProgressDialog runs in both callbacks, so the loading state always ends.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("partyId", partyId + "");
        VolleyHelper.request(ApiConfig.ApiPath.attendParty.getUrl(), params, new VolleyHelper.ResponseCallback<MeetDetailUser>() {

            @Override
            public void onSuccess(MeetDetailUser item) {
                showToast("报名聚会成功");
                acceptButton.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
                // Puts the returned user at the front of the bound user list and refreshes the
                // grid, e.g. a list of 3 becomes 4 with the new user first.
                meetDetail.getPartyUserList().add(0, item);
                ((MeetDetailUserAdapter) userGrid.getAdapter()).notifyDataSetChanged();
                // Signing up again drops any withdrawal waiting from cancelAttend, so the list
                // behind keeps this party.
                pendingJoinEvent = null;
                dismissProgressDialog();
                // needMoreInfo == 1 prompts the user to complete their profile, after the loading
                // state has ended.
                if (item.getNeedMoreInfo() == 1) { // 是否需要完善个人信息
                    showAttendDialog();
                }
            }

            @Override
            public void onError(String msgCode, String msg) {
                showToast(msg);
                dismissProgressDialog();
            }
        }, this);
    }

    /**
     * Withdraws the user's sign-up; on success the buttons flip back and the returned user is
     * removed from the grid's list.
     */
    private void cancelAttend() {
        MobclickAgent.onEvent(getContext(), "qxbm_1009");
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("partyId", partyId + "");
        VolleyHelper.request(ApiConfig.ApiPath.cancelAttendParty.getUrl(), params, new VolleyHelper.ResponseCallback<MeetDetailUser>() {

            @Override
            public void onSuccess(MeetDetailUser item) {
                showToast("取消参加聚会成功");
                acceptButton.setVisibility(View.VISIBLE);
                cancelLayout.setVisibility(View.GONE);
                meetDetail.getPartyUserList().remove(item);
                ((MeetDetailUserAdapter) userGrid.getAdapter()).notifyDataSetChanged();
                // The withdrawal is stored for onDestroy rather than posted now; type 1 is the
                // case MyMeetJoin handles by removing its row.
                if (isMyMeetRelease) {
                    pendingJoinEvent = new MyMeeJoinEvent();
                    pendingJoinEvent.setPartyId(partyId);
                    pendingJoinEvent.setType(1);
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(String msgCode, String msg) {
                showToast(msg);
                dismissProgressDialog();
            }
        }, this);
    }

    /**
     * Cancels the whole party; reached only through the confirmation dialog.
     */
    private void cancelParty() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("partyId", partyId + "");
        VolleyHelper.request(ApiConfig.ApiPath.cancelParty.getUrl(), params, new VolleyHelper.ResponseCallback<OrderSubmit>() {

            @Override
            public void onSuccess(OrderSubmit result) {
                showToast(getString(R.string.release_meet_item_cancel));
                // Only edit and delete are hidden here; the cancelled icon and other views keep
                // their bound state.
                editLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                // isMyMeetRelease picks which list hears of the cancellation; both events carry
                // partyId and type 3.
                if (!isMyMeetRelease) {
                    TabMeetEvent event = new TabMeetEvent();
                    event.setPartyId(partyId);
                    event.setType(3);
                    EventBus.getDefault().post(event);
                } else {
                    MyMeetReleaseEvent event = new MyMeetReleaseEvent();
                    event.setPartyId(partyId);
                    event.setType(3);
                    EventBus.getDefault().post(event);
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(String msgCode, String msg) {
                showToast(msg);
                dismissProgressDialog();
            }
        }, this);
    }

    @Override
    public void onDestroy() {
        // Delivers a withdrawal stored by cancelAttend as this screen goes away.
        if (pendingJoinEvent != null)
            EventBus.getDefault().post(pendingJoinEvent);
        MobclickAgent.onEvent(getContext(), "jhxq_back");
        // Resets the share library's static dialog field.
        Config.dialog = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than OK are ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0:
                    // Detaching and then attaching rebuilds the view, which runs onActivityCreated
                    // and therefore loadData again, so the edited detail is shown.
                    FragmentTransaction t = getFragmentManager().beginTransaction();
                    t.detach(this);
                    t.attach(this);
                    t.commit();
                    break;
                case 1: // 重新发布
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}

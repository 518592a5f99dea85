/*
 * Shows a paged feed of circle posts through BaseListFragment, lets the user filter it by category
 * from a title popup or by a national, city or mine menu, and handles liking, replying, deleting
 * posts and deleting one's own comments through server requests. The fragment arguments pick one
 * of three modes: country, mine or a given user. The mode decides the title bar, which endpoint
 * getRequestUrl picks and whether the adapter is read-only. Request parameters are built from the
 * title's tag, the owner id, a message id and the contacts sub-type, and setContacts and
 * clearContacts keep these in step with the arguments. Posts released elsewhere arrive as EventBus
 * events and are put at the top of the list.
 */
package com.sylalio.kdw.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.BusinessCardEditActivity;
import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.ReleaseCircleActivity;
import com.sylalio.kdw.adapter.CircleAdapter;
import com.sylalio.kdw.adapter.CommentListAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.bean.CircleItem;
import com.sylalio.kdw.bean.CircleItemComment;
import com.sylalio.kdw.bean.CircleItemLikeName;
import com.sylalio.kdw.bean.CircleList;
import com.sylalio.kdw.bean.MeetDetailUser;
import com.sylalio.kdw.bean.event.TabCircleEvent;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.ListDialogFragment;
import com.sylalio.kdw.fragment.dialog.MsgDialogFragment;
import com.sylalio.kdw.fragment.dialog.ReplyInputDialog;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.ChoicePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the listener for its popup, the adapter's item actions, the reply dialog and
 * option selection, so every callback lands in this one instance and can share the selection
 * fields below.
 */
public class TabCircleFragment extends BaseListFragment<CircleItem, CircleList> implements PopupWindow.OnDismissListener,
        CircleAdapter.ItemActionCallback, ReplyInputDialog.ReplyCallback, ChoicePopup.OnOptionSelectListener {
    /**
     * Values of the "type" argument read in setupListeners; TYPE_COUNTRY is the default and the
     * only mode in which the adapter is not read-only.
     */
    public static final String TYPE_COUNTRY = "1";
    public static final String TYPE_MY = "2";
    public static final String TYPE_USER = "3";
    /**
     * Height of the view a reply was started from, captured in onReplyClick and subtracted in
     * onLayoutChanged so the post ends just above the input.
     */
    private int replyViewHeight;
    /**
     * List position of the post being replied to; onLayoutChanged scrolls this row into place.
     */
    private int replyPosition;
    /**
     * Cached on-screen location of the list; y stays 0 until onLayoutChanged first fills it, and
     * later calls reuse the cached value.
     */
    private int[] screenLocation = new int[2];
    private ReplyInputDialog replyDialog;
    /**
     * 项目展示方式listType，0全国项目，1本市项目，2我的发布
     */
    private int listType = 0;
    private String circleType = TYPE_COUNTRY;
    /**
     * -1 means no owner. It is sent as ownerId only in user mode, while in mine mode it decides
     * between the filterable title and a fixed title.
     */
    private int ownerId = -1;
    /**
     * Sent as readMessageId when non-empty; it is read from the arguments and defaults to empty.
     */
    private String messageId;
    /**
     * Post targeted by the open reply dialog; publishComment appends the new comment to this
     * item's list.
     */
    private CircleItem selectedItem;
    private ChoicePopup popupList;
    private String[] titles;
    private Drawable arrowDown;
    private Drawable arrowUp;
    /**
     * Category value and sub-type applied by setContacts; contactsChild goes out as subclassType.
     * Both are mirrored into the arguments and emptied by clearContacts.
     */
    private String contacts;
    private String contactsChild;
    private MsgDialogFragment personalInfoDialog;
    private MsgDialogFragment personalDialog;
    private MsgDialogFragment deleteCircleDialog;
    /**
     * Comment chosen for deletion, paired with the adapter that shows it in selectedCommentHolder.
     * Both are set in onCommentReply and cleared after the delete request ends or the menu is
     * cancelled.
     */
    private CircleItemComment selectedComment;
    private CommentListAdapter selectedCommentHolder;
    private MsgDialogFragment deleteCommentDialog;
    /**
     * The listType before the last menu choice, restored when a load fails with the code handled
     * in onLoadFailed, so the failed choice is undone.
     */
    private int previousListType = 0;
    ListDialogFragment deleteMenuDialog;
    ListDialogFragment circleMenuDialog;
    private TextView leftText;
    private TextView rightText;
    private TextView titleText;
    private ImageView backButton;
    /**
     * Set at the end of setupListeners; setContacts ignores calls until then because it needs
     * titleText, titles and popupList.
     */
    private boolean initialized = false;

    @Override
    protected BaseAdapter getAdapter() {
        return getCircleAdapter();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_tab_circle, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a preset category the first page loads directly; otherwise setContacts applies
        // the category and refreshes, so only one load starts.
        if (TextUtils.isEmpty(contacts)) {
            loadFirstPage();
        } else {
            setContacts(contacts, contactsChild);
        }
    }

    @Override
    protected void setupListeners() {
        // Besides wiring listeners, this finds the title views, builds the category popup and
        // reads the arguments; initialized is set only at its end.
        titleText = (TextView) findView(R.id.title);
        leftText = (TextView) findView(R.id.tv_left);
        rightText = (TextView) findView(R.id.tv_right);
        backButton = (ImageView) findView(R.id.back);
        titleText.setText(getString(R.string.circle_title));
        leftText.setText(getString(R.string.circle_looking));
        rightText.setText(getString(R.string.circle_release));
        arrowDown = ContextCompat.getDrawable(getContext(), R.drawable.title_arrow_down);
        // Compound drawables are not drawn without bounds; using the minimum size keeps each icon
        // at its natural size.
        arrowDown.setBounds(0, 0,
                arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
        arrowUp = ContextCompat.getDrawable(getContext(), R.drawable.title_arrow_up);
        arrowUp.setBounds(0, 0,
                arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
        //弹出列表
        titles = getResources().getStringArray(R.array.circle_title);
        // The popup covers the screen and lists the circle_title options; dismissals reach
        // onDismiss and choices reach onOptionSelected.
        popupList = new ChoicePopup(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                titles, getActivity().getLayoutInflater().inflate(R.layout.pop_list, null));
        popupList.setOnDismissListener(this);
        popupList.setOptionSelectListener(this);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.tab_add);
        drawable.setBounds(0, 0,
                drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightText.setCompoundDrawables(null, drawable, null, null);
        rightText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_red));
        rightText.setTextSize(11);
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.tab_circle_look);
        drawable.setBounds(0, 0,
                drawable.getMinimumWidth(), drawable.getMinimumHeight());
        leftText.setCompoundDrawables(null, drawable, null, null);
        leftText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_red));
        leftText.setTextSize(11);
        // 10 dp is used both as the gap between posts and as the top padding; onLayoutChanged
        // subtracts this divider height when placing the reply row.
        int padding = CommonUtils.dpToPx(getActivity(), 10);
        listView.setDividerHeight(padding);
        listView.setPadding(0, padding, 0, 0);
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Without arguments the defaults stay: country mode, no owner, no message id and no
        // category.
        if (getArguments() != null) {
            circleType = getArguments().getString("type", TYPE_COUNTRY);
            ownerId = getArguments().getInt("ownerId", -1);
            messageId = getArguments().getString("messageId", "");
            contacts = getArguments().getString("contacts", "");
            contactsChild = getArguments().getString("contactsChild", "");
        }
        // The title starts on the first category option. addRequestParams calls toString on its
        // tag for the type parameter, and tabCircleEvent compares new posts against that tag.
        CommonUtils.setTextAndTagFromOption(titleText, titles[0]);
        // Mine mode hides the look and release buttons and shows back; with no owner id the title
        // stays a category selector, otherwise it becomes a fixed title. User mode always gets a
        // fixed title, and country mode keeps both buttons and the selector.
        if (circleType.equals(TYPE_MY)) {
            leftText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            if (ownerId == -1) {
                titleText.setCompoundDrawablePadding(CommonUtils.dpToPx(getContext(), 6));
                titleText.setCompoundDrawables(null, null, arrowDown, null);
                titleText.setOnClickListener(this);
            } else {
                titleText.setText(getString(R.string.my_circle_title));
            }
        } else if (circleType.equals(TYPE_USER)) {
            leftText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.user_circle_title));
        } else {
            titleText.setCompoundDrawablePadding(CommonUtils.dpToPx(getContext(), 6));
            titleText.setCompoundDrawables(null, null, arrowDown, null);
            titleText.setOnClickListener(this);

        }

        // One reply dialog is reused for every post; onSubmit and onLayoutChanged come back
        // through its callback.
        replyDialog = new ReplyInputDialog();
        replyDialog.setCallback(this);

        // Load errors are toasted by onLoadFailed instead, and only when content or the empty view
        // is already on screen.
        toastOnError = false;
        initialized = true;
    }

    @Override
    protected void onLoadStart() {
        // Disabled during a load so a category or menu change can't start a second request;
        // onDataLoaded and onLoadFailed turn them back on.
        titleText.setEnabled(false);
        leftText.setEnabled(false);
        rightText.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title:
                // Tapping the title toggles the popup and flips its arrow up; onDismiss flips it
                // back down.
                if (popupList.isShowing()) {
                    popupList.dismiss();
                } else {
                    titleText.setCompoundDrawables(null, null, arrowUp, null);
                    popupList.showAsDropDown(findView(R.id.title_rel));
                }
                break;
            default:
                // Any other click first closes the popup if it is open; the returned flag is
                // ignored.
                isPopupShowing();
                // Every remaining action needs a login; without one the login screen opens and the
                // click does nothing else.
                if (!ApplicationController.isLoggedIn()) {
                    startActivity(newIntent(LoginOrRegisterActivity.class));
                    return;
                }
                switch (v.getId()) {
                    case R.id.tv_left:
                        MobclickAgent.onEvent(getContext(), "ck_0901");
                        showListMenu();
                        break;
                    // R.id.ok is the button of the dialog built in onLoadFailed, which registers
                    // this fragment as its click listener.
                    case R.id.ok:
                        personalDialog.dismissAllowingStateLoss();
                        startActivity(newIntent(BusinessCardEditActivity.class));
                        break;
                    case R.id.back:
                        getActivity().onBackPressed();
                        break;
                    case R.id.tv_right:
                        MobclickAgent.onEvent(getContext(), "fdt_fb");
                        releaseCircle();
                        break;
                }
                break;
        }
    }

    /**
     * Asks the server whether the user may post before opening the release screen; the response
     * body itself is not used.
     */
    private void releaseCircle() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        VolleyHelper.request(ApiConfig.ApiPath.newCircle.getUrl(),
                params, new VolleyHelper.ResponseCallback<MeetDetailUser>() {
                    @Override
                    public void onSuccess(MeetDetailUser response) {
                        dismissProgressDialog();
                        startActivity(newIntent(ReleaseCircleActivity.class));
                    }

                    @Override
                    public void onError(String errorCode, String msg) {
                        dismissProgressDialog();
                        // One specific error code sends the user to the profile dialog instead of
                        // showing a toast.
                        if (errorCode.equals("020701")) {
                            showPersonalInfoDialog();
                        } else {
                            showToast(msg);
                        }
                    }
                }, this);
    }

    /**
     * Built once and reused; the isAdded check stops a second show while it is attached. Cancel is
     * hidden, so the only button leads to the card editor.
     */
    private void showPersonalInfoDialog() {
        if (personalInfoDialog == null) {
            View contentView = getLayoutInflater(null).inflate(R.layout.dialog_personal_info, null);
            TextView tv = (TextView) contentView.findViewById(R.id.tv_top);
            tv.setText("请先完善个人名片资料");
            contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    personalInfoDialog.dismissAllowingStateLoss();
                    startActivity(newIntent(BusinessCardEditActivity.class));
                }
            });
            contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            personalInfoDialog = new MsgDialogFragment().setContent(contentView);
        }
        if (!personalInfoDialog.isAdded()) {
            personalInfoDialog.show(getChildFragmentManager(), "Attend");
        }
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("type",titleText.getTag().toString());
        // An owner id given in mine mode is not sent; only user mode adds it.
        if (ownerId != -1 && TYPE_USER.equals(circleType)) {
            // 用户个人动态的查询条件，用户id
            params.put("ownerId", "" + ownerId);
        }
        if (!TextUtils.isEmpty(messageId)) {
            params.put("readMessageId", messageId);
        }
        if (!TextUtils.isEmpty(contactsChild)) {
            params.put("subclassType", contactsChild);
        }
    }

    @Override
    protected String getRequestUrl() {
        String requestUrl;
        if (circleType.equals(TYPE_MY) || listType == 2) {
            requestUrl = ApiConfig.ApiPath.myCircleList.getUrl();
        } else if (circleType.equals(TYPE_USER)) {
            requestUrl = ApiConfig.ApiPath.userCircleList.getUrl();
        } else {
            if (listType == 1) {
                requestUrl = ApiConfig.ApiPath.cityCircleList.getUrl();
            } else {
                requestUrl = ApiConfig.ApiPath.countryCircleList.getUrl();
            }
        }
        return requestUrl;
    }

    @Override
    protected BaseAdapter createAdapter(CircleList list) {
        final CircleAdapter adapter = new CircleAdapter(getActivity(), list.getList());
        adapter.setListener(this);
        adapter.setReadOnly(!circleType.equals(TYPE_COUNTRY));
        return adapter;
    }

    @Override
    protected void onDataLoaded(boolean isEmpty) {
        if (isEmpty) {
            getCircleAdapter().clearStates();
        }
        titleText.setEnabled(true);
        rightText.setEnabled(true);
        leftText.setEnabled(true);
    }

    @Override
    protected void onLoadFailed(String errorCode, String msg) {
        // Controls are turned back on only when content or the empty view is shown; a failure with
        // neither leaves them disabled.
        if (contentShown || empty) {
            titleText.setEnabled(true);
            rightText.setEnabled(true);
            leftText.setEnabled(true);
        }
        // This error code rolls listType back to the previous menu choice, so the next reload uses
        // the last working list, and it shows the personal dialog, whose ok button is handled in
        // onClick.
        if ("060003".equals(errorCode)) {
            listType = previousListType;
            if (personalDialog == null) {
                View contentView = getLayoutInflater(null).inflate(R.layout.dialog_personal, null);
                contentView.findViewById(R.id.ok).setOnClickListener(this);
                personalDialog = new MsgDialogFragment()
                        .setContent(contentView);
            }
            if (!personalDialog.isAdded()) {
                personalDialog.show(getChildFragmentManager(), "Personal");
            }
            if (empty) {
                showEmpty();
            }
        } else {
            if (contentShown || empty) {
                showToast(msg);
            }
        }
    }

    @Override
    public void onReplyClick(CircleAdapter adapter, CircleItem item, View anchor, int position) {
        if (checkLogin()) {
            MobclickAgent.onEvent(getContext(), "ly_0904");
            selectedItem = item;
            replyViewHeight = anchor.getHeight();
            replyPosition = position;
            if (!replyDialog.isAdded()) {
                replyDialog.show(getChildFragmentManager(), "ReplyInputDialog");
            }
        }
    }

    @Override
    public void onLikeClick(final CircleAdapter adapter, final CircleItem item, boolean isLiked) {
        if (!checkLogin()) {
            adapter.resetLiked(item);
            adapter.notifyDataSetChanged();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("circleId", "" + item.getCircleId());
        final long startTime = System.currentTimeMillis();
        VolleyHelper.request(ApiConfig.ApiPath.likeCircle.getUrl(),
                params, new VolleyHelper.ResponseCallback<CircleItemLikeName>() {
                    @Override
                    public void onSuccess(CircleItemLikeName likeUser) {
                        // The server returns the acting user. If that user was already in the
                        // list, the request was an unlike; otherwise a like is recorded unless the
                        // returned id is -1.
                        if (item.getLikeNames().remove(likeUser)) {
                            //取消赞
                            MobclickAgent.onEvent(getContext(), "qz_qxz");
                            item.setLikeCount(item.getLikeCount() - 1);
                            item.setLiked(0);
                        } else {
                            //赞
                            if (likeUser.getLikeUserId() != -1) {
                                MobclickAgent.onEvent(getContext(), "dz0903");
                                item.getLikeNames().add(0, likeUser);
                                item.setLiked(1);
                                item.setLikeCount(item.getLikeCount() + 1);
                            }
                        }
                        // The reset waits until 300 ms have passed since the request: a 120 ms
                        // response waits 180 ms more, while a 450 ms one resets at once.
                        long duration = System.currentTimeMillis() - startTime;
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.resetLiked(item);
                                adapter.notifyDataSetChanged();
                            }
                        }, duration > 300 ? 0 : 300 - duration);
                    }

                    @Override
                    public void onError(String errorCode, String msg) {
                        adapter.resetLiked(item);
                        adapter.notifyDataSetChanged();
                    }
                }, this);
    }

    @Override
    public void onDeleteClick(final CircleAdapter adapter, final CircleItem item) {
        if (deleteCircleDialog == null) {
            View contentView = getLayoutInflater(null).inflate(R.layout.dialog_no_title, null);
            TextView tv = (TextView) contentView.findViewById(R.id.tv_top);
            tv.setText("确定要删除该动态?");
            deleteCircleDialog = new MsgDialogFragment().setContent(contentView);
        }
        if (!deleteCircleDialog.isAdded()) {
            deleteCircleDialog.getContent().findViewById(R.id.btn_ok)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteCircleDialog.dismissAllowingStateLoss();
                            Map<String, String> params = new HashMap<>();
                            params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
                            params.put("circleId", "" + item.getCircleId());
                            VolleyHelper.request(ApiConfig.ApiPath.deleteCircle.getUrl(),
                                    params, new VolleyHelper.ResponseCallback<BaseBean>() {
                                        @Override
                                        public void onSuccess(BaseBean response) {
                                            showToast("删除成功");
                                            // On success the item leaves the adapter before the
                                            // redraw and the state reset.
                                            adapter.remove(item);
                                            adapter.notifyDataSetChanged();
                                            adapter.resetDeleted(item);
                                        }

                                        @Override
                                        public void onError(String errorCode, String msg) {
                                            // failed
                                            showToast(msg);
                                            adapter.resetDeleted(item);
                                        }
                                    }, this);
                        }
                    });
            deleteCircleDialog.getContent().findViewById(R.id.btn_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteCircleDialog.dismissAllowingStateLoss();
                            adapter.resetDeleted(item);
                        }
                    });
            deleteCircleDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    adapter.resetDeleted(item);
                }
            });
            deleteCircleDialog.show(getChildFragmentManager(), "Cancel");
        }
    }

    @Override
    public void onCommentReply(CommentListAdapter commentListAdapter, CircleItemComment item) {
        if (ApplicationController.isLoggedIn() && ApplicationController.getLoginUser()
                .getUserMoblie().equals(item.getCMobile())) {
            selectedComment = item;
            selectedCommentHolder = commentListAdapter;
            initViews();
        }
    }

    @Override
    public void onShareClick(int circleId, String userName, String portraitPath) {
        MobclickAgent.onEvent(getContext(), "qzfx1");
        CommonUtils.share(portraitPath, "分享一条" + userName + "的圈子动态",
                "http://we.app.example/apiCircle/circleDetail?circleId=" + circleId, getActivity());
    }

    @Override
    public void onTypeClick(int type, int subClassType) {
        if (!loading.get() && titleText.getTag() != null && !circleType.equals(TYPE_USER)) {
            setContacts("" + type, "" + subClassType);
        }
    }

    /**
     * Builds the one-item delete menu on first use. Choosing it opens a confirm dialog: confirming
     * calls deleteComment, while its cancel paths only reset the comment's state. Cancelling the
     * menu itself also clears the selection.
     */
    public void initViews() {
        if (deleteMenuDialog == null) {
            deleteMenuDialog = new ListDialogFragment();
            ArrayList<Object> menuList = new ArrayList<>();
            menuList.add("删除");
            deleteMenuDialog.setItems(menuList);
            deleteMenuDialog
                    .setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            if (deleteCommentDialog == null) {
                                View contentView = getLayoutInflater(null).inflate(
                                        R.layout.dialog_no_title, null);
                                TextView tv = (TextView) contentView.findViewById(R.id.tv_top);
                                tv.setText("确定要删除该评论?");
                                deleteCommentDialog = new MsgDialogFragment()
                                        .setContent(contentView);
                            }
                            // The confirm listeners are bound again on each show and read
                            // selectedComment at click time rather than capturing it.
                            if (!deleteCommentDialog.isAdded()) {
                                deleteCommentDialog.getContent().findViewById(R.id.btn_ok)
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                deleteCommentDialog.dismissAllowingStateLoss();
                                                deleteComment();
                                            }
                                        });
                                deleteCommentDialog.getContent().findViewById(R.id.btn_cancel)
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getCircleAdapter().resetCommented(selectedComment);
                                                deleteCommentDialog.dismissAllowingStateLoss();
                                            }
                                        });
                                deleteCommentDialog
                                        .setCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                getCircleAdapter().resetCommented(selectedComment);
                                                deleteCommentDialog.dismissAllowingStateLoss();
                                            }
                                        });
                                deleteCommentDialog.show(getChildFragmentManager(),
                                        "DeleteCircleCommentDialog");
                            }
                            // The menu closes after the confirm dialog is handled, whether or not
                            // that dialog was already added.
                            deleteMenuDialog.dismissAllowingStateLoss();
                        }
                    })
                    .setCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getCircleAdapter().resetCommented(selectedComment);
                            selectedComment = null;
                            selectedCommentHolder = null;
                        }
                    });
        }
        if (!deleteMenuDialog.isAdded()) {
            deleteMenuDialog.show(getChildFragmentManager(), "Delete");
        }
    }

    /**
     * Menu positions 0, 1 and 2 map directly onto listType, which getRequestUrl reads.
     */
    public void showListMenu() {
        if (circleMenuDialog == null) {
            circleMenuDialog = new ListDialogFragment();
            ArrayList<Object> menuList = new ArrayList<>();
            menuList.add("查看全国");
            menuList.add("查看本市");
            menuList.add("查看我的发布");
            circleMenuDialog.setItems(menuList);
            circleMenuDialog
                    .setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Any menu choice drops the category filter set by setContacts.
                            clearContacts();
                            switch (position) {
                                case 0:
                                    MobclickAgent.onEvent(getContext(), "qzck_1");
                                    break;
                                case 1:
                                    MobclickAgent.onEvent(getContext(), "qzck_2");
                                    break;
                                case 2:
                                    MobclickAgent.onEvent(getContext(), "qzck_3");
                                    break;
                            }
                            // The old value is kept so onLoadFailed can restore it; the progress
                            // dialog is shown before the reload starts.
                            previousListType = listType;
                            listType = position;
                            circleMenuDialog.dismissAllowingStateLoss();
                            showProgressDialog();
                            loadFirstPage();
                        }
                    });
        }
        // The menu is built even when logged out, but it is shown only after checkLogin passes.
        if (checkLogin() && !circleMenuDialog.isAdded()) {
            circleMenuDialog.show(getChildFragmentManager(), "Menu");
        }
    }

    /**
     * Uses selectedComment and selectedCommentHolder from onCommentReply; both are cleared after
     * success or error, so the next delete starts from a fresh selection.
     */
    private void deleteComment() {
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("circleCommentId", "" + selectedComment.getCommentId());
        VolleyHelper.request(ApiConfig.ApiPath.deleteCircleComment.getUrl(),
                params, new VolleyHelper.ResponseCallback<CircleItemComment>() {
                    @Override
                    public void onSuccess(CircleItemComment response) {
                        // The comment is removed from its own list adapter, then the outer adapter
                        // is redrawn so the post shows the shorter list.
                        selectedCommentHolder.remove(selectedComment);
                        getCircleAdapter().resetCommented(selectedComment);
                        getCircleAdapter().notifyDataSetChanged();
                        selectedComment = null;
                        selectedCommentHolder = null;
                    }

                    @Override
                    public void onError(String errorCode, String msg) {
                        showToast(msg);
                        getCircleAdapter().resetCommented(selectedComment);
                        selectedComment = null;
                        selectedCommentHolder = null;
                    }
                }, this);
    }

    protected CircleAdapter getCircleAdapter() {
        return (CircleAdapter) super.getAdapter();
    }

    private void publishComment(String commentTxt) {
        MobclickAgent.onEvent(getContext(), "qzpl_fs");
        // Runs of newlines collapse to one newline and runs of spaces to one space. For example,
        // a, three newlines, b, three spaces, c becomes a, one newline, b, one space, c; tabs are
        // left as they are.
        String comment = commentTxt.replaceAll("\\n+", "\n").replaceAll("[ ]+", " ");
        // The dialog closes before the request, even when no post is selected.
        replyDialog.dismiss();
        if (selectedItem != null) {
            Map<String, String> params = new HashMap<>();
            params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
            params.put("comment", comment);
            params.put("circleId", "" + selectedItem.getCircleId());
            VolleyHelper.request(ApiConfig.ApiPath.publishComment.getUrl(),
                    params, new VolleyHelper.ResponseCallback<CircleItemComment>() {
                        @Override
                        public void onSuccess(CircleItemComment response) {
                            CircleAdapter adapter = getCircleAdapter();
                            // Inserting at index size puts the server's comment at the end of the
                            // post's comment list.
                            int position = selectedItem.getCommentList().size();
                            selectedItem.getCommentList().add(position, response);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String errorCode, String msg) {
                            showToast(msg);
                        }
                    }, this);
        }
    }

    /**
     * Starts the login screen with request code 0 when logged out and returns the state at call
     * time, so the calling action stops and is not retried after login.
     */
    private boolean checkLogin() {
        ApplicationController.getInstance();
        boolean isLoggedIn = ApplicationController.isLoggedIn();
        if (!isLoggedIn) {
            startActivityForResult(newIntent(LoginOrRegisterActivity.class), 0);
        }
        return isLoggedIn;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events reach the fragment for
        // its whole lifetime, even while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static dialog field in the social library's Config when this fragment is
        // destroyed.
        Config.dialog = null;
        EventBus.getDefault().unregister(this);
    }

    public void refreshAdapter() {
        if (getCircleAdapter() != null) {
            getCircleAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on every resume; refreshAdapter skips this when no adapter exists yet.
        refreshAdapter();
    }

    /**
     * Runs on the main thread because it touches the list. Type 1 carries a newly released post.
     * Without loaded data it taps the empty-state image. Otherwise the post goes to the top only
     * when the title tag is -1 or equals the post's type, and the empty view gives way to the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tabCircleEvent(TabCircleEvent event) {
        switch (event.getType()) {
            case 1:
                if (dataList == null) {
                    emptyImage.performClick();
                } else if (!"-1".equals(titleText.getTag().toString()) && !("" + event.getItem().getType()).equals(titleText.getTag().toString())) {
                } else {
                    dataList.add(0, event.getItem());
                    getCircleAdapter().notifyDataSetChanged();
                    if (empty) {
                        showContent();
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onLayoutChanged(View anchor, int[] before, int[] after) {
        if (before[1] > after[1]) {
            if (screenLocation[1] == 0) {
                listView.getLocationOnScreen(screenLocation);
            }
            listView.setSelectionFromTop(replyPosition,
                    after[1] - replyViewHeight - screenLocation[1] - listView.getDividerHeight());
        }
    }

    @Override
    public void onSubmit(Editable text) {
        publishComment(text.toString());
    }

    /**
     * Closes the popup when it is open and returns what dismissIfShowing reports.
     */
    public boolean isPopupShowing() {
        return popupList.dismissIfShowing();
    }

    @Override
    public void onDismiss() {
        // Puts the down arrow back whenever the popup is dismissed.
        titleText.setCompoundDrawables(null, null, arrowDown, null);
    }

    @Override
    public void onOptionSelected(int optionValue, String optionText, int position) {
        clearContacts();
        titleText.setText(optionText);
        titleText.setTag("" + optionValue);
        refresh(true);
        if ("心情动态".equals(optionText)) {
            MobclickAgent.onEvent(getContext(), "qzlb_1");
        } else if ("产品介绍".equals(optionText)) {
            MobclickAgent.onEvent(getContext(), "qzlb_2");
        } else if ("职位招聘".equals(optionText)) {
            MobclickAgent.onEvent(getContext(), "qzlb_3");
        } else if ("供应服务".equals(optionText)) {
            MobclickAgent.onEvent(getContext(), "qzlb_4");
        } else if ("需求求助".equals(optionText)) {
            MobclickAgent.onEvent(getContext(), "qzlb_5");
        }
    }

    /**
     * Synchronized, and skipped until setupListeners has finished and while a page is loading. The
     * values are written back into the arguments, so a recreated fragment applies them again in
     * onActivityCreated. The title and popup selection then follow the category, and the list
     * refreshes.
     */
    public synchronized void setContacts(String contacts, String contactsChild) {
        if (initialized && !loading.get()) {
            this.contacts = contacts;
            this.contactsChild = contactsChild;
            if (getArguments() != null) {
                getArguments().putString("contacts", contacts);
                getArguments().putString("contactsChild", contactsChild);
            }
            CommonUtils.setTextFromOptions(contacts, titleText, titles);
            popupList.selectByValue(contacts);
            refresh(true);
        }
    }

    private void clearContacts() {
        // Acts only when a category is set; a sub-type on its own is not checked.
        if (!TextUtils.isEmpty(contacts)) {
            contacts = "";
            contactsChild = "";
            if (getArguments() != null) {
                getArguments().putString("contacts", "");
                getArguments().putString("contactsChild", "");
            }
        }
    }

}

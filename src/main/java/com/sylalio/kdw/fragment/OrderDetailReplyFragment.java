/*
 * Lists the comments on one order, chosen by the orderId argument, page by page through
 * BaseListFragment. From this list the user can post new comments, reply to other users' comments
 * and delete their own. Tapping the bottom bar, or another user's comment, opens a single
 * ReplyInputDialog. Its onSubmit passes the text to publishComment, which sends orderCommentId: 0
 * for a new comment, or the target comment's id for a reply. Tapping one's own comment leads to a
 * one-item action list, then a delete confirmation, then a delete request that removes the row by
 * its position. The tapped comment's id, position and row height are kept in fields until these
 * later callbacks and onLayoutChanged use them.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.adapter.ReplyOrderAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.ReplyOrderItem;
import com.sylalio.kdw.bean.ReplyOrderList;
import com.sylalio.kdw.component.ApiConfig.ApiPath;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.ListDialogFragment;
import com.sylalio.kdw.fragment.dialog.MsgDialogFragment;
import com.sylalio.kdw.fragment.dialog.ReplyInputDialog;
import com.sylalio.kdw.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailReplyFragment extends BaseListFragment<ReplyOrderItem, ReplyOrderList> implements ReplyOrderAdapter.OnReplyActionListener, ReplyInputDialog.ReplyCallback {

    /**
     * Created once in setupListeners and used for both new comments and replies; only the hint
     * text changes.
     */
    private ReplyInputDialog replyDialog;//底部回复输入框

    private int orderId;//orderId
    /**
     * Index in dataList of the comment chosen for deletion; that index is removed when the delete
     * succeeds.
     */
    private int commentPosition;
    /**
     * 0 means a new top-level comment; otherwise it holds the id of the comment being replied to
     * or deleted, sent as commentId or orderCommentId.
     */
    private int orderCommentId;//评论的ID

    private LinearLayout bottomLine;

    ListDialogFragment actionDialog;//删除操作弹窗
    private MsgDialogFragment deleteDialog;//删除确认框
    /**
     * True when the input was opened from the bottom bar; onLayoutChanged skips its scroll in that
     * case.
     */
    private boolean isNewComment;//是否新加的评论

    /**
     * List position and pixel height of the row being replied to, both captured at tap time for
     * onLayoutChanged.
     */
    private int selectedPosition;
    private int viewHeight;

    private int scrollOffset = 0;
    /**
     * The list's on-screen position is measured on first use only; a y value of 0 at index 1 means
     * it has not been measured yet.
     */
    private int[] scrollLocation = new int[2];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_detail_reply, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetches the first page of comments once the activity is created.
        loadFirstPage();
    }

    @Override
    protected void onLoadFailed(String errorCode, String errorMessage) {
        // The bottom input bar is shown only while the list has loaded; onDataLoaded shows it
        // again.
        bottomLine.setVisibility(View.GONE);
    }

    @Override
    protected void setupListeners() {
        // Becomes -1 when the argument is missing, and is sent as-is in every request.
        orderId = getArguments().getInt("orderId", -1);
        replyDialog = new ReplyInputDialog();
        replyDialog.setCallback(this);
        bottomLine = (LinearLayout) findView(R.id.line_bottom);
        bottomLine.setOnClickListener(this);

        // Adds 10dp of top padding above the first row.
        int padding = CommonUtils.dpToPx(getActivity(), 10.0F);
        listView.setPadding(0, padding, 0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.line_bottom:
                // A user who is not logged in is sent to the login screen instead, and this tap
                // does nothing else.
                if (!ApplicationController.isLoggedIn()) {
                    startActivityForResult(newIntent(LoginOrRegisterActivity.class), 0);
                    return;
                }
                isNewComment = true;
                // Reset to 0 so publishComment posts a top-level comment rather than a reply to
                // the last tapped one.
                orderCommentId = 0;
                replyDialog.setHint("我也来说一句");
                // Showing a fragment instance that is already added would throw, so a second tap
                // while the dialog is open does nothing.
                if (!replyDialog.isAdded()) {
                    replyDialog.show(getChildFragmentManager(), "ReplyInputDialog");
                }
                break;
        }
    }

    @Override
    protected void onDataLoaded(boolean hasMore) {
        bottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
        params.put("orderId", orderId + "");
    }

    @Override
    public String getPreviousId() {
        // The paging cursor is the id of the last loaded comment; for example, if the last row has
        // id 812, "812" is sent. An empty list falls back to the base-class value.
        return dataList != null && dataList.size() > 0 ? (dataList.get(dataList.size() - 1).getOrderCommentId() + "") : super.getPreviousId();
    }

    @Override
    protected String getRequestUrl() {
        return ApiPath.commentList.getUrl();
    }

    @Override
    protected BaseAdapter createAdapter(ReplyOrderList data) {
        ReplyOrderAdapter replyOrderAdapter = new ReplyOrderAdapter(getActivity(), data.getList());
        replyOrderAdapter.setListener(this);
        return replyOrderAdapter;
    }

    /**
     * 评论
     */
    private void publishComment(Editable editable) {
        MobclickAgent.onEvent(getContext(), "ly_08_6");
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
        params.put("orderId", orderId + "");
        params.put("commentId", orderCommentId + "");
        // Collapses runs of newlines and runs of plain spaces, so "a\n\n\nb   c" becomes "a\nb c";
        // tabs and other whitespace are left as they are.
        String comment = editable.toString().replaceAll("\\n+", "\n").replaceAll("[ ]+", " ");
        params.put("comment", comment);
        VolleyHelper.request(ApiPath.pubishComment.getUrl(), params, new VolleyHelper.ResponseCallback<ReplyOrderItem>() {
                    @Override
                    public void onSuccess(ReplyOrderItem item) {
                        // If the empty or info state was showing, the list is switched in first so
                        // the new comment becomes visible.
                        if (!contentShown) {
                            contentShown = true;
                            ptrFrame.setVisibility(View.VISIBLE);
                            lineInfo.setVisibility(View.GONE);
                        }
                        // The new comment goes in at index 0 and the list scrolls to the top; the
                        // host activity is told the count rose by 1.
                        dataList.add(0, item);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(0);
                        replyDialog.dismissAllowingStateLoss();
                        ((OrderDetailActivity) getActivity()).notifyReplyChanged(1);
                        dismissProgressDialog();
                        showToast("留言成功");
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        showToast(errorMessage);
                        dismissProgressDialog();
                    }
                }
                , this);
    }

    private void showDeleteDialog() {
        if (deleteDialog == null) {
            View view = getLayoutInflater(null).inflate(R.layout.dialog_no_title, null);
            TextView topInfoText = (TextView) view.findViewById(R.id.tv_top);
            topInfoText.setText("确定要删除该留言?");
            deleteDialog = new MsgDialogFragment().setContent(view);
            // The cancel handler is attached once, when the dialog is built.
            deleteDialog.getContent().findViewById(R.id.btn_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismissAllowingStateLoss();
                        }
                    });
        }
        // The OK handler is reattached only while the dialog is not showing; it reads
        // orderCommentId at the moment OK is pressed.
        if (!deleteDialog.isAdded()) {
            deleteDialog.getContent().findViewById(R.id.btn_ok)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismissAllowingStateLoss();
                            showProgressDialog();
                            Map<String, String> params = new HashMap<>();
                            params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
                            params.put("orderCommentId", orderCommentId + "");
                            VolleyHelper.request(ApiPath.deleteComment.getUrl(), params, new VolleyHelper.ResponseCallback<ReplyOrderItem>() {
                                        @Override
                                        public void onSuccess(ReplyOrderItem item) {
                                            // Removes the row by the position recorded at tap
                                            // time, not by id; the host activity is then told the
                                            // count fell by 1.
                                            dataList.remove(commentPosition);
                                            adapter.notifyDataSetChanged();
                                            showToast("删除留言成功");
                                            dismissProgressDialog();
                                            ((OrderDetailActivity) getActivity()).notifyReplyChanged(-1);
                                        }

                                        @Override
                                        public void onError(String errorCode, String errorMessage) {
                                            showToast(errorMessage);
                                            dismissProgressDialog();
                                        }
                                    }
                                    , this);
                        }
                    });
            deleteDialog.show(getChildFragmentManager(), "Cancel");
        }
    }

    @Override
    public void onReplyAction(View view, final View v, ReplyOrderItem item, final int position) {
        switch (v.getId()) {
            case R.id.head:
            case R.id.real_name:
            case R.id.company_name:
                // An anonymous comment's business card opens only for its own author, matched by
                // mobile number; everyone else gets a toast.
                if (item.getAnonymousFlag() == 1 && !item.getMobile().equals(ApplicationController.getInstance().getUserMoblie())) {
                    showToast(getString(R.string.order_detail_anonymous_error));
                } else {
                    startActivity(newIntent(BusinessCardActivity.class).putExtra("userId", item.getUserId()));
                }
                break;
            default:
                if (!ApplicationController.isLoggedIn()) {
                    startActivityForResult(newIntent(LoginOrRegisterActivity.class), 0);
                    return;
                }
                // Ownership is decided by comparing mobile numbers: one's own comment opens the
                // delete action list, and anyone else's opens the reply input.
                orderCommentId = item.getOrderCommentId();
                commentPosition = position;
                if (ApplicationController.getInstance().getUserMoblie().equals(item.getMobile())) {
                    initViews();
                } else {
                    isNewComment = false;
                    orderCommentId = item.getOrderCommentId();
                    replyDialog.setHint("回复" + item.getRealName() + ":");
                    if (!replyDialog.isAdded()) {
                        replyDialog.show(getChildFragmentManager(), "ReplyInputDialog");
                    }
                    selectedPosition = position;
                    // The row's height is kept so onLayoutChanged can place the row's bottom just
                    // above the input.
                    viewHeight = view.getHeight();
                }
                break;
        }
    }

    /**
     * Builds the one-item action list lazily; clicking any item opens the delete confirmation and
     * closes the list.
     */
    public void initViews() {
        if (actionDialog == null) {
            actionDialog = new ListDialogFragment();
            ArrayList<Object> items = new ArrayList<>();
            items.add("删除");
            actionDialog.setItems(items);
            actionDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    showDeleteDialog();
                    actionDialog.dismissAllowingStateLoss();
                }
            });
        }
        if (!actionDialog.isAdded()) {
            actionDialog.show(getChildFragmentManager(), "Delete");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter and the data list together with the view, and resets isNewComment.
        isNewComment = false;
        adapter = null;
        dataList = null;
    }

    @Override
    public void onLayoutChanged(View bottom, int[] old, int[] now) {
        // Acts only when the bottom view has moved up (its y value decreased) while replying to a
        // comment.
        if (old[1] > now[1] && !isNewComment) {
            if (scrollLocation[1] == 0) {
                listView.getLocationOnScreen(scrollLocation);//仅第一次获取list在屏幕上的位置
            }
            // Places the selected row's bottom just above the input. For example, with an input at
            // y 1200, a row 150 high, the list at y 300 and a 2px divider, the offset is 748, so
            // the row spans screen y 1048 to 1198.
            scrollOffset = now[1] - viewHeight - scrollLocation[1] - listView.getDividerHeight();
            listView.setSelectionFromTop(selectedPosition, scrollOffset);
        }
    }

    @Override
    public void onSubmit(Editable editable) {
        publishComment(editable);
    }
}

/*
 * Shows the signed-in user's messages from the myMessage endpoint in a pull-to-refresh list. Each
 * pull-down requests another page of ten before the current first message and places the results
 * at the top. loadMessages is the single request path: a first load resets paging and replaces the
 * list, a pull load prepends, and both end by notifying the adapter and positioning the list
 * through scrollToPosition. A preview area stands in for the list while it is empty or before any
 * load has succeeded. Its icon also acts as a retry button that reloads after a one-second pause.
 */
package com.sylalio.kdw.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.NotifyMessageAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.NotifyMessage;
import com.sylalio.kdw.bean.NotifyMessageList;
import com.sylalio.kdw.component.ApiConfig.ApiPath;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.component.volley.VolleyHelper.ResponseCallback;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 最新消息
 */
public class NotifyFragment extends BaseFragment implements NotifyMessageAdapter.OnNotifyActionListener, XListView.OnXListViewListener {

    private XListView listView;
    private ArrayList<NotifyMessage> messages;
    private NotifyMessageAdapter adapter;

    /**
     * Created on the thread that constructs the fragment and used to delay list refreshes after
     * fast responses. mainHandler always targets the main looper and carries the retry reload.
     */
    private Handler refreshHandler = new Handler();
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            loadMessages(true);
        }
    };

    protected LinearLayout lineInfoLayout;
    protected ImageView previewIcon;
    protected TextView previewText;
    protected ProgressBar progressBar;

    /**
     * isEmpty reflects the merged list size after the last response. hasShownList records whether
     * the list has been made visible, which decides between the full preview and a toast on error.
     */
    private boolean isEmpty, hasShownList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notify, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lineInfoLayout = (LinearLayout) findView(R.id.line_info);
        previewIcon = (ImageView) findView(R.id.iv_pre);
        progressBar = (ProgressBar) findView(R.id.progress);
        previewText = (TextView) findView(R.id.tv_pre);
        listView = (XListView) findView(R.id.list);
        // Pull-up loading is switched off here, and onLoadMore is left empty to match.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        previewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewText.setText("加载中…");
                previewIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The reload runs one second after the tap. onDestroyView removes it so it cannot
                // fire once the views are gone.
                mainHandler.postDelayed(reloadRunnable, 1000L);
            }
        });
        loadMessages(true);
    }

    @Override
    public void onPullRefresh() {
        loadMessages(false);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Starts at 1, rises after each successful response, and returns to 1 on every first load.
     */
    private int page = 1;

    public String getPreviousId() {
        // The id of the top message, for example "205" when message 205 is first. Returns "-1"
        // when nothing is loaded, the same value page 1 always sends.
        return messages != null && messages.size() > 0 ? messages.get(0).getMessageId() + "" : "-1";
    }

    private void loadMessages(final boolean isFirst) {
        if (isFirst) page = 1;
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("pageNum", "10");
        params.put("previousId", page == 1 ? "-1" : getPreviousId());
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());

        final long start = System.currentTimeMillis();
        VolleyHelper.request(ApiPath.myMessage.getUrl(), params, new ResponseCallback<NotifyMessageList>() {
            @Override
            public void onSuccess(NotifyMessageList data) {
                ++page;
                if (isFirst) {
                    if (adapter == null) {
                        adapter = new NotifyMessageAdapter(getContext(), data.getMessageList());
                        adapter.setListener(NotifyFragment.this);
                        listView.setAdapter(adapter);
                    }
                    if (messages == null) {
                        messages = data.getMessageList();
                    } else {
                        messages.clear();
                        messages.addAll(0, data.getMessageList());
                    }
                    // After a first load the selection moves to the end of the list.
                    listView.setSelection(messages.size());
                } else {
                    messages.addAll(0, data.getMessageList());
                }
                isEmpty = messages.size() == 0;
                if (isEmpty) {
                    hasShownList = false;
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    previewIcon.setImageResource(R.drawable.no_item);
                    previewText.setText("暂时还没有记录哦");
                    previewIcon.setVisibility(View.VISIBLE);
                    lineInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    isEmpty = messages.size() == 0;
                    // The list is made visible and the preview hidden only on the first non-empty
                    // result. Later results leave the views as they are.
                    if (!isEmpty && !hasShownList) {
                        hasShownList = true;
                        listView.setVisibility(View.VISIBLE);
                        lineInfoLayout.setVisibility(View.GONE);
                    }
                }

                // Captured as a final so the delayed runnable scrolls by this response's page
                // size.
                final int size = data.getMessageList().size();
                //请求很快返回时延迟刷新列表
                long time = System.currentTimeMillis() - start;
                // A response that arrives within one second is notified once one second has
                // passed since the request. For example, a 300 ms response refreshes 700 ms
                // later. Slower responses refresh at once.
                if (time >= 0L && time <= 1000L) {
                    // A negative elapsed time, for example after the clock is set back, skips this
                    // delay and refreshes at once.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            scrollToPosition(size);
                        }
                    }, 1000L - time);
                } else {
                    adapter.notifyDataSetChanged();
                    scrollToPosition(data.getMessageList().size());
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(String code, String message) {
                // Before the list has ever been shown, the error fills the preview with the
                // message, a retry hint and the no-network icon. Afterwards only a toast appears.
                // Either way the pull animation is stopped.
                if (!hasShownList) {
                    previewText.setText(message + ",点击重试");
                    progressBar.setVisibility(View.GONE);
                    previewIcon.setImageResource(R.drawable.no_network);
                    previewIcon.setVisibility(View.VISIBLE);
                    lineInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    showToast(message);
                }
                listView.stopRefresh();
                dismissProgressDialog();
            }
        }, this);
    }

    @SuppressLint("NewApi")
    private void scrollToPosition(int size) {
        if (size == 0) {
            listView.stopRefresh();
            listView.setSelection(0);
        } else {
            // A page came from a pull-down (pull-up is off), so the refresh ends here too.
            listView.stopRefresh();
            // New rows occupy the positions just after the header, so position size + 1 is the row
            // that was on top before the prepend. The offset of header height plus one divider
            // leaves that row just under the header. Example: 10 new rows select position 11.
            listView.setSelectionFromTop(size + 1, listView.getmHeaderViewHeight() +
                listView.getDividerHeight());
        }
        // A page shorter than the requested 10 means nothing older is left, so pull-down is
        // switched off. For example, a page of 7 rows disables it.
        if (size < 10) listView.setPullRefreshEnable(false);
    }


    @Override
    public void onNotifyAction(String title, String content, String target) {
        CommonUtils.handlePushNotification(getContext(), title, content, target);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainHandler.removeCallbacks(reloadRunnable);
    }
}

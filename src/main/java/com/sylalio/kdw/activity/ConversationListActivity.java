/*
 * Shows the chat list with a system-notification row above it. onCreate adds a
 * MyConversationListFragment pointed at the library's conversation-list URI for private, group,
 * discussion and system chats. The notification row is filled from SharedPreferences values.
 * refreshNotify runs on every resume and whenever a ConversationListEvent of type 1 arrives, so
 * the row follows values written elsewhere. Tapping the row opens NotifyActivity.
 */
package com.sylalio.kdw.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.event.ConversationListEvent;
import com.sylalio.kdw.component.SoftKeyboardResizer;
import com.sylalio.kdw.fragment.MyConversationListFragment;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.util.PreferenceHelper;

import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话列表
 */
public class ConversationListActivity extends BaseActivity {
    private ImageView backView;
    private TextView titleView;
    private TextView notifyMsgView;
    private TextView notifyTimeView;
    private TextView unreadIcon;
    private RelativeLayout notifyLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        SoftKeyboardResizer.assistActivity(this);

        backView = (ImageView) findView(R.id.back);
        notifyMsgView = (TextView) findView(R.id.notify);
        notifyTimeView = (TextView) findView(R.id.notify_time);
        unreadIcon = (TextView) findView(R.id.rc_unread_message_icon);
        titleView = (TextView) findView(R.id.title);
        notifyLayout = (RelativeLayout) findView(R.id.rel_notify);

        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        titleView.setText("消息");

        notifyLayout.setOnClickListener(this);

//        加载会话列表Fragment
        MyConversationListFragment fragment = new MyConversationListFragment();
        // Each of the four type names is added as a query parameter with the value "false"; types
        // not listed are left out of the list.
        Uri uri = Uri.parse("rong://" + ConversationListActivity.this.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//讨论组
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//系统
                .build();
        fragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rong_content, fragment);
        transaction.commit();
        // Registered here and unregistered in onDestroy, so events reach this screen for its whole
        // lifetime, including while it is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.rel_notify:
//                跳转消息通知Activity
                startActivity(createIntent(NotifyActivity.class));
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
//      解绑事件通知
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
//        刷新系统消息
        refreshNotify();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ConversationListEvent(ConversationListEvent event) {
        // Only type 1 is handled; other types are ignored.
        switch (event.getType()) {
//            更新系统消息
            case 1: {
                refreshNotify();
                break;
            }
        }
    }

    /**
     * 刷新系统消息
     */
    private void refreshNotify() {
        // Guards against calls made before the views are bound.
        if (notifyTimeView != null && unreadIcon != null) {
//            刷新消息通知时间
            long notifyTime = PreferenceHelper.getLong(this, "notifyTime", 0L);
            // A stored time of 0, which is also the default when none was saved, leaves the time
            // view with its previous text.
            if (notifyTime > 0) {
                notifyTimeView.setText(CommonUtils.formatRelativeTime(notifyTime));
            }
//            刷新消息通知内容
            String notifyMsg = PreferenceHelper.getString(this, "notifyMsg", "");
            notifyMsgView.setText(notifyMsg);

//            刷新未读消息
            if(PreferenceHelper.getBoolean(this, "has_notify", false)){
                unreadIcon.setVisibility(View.VISIBLE);
            }else{
                unreadIcon.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Hosts a single chat through the IM library's ConversationFragment. The intent's data URI
 * supplies the target id, the title and, as its last path segment, the conversation type; these
 * are turned into the library's own conversation URI and handed to the fragment declared in the
 * layout. While alive, the activity listens on EventBus for typing notifications and swaps the
 * title between the default title and a typing hint, for the current chat only. Registration in
 * onCreate and unregistration in onDestroy are paired.
 */
package com.sylalio.kdw.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.event.ConversationEvent;
import com.sylalio.kdw.component.SoftKeyboardResizer;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.MessageTag;
import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationActivity extends BaseActivity {

    private Conversation.ConversationType conversationType;

    private String targetId;//聊天对象id

    private String targetIds;

    private String title;//聊天相关信息

    private ImageView backView;
    private TextView titleView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_chat);
        // 启动键盘时底部布局自适应上移
        SoftKeyboardResizer.assistActivity(this);
        backView = (ImageView) findView(R.id.back);
        titleView = (TextView) findView(R.id.title);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        adjustTitleMargin();
        // Must run before the title is set, because it fills the title field.
        handleIntent(getIntent());
//        默认标题
        titleView.setText(title);
//        注册eventBus
        EventBus.getDefault().register(this);
    }

    private void handleIntent(Intent intent) {
        // Requires intent data; a missing query parameter gives null.
        targetId = intent.getData().getQueryParameter("targetId");
        targetIds = intent.getData().getQueryParameter("targetIds");
        title = intent.getData().getQueryParameter("title");
        intent.getData().getLastPathSegment();
        // The last path segment must name a ConversationType constant ignoring case, e.g.
        // ".../private" becomes PRIVATE; any other value makes valueOf throw and onCreate fail.
        conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.ROOT));
        setConversationUri(conversationType, targetId);
    }


    private void setConversationUri(Conversation.ConversationType type, String targetId) {
        // The fragment comes from the layout, so setContentView has to run before this.
        ConversationFragment fragment = (ConversationFragment)getSupportFragmentManager().findFragmentById(R.id.conversation);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();

        fragment.setUri(uri);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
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


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ConversationEvent(ConversationEvent event) {
        switch (event.getType()) {
//            更新聊天对象对话时状态
            case 1: {
                // Type 1 events carry a list of three items in this order: conversation type,
                // target id and typing status collection. The casts fail on any other layout.
                ArrayList<Object> list = (ArrayList<Object>) event.getObject();
                updateTypingStatus((Conversation.ConversationType) list.get(0), (String) list.get(1), (Collection<TypingStatus>) list.get(2));
                break;
            }
        }
    }

    /**
     * 当对方正在输入时更新title
     * @param type 会话类型
     * @param targetId Id
     * @param typingStatus TypingStatus
     */
    public void updateTypingStatus(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatus) {
        if (titleView != null) {

            // Events for other chats are ignored, so a typing hint never shows in the wrong
            // conversation.
            if (type.equals(conversationType) && targetId.equals(this.targetId)) {
                int count = typingStatus.size();

                if (count > 0) {
                    Iterator<TypingStatus> iterator = typingStatus.iterator();
                    // Only the first status is read. Its content type is compared with the
                    // MessageTag value declared on TextMessage and VoiceMessage; any other type
                    // leaves the title unchanged.
                    String status = iterator.next().getTypingContentType();
                    MessageTag text = TextMessage.class.getAnnotation(MessageTag.class);
                    MessageTag voice = VoiceMessage.class.getAnnotation(MessageTag.class);

                    if (status.equals(text.value())) {
                        titleView.setText("对方正在输入…");
                    } else if (status.equals(voice.value())) {
                        titleView.setText("对方正在讲话…");
                    }
                } else {
                    // An empty collection means typing stopped, so the default title from the
                    // intent comes back.
                    titleView.setText(title);
                }
            }
        }
    }
}

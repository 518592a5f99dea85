// Stand-in for the closed RongCloud IMKit (io.rong.imkit.fragment.ConversationListFragment). No chat server is
// reached: the fragment is a plain text naming the conversation types its rong://<package>/conversationlist URI lists.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private TextView textView;

    public void setUri(Uri uri) {
        this.uri = uri;
        showUri();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        showUri();
        return textView;
    }

    private void showUri() {
        if (textView != null && uri != null) {
            StringBuilder types = new StringBuilder();
            for (String type : uri.getQueryParameterNames()) {
                types.append(types.length() > 0 ? "、" : "").append(typeLabel(type));
            }
            textView.setText("会话列表：" + types + "\n暂无会话");
        }
    }

    /** Called on a long press on a row's portrait; there are no rows here. */
    public boolean onPortraitItemLongClick(View v, UIConversation uiConversation) {
        return false;
    }

    /** The Chinese label of a conversation type's URI name, e.g. "private". */
    static String typeLabel(String type) {
        switch (type) {
            case "private":
                return "单聊";
            case "group":
                return "群组";
            case "discussion":
                return "讨论组";
            case "system":
                return "系统消息";
            default:
                return type;
        }
    }
}

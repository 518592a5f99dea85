/*
 * Gives the global conversation-list listener's long-click handler the first say on a portrait
 * long-click; when no listener is set or it returns false, the default handling runs, otherwise
 * the press counts as handled.
 */
package com.sylalio.kdw.fragment;

import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;

/**
 * 聊天会话列表
 */
public class MyConversationListFragment extends ConversationListFragment {

    @Override
    public boolean onPortraitItemLongClick(View v, UIConversation uiConversation) {
        boolean result = false;
        if (RongContext.getInstance().getConversationListBehaviorListener() != null) {
            result = RongContext.getInstance().getConversationListBehaviorListener().onConversationLongClick(getActivity(), v, uiConversation);
        }
        if (!result) {
            return super.onPortraitItemLongClick(v, uiConversation);
        }
        return true;
    }

}

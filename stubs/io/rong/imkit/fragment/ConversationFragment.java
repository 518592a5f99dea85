// Stand-in for the closed RongCloud IMKit (io.rong.imkit.fragment.ConversationFragment). No chat server is reached:
// the fragment is a plain text naming the conversation of its rong://<package>/conversation/<type>?targetId=<id> URI,
// with the target's name when RongIM.refreshUserInfoCache has been given it.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.UserInfo;

public class ConversationFragment extends Fragment {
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
            String targetId = uri.getQueryParameter("targetId");
            UserInfo user = RongContext.getInstance().getUserInfoFromCache(targetId);
            String target = user == null ? targetId : user.getName() + "（" + targetId + "）";
            textView.setText(ConversationListFragment.typeLabel(uri.getLastPathSegment()) + "：" + target + "\n暂无消息");
        }
    }
}

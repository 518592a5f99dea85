/*
 * Shows a post's comments as rows of "Name:" followed by the comment text, where the name opens
 * that commenter's business card. Each row stores its bound position in a holder, and a row tap
 * looks the comment up by that position and passes it to the CommentClickListener.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.bean.CircleItemComment;
import com.sylalio.kdw.view.touchspan.ClickableTouchSpan;

import java.util.List;

public class CommentListAdapter extends BaseListAdapter<CircleItemComment> implements View.OnClickListener {

    private static class CommentViewHolder {

        /**
         * Updated on every bind so onClick resolves the comment currently shown in the row.
         */
        int position;
        TextView contentView;
    }

    public interface CommentClickListener {
        void onCommentClick(CommentListAdapter adapter, CircleItemComment item);
    }

    private CommentClickListener listener;

    public CommentListAdapter(Context context, List<CircleItemComment> items) {
        super(context, items);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are comment ids.
        return getItem(position).getCommentId();
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.circle_reply_item, parent, false);

        CommentViewHolder holder = new CommentViewHolder();
        holder.contentView = findViewById(view, R.id.reply);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position, final CircleItemComment item) {
        CommentViewHolder holder = (CommentViewHolder) view.getTag();
        holder.position = position;

        bindContent(holder.contentView, item);
        // The adapter itself handles row taps, finding the holder through the row view's tag.
        view.setOnClickListener(this);
    }

    private void bindContent(TextView view, final CircleItemComment item) {
        // The commenter's name with a colon comes first, e.g. "Li:" before the comment text.
        SpannableStringBuilder builder = new SpannableStringBuilder(item.getCRealName() + ":");

        // The clickable span covers only the name and colon; the comment text appended afterwards
        // is outside it.
        builder.setSpan(new ClickableTouchSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), BusinessCardActivity.class);
                intent.putExtra("userId", item.getCUserId());
                getContext().startActivity(intent);
            }
        }, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(item.getComment());
        view.setText(builder);
    }

    @Override
    public void onClick(View view) {
        CommentViewHolder holder = (CommentViewHolder) view.getTag();
        // Taps are ignored when no listener is set or the tapped view carries no holder.
        if (listener == null || holder == null) {
            return;
        }
        listener.onCommentClick(CommentListAdapter.this, getItem(holder.position));
    }

    public void setListener(CommentClickListener listener) {
        this.listener = listener;
    }
}

/*
 * Shows replies on an order detail as list rows with portrait, name, company, relative time and a
 * remark that may be prefixed with the name being answered. Taps on the name, company, portrait,
 * top layout and remark all go to one optional listener, along with the row view, the tapped view,
 * the item and its position. The listener field is read at click time, so setListener takes effect
 * for rows already bound. Anonymous items replace the name with a fixed label, hide the company
 * and badge, and use a fixed head drawable.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.ReplyOrderItem;
import com.sylalio.kdw.component.glide.transform.RoundedTransformation;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.touchspan.ClickableTouchSpan;

import java.util.ArrayList;

/**
 * 回复抢单适配器
 * 
 */
public class ReplyOrderAdapter extends BaseListAdapter<ReplyOrderItem> {

    public interface OnReplyActionListener {

        void onReplyAction(View itemView, View view, ReplyOrderItem item, int position);
    }

    private RoundedTransformation roundTransform;
    private OnReplyActionListener listener;
    public ReplyOrderAdapter(Context context, ArrayList<ReplyOrderItem> list) {
        super(context, list);
        roundTransform = new RoundedTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.head_round_radius), 0);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the replying user's id.
        return getItem(position).getUserId();
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_order_detail_reply_item, parent,
                false);

        ReplyOrderViewHolder viewHolder = new ReplyOrderViewHolder();
        viewHolder.nameView = findViewById(view, R.id.real_name);
        viewHolder.headView = findViewById(view, R.id.head);
        viewHolder.companyView = findViewById(view, R.id.company_name);

        viewHolder.timeView = findViewById(view, R.id.create_time);

        viewHolder.topLayout = findViewById(view, R.id.line_top);
        viewHolder.remarkView = findViewById(view, R.id.remark);

        viewHolder.verifyView = findViewById(view, R.id.is_verify);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(final View itemView, final int position, final ReplyOrderItem item) {
        final ReplyOrderViewHolder viewHolder = (ReplyOrderViewHolder) itemView.getTag();

        viewHolder.nameView.setText(item.getRealName());
        viewHolder.companyView.setText(item.getCompanyName());
        viewHolder.timeView.setText(CommonUtils.formatRelativeTime(item.getCreateTime()));

        // One handler per bind captures this row's item and position, so a reused row view reports
        // the item it currently shows.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ReplyOrderAdapter.this.listener != null) {
                    ReplyOrderAdapter.this.listener.onReplyAction(itemView, view, item, position);
                }
            }
        };

        // Without an answer-to name the remark is the plain comment; otherwise it becomes a fixed
        // prefix, the name and a colon, then the comment.
        if(TextUtils.isEmpty(item.getAnswerTo())) {
            viewHolder.remarkView.setText(item.getComment());
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder("回复 ");
            int startLen = ssb.length();
            ssb.append(item.getAnswerTo() + ": ");

            // The span covers the name and its colon only: with the 3-character prefix and name
            // "abc", the text so far is 8 characters and the span runs from 3 to 8.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the comment appended next outside it.
            ssb.setSpan(new ClickableTouchSpan() {
                @Override
                public void onClick(View widget) {
                }
            }, startLen, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(item.getComment());
            viewHolder.remarkView.setText(ssb);
        }

        viewHolder.nameView.setOnClickListener(listener);
        viewHolder.companyView.setOnClickListener(listener);
        viewHolder.headView.setOnClickListener(listener);
        viewHolder.topLayout.setOnClickListener(listener);
        viewHolder.remarkView.setOnClickListener(listener);

        if(item.getAnonymousFlag() == 1) {
            viewHolder.nameView.setText("甩单人");
            // INVISIBLE rather than GONE keeps the company's space in the layout.
            viewHolder.companyView.setVisibility(View.INVISIBLE);

            Glide.with(getContext())
                    .load(Integer.valueOf(R.drawable.niming))
                    .bitmapTransform(roundTransform)
                    .into(viewHolder.headView);

            viewHolder.verifyView.setVisibility(View.GONE);
        } else {
            // Unlike the anonymous branch, this one keeps the real name set above.
            viewHolder.verifyView.setVisibility(item.getVerifyStatus() == 1? View.VISIBLE: View.GONE);

            Glide.with(getContext())
                    .load(item.getPortraitUrl())
                    .bitmapTransform(roundTransform)
                    .placeholder(R.drawable.head_default)
                    .into(viewHolder.headView);

            // Made visible again because a row view that last showed an anonymous item would still
            // have it hidden.
            viewHolder.companyView.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(OnReplyActionListener listener) {
        this.listener = listener;
    }

    private static class ReplyOrderViewHolder {
        ImageView headView;
        TextView nameView;
        TextView companyView;

        LinearLayout topLayout;
        TextView timeView;
        TextView remarkView;

        TextView verifyView;
    }

}

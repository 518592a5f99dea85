/*
 * Shows notification messages as list rows with title, content and a relative time, and forwards a
 * tapped row's business type, business id and unread message id to an optional listener. bindView
 * attaches a fresh click listener to the whole row on every bind, capturing that row's message.
 * The adapter's listener field is read when the click happens, so setListener can be called before
 * or after rows are shown.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.NotifyMessage;
import com.sylalio.kdw.util.CommonUtils;

import java.util.List;

/**
 * 消息列表适配器
 * 
 */
public class NotifyMessageAdapter extends BaseListAdapter<NotifyMessage> {

	public interface OnNotifyActionListener {

		/**
		 * readMessageIds is empty for an already-read message (read flag 1), otherwise the message
		 * id as text.
		 */
		void onNotifyAction(String businessType, String orderId, String readMessageIds);
	}

    private OnNotifyActionListener listener;

	public NotifyMessageAdapter(Context context, List<NotifyMessage> list) {
		super(context, list);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getMessageId();
	}

	@Override
	protected View createView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_notify_item, parent,
				false);

		NotifyViewHolder viewHolder = new NotifyViewHolder();
		viewHolder.titleView = findViewById(view, R.id.title);
		viewHolder.contentView = findViewById(view, R.id.content);
		viewHolder.timeView = findViewById(view, R.id.time);

		view.setTag(viewHolder);
		return view;
	}

	@Override
	protected void bindView(View view, int position, final NotifyMessage message) {
		NotifyViewHolder viewHolder = (NotifyViewHolder) view.getTag();
        viewHolder.titleView.setText(message.getTitle());
        viewHolder.contentView.setText(message.getContent());
        // operateTime is parsed as a long before formatting; text that is not a valid long makes
        // Long.parseLong throw NumberFormatException.
        viewHolder.timeView.setText(CommonUtils.formatRelativeTime(Long.parseLong(message.getOperateTime())));

		//设置点击事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null) {
					listener.onNotifyAction(message.getBusinessType(), message.getBusinessId(),
							message.getReadFlag() == 1? "": "" + message.getMessageId());
				}
			}
		});
	}

    public void setListener(OnNotifyActionListener listener) {
        this.listener = listener;
    }

    private static class NotifyViewHolder {
		TextView titleView;
		TextView contentView;
		TextView timeView;
	}

}

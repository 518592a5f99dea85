/*
 * Shows invited accounts as list rows, each with a name and a creation time formatted by
 * CommonUtils.formatMinute. createView inflates the row and stores its text views in a holder on
 * the view's tag; bindView reads that holder back, so any view it receives must have come from
 * createView.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.InviteAccount;
import com.sylalio.kdw.util.CommonUtils;

import java.util.List;

/**
 * 邀请账户列表适配器
 * 
 */
public class InviteAccountAdapter extends BaseListAdapter<InviteAccount> {

	public InviteAccountAdapter(Context context, List<InviteAccount> list) {
		super(context, list);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the account's user id rather than the position, unlike the reward and
		// credit lists.
		return getItem(position).getUserId();
	}

	@Override
	protected View createView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_invite_item, parent,
				false);

		InviteAccountViewHolder viewHolder = new InviteAccountViewHolder();
		viewHolder.nameView = findViewById(view, R.id.tv_name);
		viewHolder.timeView = findViewById(view, R.id.tv_time);

		view.setTag(viewHolder);
		return view;
	}

	@Override
	protected void bindView(View view, int position, InviteAccount account) {
		InviteAccountViewHolder viewHolder = (InviteAccountViewHolder) view.getTag();
		viewHolder.nameView.setText(account.getName());
        viewHolder.timeView.setText(CommonUtils.formatMinute(account.getCreateTime()));
	}

	private static class InviteAccountViewHolder {
		TextView nameView;
		TextView timeView;
	}
}

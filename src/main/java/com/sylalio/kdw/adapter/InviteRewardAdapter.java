/*
 * Shows registration reward records as list rows with a title, an amount, a mobile number and a
 * minute-formatted creation time. createView inflates the row and caches its four text views in a
 * holder set as the view's tag, and bindView fills them from one reward, relying on that tag.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.InviteReward;
import com.sylalio.kdw.util.CommonUtils;

import java.util.List;

/**
 * 注册奖励适配器
 * 
 */
public class InviteRewardAdapter extends BaseListAdapter<InviteReward> {

	public InviteRewardAdapter(Context context, List<InviteReward> list) {
		super(context, list);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no key of their own here, so the id is simply the position.
		return position;
	}

	@Override
	protected View createView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_reward_item, parent,
				false);

		InviteRewardViewHolder viewHolder = new InviteRewardViewHolder();
		viewHolder.titleView = findViewById(view, R.id.title_name);
        viewHolder.amountView = findViewById(view, R.id.amount);
        viewHolder.mobileView = findViewById(view, R.id.mobile);
        viewHolder.createTimeView = findViewById(view, R.id.create_time);
		// The holder rides on the tag so bindView can reach the four views without repeating the
		// findViewById lookups.
		view.setTag(viewHolder);
		return view;
	}

	@Override
	protected void bindView(View view, int position, final InviteReward reward) {
		InviteRewardViewHolder viewHolder = (InviteRewardViewHolder) view.getTag();
        viewHolder.titleView.setText(reward.getTitleName());
        viewHolder.amountView.setText(reward.getAmount());
        viewHolder.mobileView.setText(reward.getMobile());
        viewHolder.createTimeView.setText(CommonUtils.formatMinute(reward.getCreateTime()));
	}

	private static class InviteRewardViewHolder {
		TextView titleView;
        TextView amountView;
		TextView mobileView;
        TextView createTimeView;
	}
}

/*
 * Shows one row per AcceptItem, with portrait, name, time, company and action areas whose
 * visibility depends on state set from outside. createView inflates list_order_detail_item, caches
 * its views in a ViewHolder and registers the adapter as click handler for five action areas.
 * bindView fills a row and tags each action area with its position. onClick turns that tag back
 * into an item and forwards the action to the OnAcceptActionListener. Role, mine, matchStatus and
 * locked are read at bind or click time, so a change shows only on rows bound afterwards.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.AcceptItem;
import com.sylalio.kdw.component.glide.transform.RoundedTransformation;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.RoundRectProgressBar;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class AcceptItemAdapter extends BaseListAdapter<AcceptItem> implements
		OnClickListener {
	/**
	 * Receives row actions; clicks are dropped while this is null or while locked is true.
	 */
	private OnAcceptActionListener listener;
	private RoundedTransformation roundTransformation;
	/**
	 * Together with role, decides which rows show the remark, rebate, unread mark and button bar.
	 */
	private boolean mine = false;
	private int role;
	private boolean locked = false;
	private int matchStatus;

	public AcceptItemAdapter(Context context, List<AcceptItem> items) {
		super(context, items);
		// One rounded transformation, sized from head_round_radius, is built here and reused for
		// every portrait load.
		roundTransformation = new RoundedTransformation(context,context.getResources().getDimensionPixelSize(R.dimen.head_round_radius),0);
	}

	
	@Override
	public long getItemId(int position) {
		// Ids are acceptor ids, so indexOfItemId in the base class finds a row by acceptor.
		return getItem(position).getAcceptorId();
	}

	@Override
	protected View createView(Context context, int position, ViewGroup parent) {
		View root = LayoutInflater.from(context).inflate(
				R.layout.list_order_detail_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.headImage = findViewById(root, R.id.head);
		holder.realName = findViewById(root, R.id.real_name);
		holder.createTime = findViewById(root, R.id.create_time);
		holder.remark = findViewById(root, R.id.remark);
		holder.companyName = findViewById(root, R.id.company_name);
		holder.typeIcon = findViewById(root, R.id.iv_type);
		holder.lineTop = findViewById(root, R.id.line_top);
		holder.lineButton = findViewById(root, R.id.line_button);
		holder.linePhone = findViewById(root, R.id.line_phone);
		holder.lineCooperate = findViewById(root, R.id.line_cooperate);
		holder.lineTalk = findViewById(root, R.id.line_talk);
		holder.lineSend = findViewById(root, R.id.line_send);
		holder.verifyStatus = findViewById(root,R.id.is_verify);
		holder.typeIcon = findViewById(root,R.id.iv_type);
		holder.lineMatchProcess = findViewById(root,R.id.line_match_process);
		holder.matchProgress = findViewById(root,R.id.match_process);
		holder.rebate = findViewById(root,R.id.rebate);
		holder.readStatus = findViewById(root,R.id.read_status);
		// Listeners are attached once per inflated row; the position tags rewritten on each bind
		// tell onClick which item was hit.
		holder.linePhone.setOnClickListener(this);
		holder.lineCooperate.setOnClickListener(this);
		holder.lineTalk.setOnClickListener(this);
		holder.lineTop.setOnClickListener(this);
		holder.lineSend.setOnClickListener(this);
		root.setTag(holder);
		return root;
	}

	@Override
	protected void bindView(View view, int position, AcceptItem item) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.realName.setText(item.getRealName());
		holder.createTime.setText(CommonUtils.formatRelativeTime(item
				.getCreateTime()));
		holder.companyName.setText(item.getCompanyName());
		// Reset to visible on every bind because a reused row may have been hidden by the status
		// switch below.
		holder.typeIcon.setVisibility(View.VISIBLE);
		holder.verifyStatus.setVisibility(item.getVerifyStatus()==1?View.VISIBLE:View.GONE);
		// The unread mark shows only when the item's read status is not 1, role is below 103 and
		// mine is set. For example, role 102 with mine true and read status 0 shows it, while role
		// 103 hides it.
		holder.readStatus.setVisibility(item.getReadStatus()!=1&&role<103&&mine?View.VISIBLE:View.GONE);
		// Roles 103 and 105, or the owner, see the rebate and order description, and the remark
		// hides itself when the description is empty. The match bar appears only when matchStatus
		// is 301, 302 or 303; every other case hides it so that recycled rows do not keep it.
		if (role==103||role==105||mine) {
			holder.rebate.setVisibility(View.VISIBLE);
			holder.rebate.setText(item.getRebate());
			holder.remark.setText(item.getOrderDesc());
			holder.remark
					.setVisibility(TextUtils.isEmpty(holder.remark.getText()) ? View.GONE
							: View.VISIBLE);
			
			if(getMatchStatus()==301||getMatchStatus()==302||getMatchStatus()==303){
				holder.matchProgress.setCurrentProgress(item.getMatchProgress());
				holder.lineMatchProcess.setVisibility(View.VISIBLE);
			}else{
				holder.lineMatchProcess.setVisibility(View.GONE);
			}
		} else {
			holder.remark.setVisibility(View.GONE);
			holder.rebate.setVisibility(View.GONE);
			holder.lineMatchProcess.setVisibility(View.GONE);
		}
		// Status 202 swaps talk for cooperate, and 203 hides both. For these two statuses the icon
		// shows rob_ing or rob_end unless role is above 103. Any other status shows talk with no
		// icon.
		switch (item.getStatus()) {
		case 202:
			holder.lineTalk.setVisibility(View.GONE);
			holder.lineCooperate.setVisibility(View.VISIBLE);
			if(role>103){
				holder.typeIcon.setVisibility(View.GONE);
			}else{
				holder.typeIcon.setImageResource(R.drawable.rob_ing);
			}
			break;
		case 203:
			holder.lineTalk.setVisibility(View.GONE);
			holder.lineCooperate.setVisibility(View.GONE);
			if(role>103){
				holder.typeIcon.setVisibility(View.GONE);
			}else{
				holder.typeIcon.setImageResource(R.drawable.rob_end);
			}
			break;
		default:
			holder.lineTalk.setVisibility(View.VISIBLE);
			holder.lineCooperate.setVisibility(View.GONE);
			holder.typeIcon.setVisibility(View.GONE);
			break;
		}
		com.bumptech.glide.Glide.with(getContext()).load(item.getPortraitUrl())
				.bitmapTransform(new com.bumptech.glide.load.Transformation[]{roundTransformation})
				.placeholder(R.drawable.head_default).into(holder.headImage);

		// Tags are rewritten on each bind because recycled views move between positions.
		holder.linePhone.setTag(Integer.valueOf(position));
		holder.lineCooperate.setTag(Integer.valueOf(position));
		holder.lineTop.setTag(Integer.valueOf(position));
		holder.lineTalk.setTag(Integer.valueOf(position));
		holder.lineSend.setTag(Integer.valueOf(position));

		// The button bar shows only for a logged-in owner whose role is below 103.
		if (ApplicationController.isLoggedIn()) {
			holder.lineButton.setVisibility((isMine()&&role<103) ? View.VISIBLE
					: View.GONE);
		} else {
			holder.lineButton.setVisibility(View.GONE);
		}
		// Pushes the acceptor id as a string, the name and the portrait into RongIM's user cache,
		// using a null portrait Uri when the URL is null.
		if(RongIM.getInstance()!=null){
			RongIM.getInstance().refreshUserInfoCache(new UserInfo(""+item.getAcceptorId()+"",item.getRealName(),item.getPortraitUrl()==null?null:Uri.parse(item.getPortraitUrl())));
		}
	}

	public void onClick(View v) {
		if (listener != null&&!locked) {
			// The tag set in bindView gives the position, and the clicked view's id chooses the
			// listener call.
			AcceptItem accept = getItem(((Integer)v.getTag()).intValue());
			switch (v.getId()) {
			case R.id.line_top:
				listener.onItemClick(accept);
				break;
			case R.id.line_phone:
				listener.onCallPhone(accept.getMobile());
				break;
			case R.id.line_send:
				listener.onSend(accept.getAcceptorId(), accept.getRealName());
				break;
			case R.id.line_talk:
				listener.onTalk(accept);
				break;
			case R.id.line_cooperate:
				listener.onCooperate(v,accept);
				break;
			default:
				break;
			}
		}
	}

	public void setOnAcceptActionListener(OnAcceptActionListener listener) {
		this.listener = listener;
	}

	public boolean isMine() {
		return mine;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}
	
	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}


	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}


	public int getMatchStatus() {
		return matchStatus;
	}


	public void setMatchStatus(int matchStatus) {
		this.matchStatus = matchStatus;
	}

	private static class ViewHolder {
		ImageView headImage;
		TextView realName, createTime, remark, companyName,verifyStatus,rebate;
		ImageView typeIcon;
		LinearLayout lineTop, lineButton, linePhone, lineCooperate, lineTalk,
				lineSend,lineMatchProcess;
		RoundRectProgressBar matchProgress;
		TextView readStatus;
	}

	public interface OnAcceptActionListener {
		void onCallPhone(String mobile);

		void onTalk(AcceptItem accept);

		void onCooperate(View v,AcceptItem accept);

		void onItemClick(AcceptItem accept);

		void onSend(int userId, String realName);

	}
}

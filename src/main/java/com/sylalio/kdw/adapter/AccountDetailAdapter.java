/*
 * Lists account entries with title, amount, time and balance, plus an info icon that shows only
 * for entries carrying order detail text. The icon's position tag, set on each bind, lets onClick
 * find the item and hand it to OnInfoClickListener together with the row and the icon.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.AccountDetailItem;
import com.sylalio.kdw.util.CommonUtils;

import java.util.List;

public class AccountDetailAdapter extends BaseListAdapter<AccountDetailItem> implements
		OnClickListener {
	private OnInfoClickListener listener;

	public AccountDetailAdapter(Context context, List<AccountDetailItem> items) {
		super(context, items);
	}

	

	@Override
	protected View createView(Context context, int position, ViewGroup parent) {
		View root = LayoutInflater.from(context).inflate(
				R.layout.list_account_detail_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.titleName = findViewById(root, R.id.title_name);
		holder.amount = findViewById(root, R.id.amount);
		holder.createTime = findViewById(root, R.id.create_time);
		holder.surplusAmount = findViewById(root, R.id.surplus_amount);
		holder.infoIcon = findViewById(root, R.id.iv_info);
		holder.infoIcon.setOnClickListener(this);
		root.setTag(holder);
		return root;
	}

	@Override
	protected void bindView(View view, int position, AccountDetailItem item) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.titleName.setText(item.getTitleName());
		holder.amount.setText(item.getAmount());
		holder.createTime.setText(CommonUtils.formatMinute(item.getCreateTime()));
		holder.surplusAmount.setText(item.getSurplusAmount());
		// A null or empty order detail hides the icon, so it cannot be tapped on such rows.
		holder.infoIcon.setVisibility(TextUtils.isEmpty(item.getOrderDetail())?View.GONE:View.VISIBLE);
		// Rewritten on each bind because rows are reused at other positions.
		holder.infoIcon.setTag(Integer.valueOf(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_info:
			if(listener!=null){
				// The icon's grandparent is passed as the row, so the layout must keep the icon
				// exactly two levels below the row's root view. Nothing happens when no listener
				// is set.
				listener.onInfoClick((View)v.getParent().getParent(),v,getItem(((Integer)v.getTag()).intValue()));
			}
			break;
		default:
			break;
		}
	}

	private static class ViewHolder {
		TextView titleName,amount,createTime,surplusAmount;
		ImageView infoIcon;
	}
	
	public void setOnInfoClickListener(OnInfoClickListener listener){
		this.listener = listener;
	}
	
	public interface OnInfoClickListener{
		void onInfoClick(View row,View infoButton,AccountDetailItem item);
	}
}

/*
 * Shows followed users as list rows with a rounded portrait, name, company and a verified badge
 * shown only for verify status 1. createView caches the views in a holder on the row tag, and
 * bindView fills them, sharing one RoundedTransformation across all portrait loads.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.RelationItem;
import com.sylalio.kdw.component.glide.transform.RoundedTransformation;

import java.util.List;

/**
 * 我的关注适配器
 * 
 */
public class RelationAdapter extends BaseListAdapter<RelationItem> {

	private RoundedTransformation roundTransform;
	public RelationAdapter(Context context, List<RelationItem> list) {
		super(context, list);
		roundTransform = new RoundedTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.head_round_radius), 0);
	}

	@Override
	public long getItemId(int position) {
		RelationItem item = getItem(position);
		// The follow id is used when it is non-empty, otherwise getBeFollowId; e.g. an empty
		// follow id and a getBeFollowId of "42" gives row id 42.
		String idStr = TextUtils.isEmpty(item.getFollowId())? item.getBeFollowId(): item.getFollowId();

		// Long.parseLong throws NumberFormatException if the chosen id is null or not a valid
		// long, so whichever id is chosen must be numeric text.
		long itemId = Long.parseLong(idStr);
		return itemId;
	}

	@Override
	protected View createView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_my_relation_item, parent,
				false);

		RelationViewHolder viewHolder = new RelationViewHolder();
		viewHolder.headView = findViewById(view, R.id.head);
		viewHolder.nameView = findViewById(view, R.id.name);
		viewHolder.companyView = findViewById(view, R.id.company_name);
		viewHolder.verifyView = findViewById(view, R.id.is_verify);

		view.setTag(viewHolder);
		return view;
	}

	@Override
	protected void bindView(View view, int position, RelationItem item) {
		final RelationViewHolder viewHolder = (RelationViewHolder) view.getTag();
        viewHolder.nameView.setText(item.getName());

        viewHolder.companyView.setText(item.getCompanyName());

		viewHolder.verifyView.setVisibility(item.getVerifyStatus() == 1? View.VISIBLE: View.GONE);

		// The placeholder fills the image until the portrait URL has loaded.
		Glide.with(getContext())
				.load(item.getPortraitUrl())
				.bitmapTransform(roundTransform)
				.placeholder(R.drawable.head_default)
				.into(viewHolder.headView);
	}


	private static class RelationViewHolder {
		ImageView headView;
		TextView nameView;
		TextView companyView;
		TextView verifyView;
	}

}

/*
 * Renders rows for a list of meets: the organiser's name, company and city, the title, a type
 * label, the start time, the place, flag badges and a rounded portrait. The constructor loads the
 * type labels once and builds one rounded transformation that every row shares. createView
 * inflates a row and caches its views in a tag-held holder, and bindView fills those views from a
 * MeetItem. Row ids are party ids.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.MeetItem;
import com.sylalio.kdw.component.glide.transform.RoundedTransformation;
import com.sylalio.kdw.util.CommonUtils;

import java.util.List;

public class MeetListAdapter extends BaseListAdapter<MeetItem> {

	/**
	 * Labels from the meet string array, passed with each item's type code to
	 * CommonUtils.setTextFromOptionsByCode to choose the text shown.
	 */
	private String[] meetTypes;
	/**
	 * Built once from the head_round_radius dimension in pixels, with 0 as its last argument, and
	 * reused for every portrait load instead of being created per row.
	 */
	private RoundedTransformation portraitTransform;
	
	public MeetListAdapter(Context context, List<MeetItem> items) {
		super(context, items);
		meetTypes = context.getResources().getStringArray(R.array.meet);
		portraitTransform = new RoundedTransformation(context, 
				context.getResources().getDimensionPixelSize(R.dimen.head_round_radius), 0);
	}

	@Override
	public long getItemId(int position) {
		// The party id serves as the row id.
		return getItem(position).getPartyId();
	}
	
	@Override
	protected View createView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_meet_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.headView = (ImageView) findViewById(view, R.id.head);
		holder.nameView = (TextView) findViewById(view, R.id.real_name);
		holder.companyView = (TextView) findViewById(view, R.id.company_name);
		holder.cityView = (TextView) findViewById(view, R.id.city_name);
		holder.titleView = (TextView) findViewById(view, R.id.meet_title);
		holder.typeView = (TextView) findViewById(view, R.id.type);
		holder.timeView = (TextView) findViewById(view, R.id.start_time);
		holder.placeView = (TextView) findViewById(view, R.id.place);
		holder.statusView = (ImageView) findViewById(view, R.id.iv_status);
		holder.topView = (TextView) findViewById(view, R.id.is_top);
		holder.supportView = (TextView) findViewById(view, R.id.is_support);
		holder.verifyView = (TextView) findViewById(view, R.id.is_verify);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View view, int position, MeetItem meet) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Every field is set on each bind because the row may be reused and still hold another
		// meet's values.
		holder.nameView.setText(meet.getRealName());
		holder.companyView.setText(meet.getCompanyName());
		holder.cityView.setText(meet.getCityName());
		holder.titleView.setText(meet.getTitle());
		CommonUtils.setTextFromOptionsByCode(meet.getType(), holder.typeView, meetTypes);
		holder.timeView.setText(CommonUtils.formatMinute(meet.getStartTime()));
		holder.placeView.setText(meet.getPlace());
		// Each badge is both shown and hidden explicitly so that a reused row drops old badges.
		// The status image shows only when status is 0; the top, verified and sponsored labels
		// show only when their flag is 1. Any other value hides the view with GONE.
		holder.statusView.setVisibility(meet.getStatus() == 0 ? View.VISIBLE : View.GONE);
		holder.topView.setVisibility(meet.getIsTop() == 1 ? View.VISIBLE : View.GONE);
		holder.verifyView.setVisibility(meet.getVerifyStatus() == 1 ? View.VISIBLE : View.GONE);
		holder.supportView.setVisibility(meet.getIsSponsored() == 1 ? View.VISIBLE : View.GONE);
		// The shared rounded transformation is applied to each loaded portrait, and the default
		// head shows while it loads.
		com.bumptech.glide.Glide.with(getContext()).load(meet.getPortraitUrl())
		.bitmapTransform(new com.bumptech.glide.load.Transformation[]{portraitTransform}).placeholder(R.drawable.head_default).into(holder.headView);
	}
	
	private static class ViewHolder {
		public ImageView headView;
		public TextView nameView;
		public TextView companyView;
		public TextView cityView;
		public TextView typeView;
		public TextView titleView;
		public TextView timeView;
		public TextView placeView;
		public ImageView statusView;
		public TextView topView;
		public TextView verifyView;
		public TextView supportView;
	}

}

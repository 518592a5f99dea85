/*
 * Shows the users of a meet as a row of avatars. createView inflates a row and keeps its ImageView
 * in a holder in the tag, and bindView reads that holder back to load the user's portrait with
 * Glide.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.MeetDetailUser;

import java.util.List;

public class MeetDetailUserAdapter extends BaseListAdapter<MeetDetailUser> {

	public MeetDetailUserAdapter(Context context, List<MeetDetailUser> users) {
		super(context, users);
	}

	@Override
	public long getItemId(int position) {
		// The user id serves as the row id, so ids follow the data rather than the position.
		return getItem(position).getUserId();
	}
	
	@Override
	protected View createView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.meet_detail_user_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.avatarView = (ImageView) findViewById(view, R.id.head);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View view, int position, MeetDetailUser user) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// The default head shows while the image loads. dontAnimate skips Glide's fade, so a
		// reused row switches image at once.
		com.bumptech.glide.Glide.with(getContext()).load(user.getPortraitUrl()).placeholder(R.drawable.head_default)
		.dontAnimate().into(holder.avatarView);
	}
	
	private static class ViewHolder {
		public ImageView avatarView;
	}

}

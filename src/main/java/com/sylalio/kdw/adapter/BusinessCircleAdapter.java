/*
 * Shows one image per item: each string is an image URL that Glide loads into the row's head view,
 * rounded by a single shared transformation. Ids are simply positions.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.component.glide.transform.RoundedTransformation;

import java.util.List;

public class BusinessCircleAdapter extends BaseListAdapter<String> {
	private RoundedTransformation roundTransformation;

	public BusinessCircleAdapter(Context context, List<String> items) {
		super(context, items);
		roundTransformation = new RoundedTransformation(context,context.getResources().getDimensionPixelSize(R.dimen.head_round_radius),0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View createView(Context context, int position, ViewGroup parent) {
		View root = LayoutInflater.from(context).inflate(
				R.layout.business_circle_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.image = findViewById(root, R.id.head);
		root.setTag(holder);
		return root;
	}

	@Override
	protected void bindView(View view, int position, String item) {
		ViewHolder holder = (ViewHolder) view.getTag();
        // pictures_no shows until the image arrives. Each bind starts a new Glide load into the
        // same ImageView, which replaces any load the recycled row still had pending.
        com.bumptech.glide.Glide.with(getContext()).load(item).bitmapTransform(new com.bumptech.glide.load.Transformation[]{roundTransformation}).placeholder(R.drawable.pictures_no).into(holder.image);
	}

	private static class ViewHolder {
		ImageView image;
	}
}

/*
 * Shows industry search results as list rows with a rounded portrait, name, city, company and a
 * verified badge. createView caches the child views in a holder on the row's tag, and bindView
 * fills them from one item. One RoundedTransformation built from head_round_radius is shared by
 * every portrait load.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.SearchIndustryItem;
import com.sylalio.kdw.component.glide.transform.RoundedTransformation;

import java.util.List;

/**
 * 行业搜索列表适配器
 * 
 */
public class SearchIndustryAdapter extends BaseListAdapter<SearchIndustryItem> {

	private RoundedTransformation roundTransform;
	public SearchIndustryAdapter(Context context, List<SearchIndustryItem> list) {
		super(context, list);
		roundTransform = new RoundedTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.head_round_radius), 0);
	}

	@Override
	public long getItemId(int position) {
		SearchIndustryItem item = getItem(position);

		// Row ids are the user id of the result.
		long itemId = item.getUserId();
		return itemId;
	}

	@Override
	protected View createView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_search_industry, parent,
				false);

		SearchIndustryViewHolder viewHolder = new SearchIndustryViewHolder();
		viewHolder.headView = findViewById(view, R.id.head);
		viewHolder.nameView = findViewById(view, R.id.name);
		viewHolder.companyView = findViewById(view, R.id.company_name);
		viewHolder.cityView = findViewById(view, R.id.city_name);
		viewHolder.verifyView = findViewById(view, R.id.is_verify);

		view.setTag(viewHolder);
		return view;
	}

	@Override
	protected void bindView(View view, int position, SearchIndustryItem item) {
		final SearchIndustryViewHolder viewHolder = (SearchIndustryViewHolder) view.getTag();
        viewHolder.nameView.setText(item.getName());

        viewHolder.cityView.setText(item.getCityName());
		viewHolder.companyView.setText(item.getCompanyName());

		// The badge shows only for verify status exactly 1; GONE removes its space for any other
		// value.
		viewHolder.verifyView.setVisibility(item.getVerifyStatus() == 1? View.VISIBLE: View.GONE);

		// The head_default placeholder fills the image until Glide loads the portrait URL. Each
		// bind starts a new load into the same view, which replaces that view's earlier load, so a
		// reused row switches to the current item's portrait.
		Glide.with(getContext())
				.load(item.getPortraitUrl())
				.bitmapTransform(roundTransform)
				.placeholder(R.drawable.head_default)
				.into(viewHolder.headView);
	}


	private static class SearchIndustryViewHolder {
		ImageView headView;
		TextView nameView;
		TextView companyView;
		TextView cityView;
		TextView verifyView;
	}

}

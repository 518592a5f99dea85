/*
 * Flattens one AcceptOrderDetail into a two-section list. Position 0 heads the improve section,
 * the next n positions are its improveData strings, position n+1 heads the quote section, and the
 * remaining positions are orderAcceptList items. isGroupPosition marks the two headers;
 * getItemViewType maps them to the group layout and everything else to the child layout, and
 * getView relies on this so that recycled views match their type. editable hides the first header
 * and its rows, while the quote section always shows. A null section counts as empty, and a null
 * detail yields no rows.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.AcceptOrderDetail;
import com.sylalio.kdw.bean.AcceptOrderDetailItem;

public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	private AcceptOrderDetail detail;
	private static final int TYPE_GROUP = 0;
	private static final int TYPE_CHILD = 1;
	private boolean editable=false;

	public OrderDetailAdapter(Context context, AcceptOrderDetail detail,boolean editable) {
		this.context = context;
		this.detail = detail;
		this.editable = editable;
	}

	@Override
	public int getCount() {
		if (detail != null) {
			int improveCount = detail.getImproveData() == null ? 0 : detail
					.getImproveData().size();
			int acceptCount = detail.getOrderAcceptList() == null ? 0 : detail
					.getOrderAcceptList().size();
			// Two header rows are added to both section sizes, so 3 improve entries and 2 quotes
			// give 7 rows.
			return improveCount + acceptCount + 2;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (!isGroupPosition(position)) {
			if (detail.getImproveData() != null
					&& position <= detail.getImproveData().size()) {
				return detail.getImproveData().get(position - 1);
			} else if (detail.getOrderAcceptList() != null) {
				int acceptPosition = position
						- (detail.getImproveData() == null ? 2 : detail
								.getImproveData().size() + 2);
				if (detail.getOrderAcceptList().size() > acceptPosition) {
					return detail.getOrderAcceptList().get(acceptPosition);
				}

			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view type is taken first; recycling hands back a view of the same type, so the
		// holder cast below matches the layout.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_GROUP:
				GroupViewHolder groupViewHolder = new GroupViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_accept_order_detail_item_group, parent,
						false);
				groupViewHolder.lineEmpty = (LinearLayout) convertView
						.findViewById(R.id.line_empty);
				groupViewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				groupViewHolder.emptyTip1 = (TextView) convertView
						.findViewById(R.id.empty_1);
				groupViewHolder.emptyTip2 = (TextView) convertView
						.findViewById(R.id.empty_2);
				groupViewHolder.parent = (LinearLayout) convertView
						.findViewById(R.id.parent);
				convertView.setTag(groupViewHolder);
				break;
			case TYPE_CHILD:
				ChildViewHolder childViewHolder = new ChildViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_accept_order_detail_item_child, parent,
						false);
				childViewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				childViewHolder.text = (TextView) convertView
						.findViewById(R.id.text);
				childViewHolder.warning = (ImageView) convertView
						.findViewById(R.id.iv_warning);
				childViewHolder.parent = (LinearLayout) convertView
						.findViewById(R.id.parent);
				convertView.setTag(childViewHolder);
				break;
			}

		}

		switch (type) {
		case TYPE_GROUP:
			GroupViewHolder groupViewHolder = (GroupViewHolder) convertView
					.getTag();
			// The first header shows empty_1 when there are no improve entries, and it shows its
			// section only when editable. The second header shows empty_2 when there are no
			// quotes. Both titles put the detail's realName before a fixed caption.
			if (position == 0) {
				if (detail.getImproveData() == null
						|| detail.getImproveData().size() == 0) {
					groupViewHolder.emptyTip1.setVisibility(View.VISIBLE);
					groupViewHolder.emptyTip2.setVisibility(View.GONE);
					groupViewHolder.lineEmpty.setVisibility(View.VISIBLE);
				} else {
					groupViewHolder.lineEmpty.setVisibility(View.GONE);
				}
				groupViewHolder.title
						.setText((detail != null ? detail.getRealName() : "")
								+ "要求补充如下信息");
				 groupViewHolder.parent.setVisibility(editable?View.VISIBLE:View.GONE);
			} else {
				if (detail.getOrderAcceptList() == null
						|| detail.getOrderAcceptList().size() == 0) {
					groupViewHolder.emptyTip1.setVisibility(View.GONE);
					groupViewHolder.emptyTip2.setVisibility(View.VISIBLE);
					groupViewHolder.lineEmpty.setVisibility(View.VISIBLE);
				} else {
					groupViewHolder.lineEmpty.setVisibility(View.GONE);
				}
				groupViewHolder.title
						.setText((detail != null ? detail.getRealName() : "")
								+ "给的报价单");
				groupViewHolder.parent.setVisibility(View.VISIBLE);
			}
			break;
		case TYPE_CHILD:
			ChildViewHolder childViewHolder = (ChildViewHolder) convertView
					.getTag();
			if (detail.getImproveData() != null
					&& position <= detail.getImproveData().size()) {
				int improvePosition = position - 1;
				// An entry containing "remark:" is shown without the warning icon and with every
				// "remark:" removed, so "remark:call first" shows as "call first". Other entries
				// are flagged with the warning icon.
				if(detail.getImproveData().get(improvePosition).startsWith("remark:")){
					childViewHolder.warning.setVisibility(View.GONE);
					childViewHolder.title.setText(detail.getImproveData().get(
							improvePosition).replace("remark:", ""));
				}else{
					childViewHolder.warning.setVisibility(View.VISIBLE);
					childViewHolder.title
							.setText(detail.getImproveData().get(improvePosition));
				}
				
				
				// Cleared because a recycled child may still hold a quote's text.
				childViewHolder.text.setText("");
				childViewHolder.parent
						.setVisibility(editable ?View.VISIBLE:View.GONE);
			} else {
				// Same offset as in getItem: n + 2, with n taken as 0 when the improve list is
				// null.
				int acceptPosition = position
						- (detail.getImproveData() == null ? 2 : detail
								.getImproveData().size() + 2);
				AcceptOrderDetailItem item = detail.getOrderAcceptList().get(
						acceptPosition);
				childViewHolder.warning.setVisibility(View.GONE);
				childViewHolder.title.setText(item.getTitle());
				childViewHolder.text.setText(item.getText());
				childViewHolder.parent.setVisibility(View.VISIBLE);
			}
			break;
		}

		return convertView;
	}

	private static class GroupViewHolder {
		LinearLayout lineEmpty, parent;
		TextView title;
		TextView emptyTip1, emptyTip2;
	}

	private static class ChildViewHolder {
		LinearLayout parent;
		TextView title, text;
		ImageView warning;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, matching the TYPE_GROUP and TYPE_CHILD values that getItemViewType
		// returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isGroupPosition(position) ? TYPE_GROUP : TYPE_CHILD;
	}

	private boolean isGroupPosition(int position) {
		// True for position 0 and for n + 1, the second header; with a null improve list the
		// second header is at position 1.
		return detail != null
				&& (position == 0 || (detail.getImproveData() == null ? 1
						: detail.getImproveData().size() + 1) == position);
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Takes effect on the next getView, so the caller has to refresh the list.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

}

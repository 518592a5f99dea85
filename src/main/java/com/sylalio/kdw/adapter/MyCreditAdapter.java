/*
 * Shows point records as list rows with a title, a signed amount and a minute-formatted time, and
 * carries an edit-mode flag that callers can set and read. createView caches the three text views
 * in a holder on the view's tag; bindView reads it back and picks the amount's sign from the
 * operation type.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.MyCredit;
import com.sylalio.kdw.util.CommonUtils;

import java.util.List;

/**
 * 我的积分适配器
 * 
 */
public class MyCreditAdapter extends BaseListAdapter<MyCredit> {

	/**
	 * Defaults to false for a new adapter; the value changes only through setEditMode.
	 */
	private boolean editMode = false;
	public boolean getEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public MyCreditAdapter(Context context, List<MyCredit> list) {
		super(context, list);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	protected View createView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_my_credit_item, parent,
				false);

		MyCreditViewHolder viewHolder = new MyCreditViewHolder();
		viewHolder.titleView = findViewById(view, R.id.tv_title);
		viewHolder.amountView = findViewById(view, R.id.tv_amount);
        viewHolder.timeView = findViewById(view, R.id.tv_time);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	protected void bindView(View view, int position, final MyCredit credit) {
		MyCreditViewHolder viewHolder = (MyCreditViewHolder) view.getTag();
        viewHolder.titleView.setText(credit.getTitle());
        // Type 0 shows the amount with a plus sign and type 3 with a minus sign; other types clear
        // this view.
        if(credit.getOperationType() == 0) {
            viewHolder.amountView.setText("+" + credit.getAmount());
        } else if(credit.getOperationType() == 3) {
			viewHolder.amountView.setText("-" + credit.getAmount());
		} else {
			// Setting empty text rather than leaving the view alone keeps an earlier record's
			// amount from lingering if the view is bound again.
			viewHolder.amountView.setText("");
		}
        viewHolder.timeView.setText(CommonUtils.formatMinute(credit.getTime()));
	}

	private static class MyCreditViewHolder {
		TextView titleView;
		TextView amountView;
		TextView timeView;
	}
}

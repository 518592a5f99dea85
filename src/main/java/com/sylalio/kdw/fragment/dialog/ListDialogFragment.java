/*
 * Shows a centred list dialog at 80% of screen width, configured through chained setters before it
 * is shown. The list uses a caller-supplied BaseAdapter when one was set; otherwise it uses the
 * inner ListItemAdapter, which shows each object in items by its toString. Once the list is laid
 * out, limitListHeight measures every row and caps the list at 60% of screen height. Item clicks
 * and cancels go to optional listeners; the dialog code itself dismisses nothing on an item click.
 */
package com.sylalio.kdw.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;

import java.util.ArrayList;

/**
 * 列表窗协助类
 */
public class ListDialogFragment extends BaseDialogFragment {

	private ListView listView;

	/**
	 * Objects shown by the default adapter; they are ignored once setAdapter has supplied an
	 * adapter.
	 */
	private ArrayList<Object> items;

	private OnItemClickListener itemClickListener;

	private OnCancelListener cancelListener;

	private BaseAdapter adapter;

	@Override
	public Dialog onCreateDialog(Bundle inState) {

		Dialog dialog = new Dialog(getActivity(),
				R.style.dialog_transparent);
		dialog.setContentView(R.layout.dialog_list);

		listView = (ListView) dialog.findViewById(R.id.list);

		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (ApplicationController.getInstance()
				.getScreenWidth() * 0.8);
		window.setAttributes(lp);

		// Gives the default adapter an empty list rather than null when setItems was never called
		// or was passed null.
		if (items == null) {
			items = new ArrayList<Object>();
		}

		if (adapter != null) {
			listView.setAdapter(adapter);
		} else {
			listView.setAdapter(new ListItemAdapter());
		}

		// Setters only take effect if called before onCreateDialog; later calls change the fields
		// but not the list that was already built.
		if (itemClickListener != null) {
			listView.setOnItemClickListener(itemClickListener);
		}

		// Measured once the list is laid out, so rows wrap at its real width.
		listView.post(new Runnable() {
			@Override
			public void run() {
				limitListHeight(listView);
			}
		});

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public ListDialogFragment setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		return this;
	}

	public ListDialogFragment setItems(ArrayList<Object> items) {
		this.items = items;
		return this;
	}

	public ListDialogFragment setItemClickListener(
			final OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;

		return this;
	}

	public ListDialogFragment setCancelListener(
			OnCancelListener cancelListener) {

		this.cancelListener = cancelListener;

		return this;
	}

	static class ListItemHolder {
		TextView label;
	}

	/**
	 * Each row is measured with a freshly created view, its width limited to the list's width and
	 * its height spec 0 (unspecified). Dividers between rows are then added. Example: 12 rows of
	 * 150 px with 2 px dividers total 1800 + 22 = 1822 px. On a 1920 px tall screen the cap is
	 * 1152, so the list is set to 1152 px and scrolls. Lists within the cap keep their layout
	 * height.
	 */
	public void limitListHeight(ListView lv) {

		ListAdapter adapter = lv.getAdapter();

		if (adapter != null) {

			int width = MeasureSpec.makeMeasureSpec(lv.getWidth(),
					MeasureSpec.AT_MOST);
			int height = 0;
			View view = null;
			for (int i = 0; i < adapter.getCount(); i++) {
				// Passing null as convertView inflates a new row for every item, so this loop
				// costs one inflate per item.
				view = adapter.getView(i, null, lv);
				view.measure(width, 0);
				height += view.getMeasuredHeight();
			}

			height = height + lv.getDividerHeight() * (adapter.getCount() - 1);

			int maxHeight = (int) (ApplicationController.getInstance().getScreenHeight() * 0.6);

			LayoutParams lp = lv.getLayoutParams();
			if (height > maxHeight) {// 如果总高度超出屏幕0.6，则变为屏幕的0.6
				lp.height = maxHeight;
				lv.setLayoutParams(lp);
			}

		}

	}

	public class ListItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows carry their holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			ListItemHolder holder = null;

			if (convertView == null) {

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_list_item, parent, false);
				holder = new ListItemHolder();
				holder.label = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);

			} else {
				holder = (ListItemHolder) convertView.getTag();
			}

			// toString is called on every item, so items must not contain null.
			holder.label.setText(items.get(position).toString());

			return convertView;
		}

	}

}

/*
 * Multi-select dialog that lists option strings with checkboxes, an optional title and OK/Cancel
 * buttons. Options come from setItems and initial ticks from setPreselected. The Dialog and its
 * views are built once and cached, but checked and the adapter are rebuilt on every
 * onCreateDialog. Tapping a row flips its flag in checked and redraws the list. OK joins the
 * ticked options into display and value strings for OnNotifySelectListener, together with
 * requestCode. setInteractive(false) locks the dialog while saving: OK is disabled and relabelled,
 * and outside touches and Back are ignored.
 */
package com.sylalio.kdw.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.util.CommonUtils;

/**
 * 多选弹窗
 */
public class NotifySelectDialogFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener{

	private ListView listView;

	private LinearLayout contentLayout;

	private Button okButton;

	private Button cancelButton;

	private TextView titleText;

	// the text of options
	private String[] items;

	// if checked,the value is true
	private boolean[] checked;

	private OnNotifySelectListener listener;

	private int requestCode;

	private NotifyItemAdapter adapter;

	private Dialog dialog;

	/**
	 * Matching is by substring, not exact match: the preselected piece "1" would also tick an
	 * option such as "10^10".
	 */
	private String preselected;// "1,2,icbc" -> Options in the text element
	
	// title
	private String title;
	
	/**
	 * 是否可交互，完成业务时设为false
	 */
	private boolean enabled = true;

	/**
	 * 返回各选项的选中状态
	 */
	public boolean[] getChecked() {
		return checked;
	}

	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {

		if (dialog == null) {
			dialog = new Dialog(getActivity(),
					R.style.dialog_transparent);
			dialog.setContentView(R.layout.dialog_notify_select);
			dialog.setOnKeyListener(this);

			contentLayout  = (LinearLayout) dialog.findViewById(R.id.line_content);
			listView = (ListView) dialog.findViewById(R.id.list);
			cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
			okButton = (Button) dialog.findViewById(R.id.btn_ok);
			titleText  = (TextView) dialog.findViewById(R.id.title);

			cancelButton.setOnClickListener(this);
			okButton.setOnClickListener(this);

			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = (int) (ApplicationController.getInstance().getScreenWidth() * 0.8);
			window.setAttributes(lp);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Flips the row's flag in checked; the redraw then refreshes the CheckBox from
					// that array.
					getChecked()[position] = !getChecked()[position];
					adapter.notifyDataSetChanged();
				}
			});
		}
		
		if(TextUtils.isEmpty(title)){
			titleText.setVisibility(View.GONE);	
		}else{
			titleText.setText(title);
			titleText.setVisibility(View.VISIBLE);	
		}

		// 重置是否可以交互
		setInteractive(enabled);

		// init
		initChecked(items.length);

		adapter = new NotifyItemAdapter();

		listView.setAdapter(adapter);

		// Measured once the list is laid out, so rows wrap at its real width.
		listView.post(new Runnable() {
			@Override
			public void run() {
				limitListHeight(listView);
			}
		});

		return dialog;
	}

	/**
	 * 是否可与用户进行交互,默认可交互
	 */
	public NotifySelectDialogFragment setInteractive(boolean enabled){
		this.enabled = enabled;
		// With no dialog yet, only the field changes.
		if(dialog != null){
			dialog.setCanceledOnTouchOutside(enabled);
			contentLayout.setEnabled(enabled);
			okButton.setText(enabled ? "确定" : "保存中,请稍候…");	// 可交互,提示文字为确定.
			okButton.setEnabled(enabled);
		}
		
		return this;
	}


	public NotifySelectDialogFragment setItems(String[] items) {
		this.items = items;

		return this;

	}

	public NotifySelectDialogFragment setPreselected(String preselected) {

		this.preselected = preselected;

		return this;
	}

	public NotifySelectDialogFragment setListener(
			OnNotifySelectListener listener) {
		this.listener = listener;

		return this;
	}

	public NotifySelectDialogFragment setRequestCode(int code) {
		this.requestCode = code;

		return this;
	}
	
	public NotifySelectDialogFragment setTitle(String title){
		this.title = title;
		return this;
	}

	/**
	 * Same capping as in the list dialog: the measured row heights plus the dividers are summed,
	 * and the list is limited to 60% of screen height only when that total is exceeded.
	 */
	public void limitListHeight(ListView lv) {

		ListAdapter adapter = lv.getAdapter();

		if (adapter != null) {

			int width = MeasureSpec.makeMeasureSpec(lv.getWidth(),
					MeasureSpec.AT_MOST);
			int height = 0;
			View view = null;
			for (int i = 0; i < adapter.getCount(); i++) {
				view = adapter.getView(i, null, lv);
				view.measure(width, 0);
				height += view.getMeasuredHeight();
			}

			height = height + lv.getDividerHeight() * (adapter.getCount() - 1);

			int maxHeight = (int) (ApplicationController.getInstance()
					.getScreenHeight() * 0.6);

			LayoutParams lp = lv.getLayoutParams();
			if (height > maxHeight) {// 如果总高度超出屏幕0.6，则变为屏幕的0.6

				lp.height = maxHeight;
				lv.setLayoutParams(lp);
			}

		}

	}

	/**
	 * Each option is tested against each comma-separated piece and is ticked on the first match.
	 * Example: preselected "1,icbc" ticks both "ICBC^icbc" and "1 day^1". A null or empty
	 * preselected leaves every flag false.
	 */
	private void initChecked(int length) {
		checked = new boolean[length];

		if (!TextUtils.isEmpty(preselected)) {
			String[] split = preselected.split(",");
			for (int i = 0; i < length; ++i) {
				for (int k = 0; k < split.length; ++k) {
					if (items[i].contains(split[k])) {
						checked[i] = true;
						break;
					}
				}
			}
		}
	}

	public interface OnNotifySelectListener {

		/**
		 * 警告窗 x 事件
		 */
		void onCancelled(NotifySelectDialogFragment dialog, int aRequestCode);

		/**
		 * 警告窗确定事件
		 * @param dialog
		 * @param aRequestCode
		 * @param selectedTexts 选中的文本字符串串
		 * @param selectedValues 选中的值
		 */
		void onConfirmed(NotifySelectDialogFragment dialog, int aRequestCode, String selectedTexts,String selectedValues);

	}

	public class NotifyItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			NotifyItemHolder holder = null;
			
			if (convertView == null) {

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_alert_multi_choice_item, parent,
						false);
				holder = new NotifyItemHolder();
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.text);
				
				// Returning false lets each touch continue to the CheckBox's own handling.
				holder.checkBox.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 不消费触摸事件
						return false;
					}
				});
				convertView.setTag(holder);

			} else {
				holder = (NotifyItemHolder) convertView
						.getTag();
			}

			CommonUtils.setTextAndTagFromOption(holder.checkBox, items[position]);
			// State is taken from checked on every bind, so recycled rows never show a stale tick.
			holder.checkBox.setChecked(getChecked()[position]);

			return convertView;
		}

		private class NotifyItemHolder {
			CheckBox checkBox;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_ok:
			submit();
			break;
		case R.id.btn_cancel:
			// With a listener, Cancel only notifies it and leaves dismissing to the listener.
			if (listener != null) {
				listener.onCancelled(this, requestCode);
			} else {
				dismissAllowingStateLoss();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Builds one comma-separated slot per ticked option in both strings, with an empty value slot
	 * for options without exactly one '^'. Example: with all of "Email^1", "SMS^2" and "Push"
	 * ticked, the text is "Email,SMS,Push" and the value is "1,2,". With none ticked, both strings
	 * are empty.
	 */
	private void submit() {

		if (listener != null) {
			String valueStr = "";
			String contentStr = "";
			for (int i = 0; i < checked.length; ++i) {
				if (checked[i]) {
					String text = items[i];
					String[] split = text.split("\\^");
					if(split.length==2){
						// 支持 value 和 显示的 content 分开操作
						if (contentStr.equals("")) {
							contentStr += split[0];
							valueStr += split[1];// "1,2,4"
						} else {
							contentStr +=  "," + split[0];
							valueStr +=  "," + split[1];// "1,2,4"
						}
					}else{
						if (contentStr.equals("")) {
							contentStr += split[0];
							valueStr +=  "";// "1,2,4"
						} else {
							contentStr += "," + split[0];
							valueStr += ",";// "1,2,4"
						}
					}

				}
			}
			listener.onConfirmed(this, requestCode, contentStr,valueStr);
		} else {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back is consumed only while the dialog is locked; when interactive, and for all other
		// keys, false lets the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return !enabled;
		}
		return false;
	}

}

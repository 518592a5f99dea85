/*
 * Shows a centered dialog with a single-choice or multi-choice list, a caller-supplied view, or
 * both, plus an optional title, message, footer text and OK/Cancel buttons. Callers configure it
 * through chained setters. onCreateDialog reads that state once to build the views, so the setters
 * must run before the dialog is shown. Item strings use a "label^tag" form. Picking a
 * single-choice row, or pressing OK after ticking multi-choice rows, writes the label(s) into
 * targetView's text and the tag(s) into its tag. After layout, the list's height is capped
 * relative to the screen height.
 */
package com.sylalio.kdw.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.util.CommonUtils;

/**
 * Every setter returns this so calls can be chained. Title, message, button texts, colors, the
 * custom view and the item arrays are read only in onCreateDialog, so changing them after the
 * dialog is created does not reach the views.
 */
public class AlertSelectDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	private TextView titleView;
	private TextView messageView;
	private LinearLayout listContainer;
	private LinearLayout bottomLayout;
	private Button okButton;
	private Button cancelButton;

	private OnCancelClickListener cancelCallback;
	private OnOkClickListener okCallback;
	/**
	 * Single-choice entries in "label^tag" form. When non-null, this mode wins over multiItems.
	 */
	private String[] items;
	/**
	 * Multi-choice entries, also in "label^tag" form. They are used only when items is null.
	 */
	private String[] multiItems;
	private ListView listView;
	private String selectedItem;
	/**
	 * Per-row checked flags for multiItems, rebuilt by initCheckedStates on each onCreateDialog
	 * and toggled by row clicks. Its length must match multiItems, because the adapter and onClick
	 * index both arrays together.
	 */
	private boolean[] checkedStates;
	private MultiChoiceAdapter multiChoiceAdapter;
	private SingleChoiceAdapter singleChoiceAdapter;
	private String title;
	private CharSequence message;
	private String okText;
	private String cancelText;
	/**
	 * Drawable and color resource ids for the two buttons. 0 means the default gray selector or
	 * normal black text.
	 */
	private int cancelBackground;
	private int okBackground;

	private int cancelTextColor;
	private int okTextColor;
	private View customView;
	/**
	 * When true, choosing a single-choice row dismisses the dialog at once.
	 */
	private boolean dismissOnSelect = false;
	private boolean cancelableOnTouchOutside = true;
	private DialogInterface.OnDismissListener dismissListener;
	private DialogInterface.OnCancelListener cancelListener;
	private OnItemSelectListener itemSelectListener;
	/**
	 * Receives the chosen label(s) as text and tag(s) as tag. Its current text also marks the
	 * selected single-choice row and seeds preselected for multi-choice.
	 */
	private TextView targetView;
	/**
	 * Comma-separated labels to tick when the multi-choice list opens. If a target view is set,
	 * this is overwritten from the target view's text.
	 */
	private String preselected;
	private String bottomInfo;
	private TextView bottomInfoView;

	public interface OnItemSelectListener {
		void onItemSelected(AdapterView<?> parent, View view, View targetView, int position, long id);
	}

	public interface OnCancelClickListener {
		void onCancelClick(AlertSelectDialogFragment dialog);
	}

	public interface OnOkClickListener {
		void onOkClick(AlertSelectDialogFragment dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog = new Dialog(getActivity(), R.style.dialog_transparent);
		dialog.setContentView(R.layout.dialog_alert_list);
		listView = (ListView) dialog.findViewById(R.id.list);
		messageView = (TextView)dialog.findViewById(R.id.list_msg);
		titleView = (TextView)dialog.findViewById(R.id.list_title);
		bottomLayout = (LinearLayout)dialog.findViewById(R.id.list_bottom);
		cancelButton = (Button)dialog.findViewById(R.id.btn_cancel);
		okButton = (Button)dialog.findViewById(R.id.btn_ok);
		listContainer = (LinearLayout) dialog.findViewById(R.id.list_view);
		bottomInfoView = (TextView) dialog.findViewById(R.id.bottom_info);
		// LinkMovementMethod lets clickable spans in a CharSequence message respond to taps. The
		// transparent highlight hides the pressed-link color.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
	    messageView.setHighlightColor(Color.TRANSPARENT);

	    dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);

		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		WindowManager.LayoutParams lp = win.getAttributes();
		// Replaces the MATCH_PARENT width set above with 80% of the screen width; for example,
		// 1080 px gives 864 px. The height stays WRAP_CONTENT.
		lp.width = (int) (ApplicationController.getInstance().getScreenWidth() * 0.8);
		win.setAttributes(lp);

		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}	
		
		if(TextUtils.isEmpty(bottomInfo)) {
			bottomInfoView.setVisibility(View.GONE);
		} else {
			bottomInfoView.setText(bottomInfo);
			bottomInfoView.setVisibility(View.VISIBLE);
		}

		// Text, background and color are applied to a button only when its text is given;
		// otherwise the layout's defaults stay. A zero resource id selects the gray selector or
		// normal black text.
		if(!TextUtils.isEmpty(okText)){
			okButton.setText(okText);
			if(okBackground !=0 ){
				okButton.setBackgroundResource(okBackground);
			}else{
				okButton.setBackgroundResource(R.drawable.btn_transparent_gray_selector);
			}
			if(okTextColor!=0){
				okButton.setTextColor(getResources().getColor(okTextColor));
			}else{
				okButton.setTextColor(getResources().getColor(R.color.text_normal_black));
			}
		}
		if(!TextUtils.isEmpty(cancelText)){
			cancelButton.setText(cancelText);
			if(cancelBackground !=0 ){
				cancelButton.setBackgroundResource(cancelBackground);
			}else{
				cancelButton.setBackgroundResource(R.drawable.btn_transparent_gray_selector);
			}
			if(cancelTextColor !=0 ){
				cancelButton.setTextColor(getResources().getColor(cancelTextColor));
			}else{
				cancelButton.setTextColor(getResources().getColor(R.color.text_normal_black));
			}
		}
		
		if(customView!=null){
			// A view can have only one parent, so if the custom view is still attached, all
			// children of its parent are removed before it is added here.
			if(customView.getParent()!=null){
				((LinearLayout)customView.getParent()).removeAllViews();
			}
			listContainer.addView(customView);
		}else{
			listContainer.setVisibility(View.GONE);
		}

		// The button bar shows when at least one callback exists. A button without a callback gets
		// no click listener, so onClick is never reached for it.
		if (cancelCallback != null || okCallback != null) {
			if (cancelCallback != null) {
				cancelButton.setOnClickListener(this);
			}
			if (okCallback != null) {
				okButton.setOnClickListener(this);
			}
			bottomLayout.setVisibility(View.VISIBLE);
		}else{
			bottomLayout.setVisibility(View.GONE);
		}

		// If both arrays are set, only the single-choice list is shown. With neither, the list is
		// hidden while the custom view and buttons still work.
		if (items != null) {
			singleChoiceAdapter = new SingleChoiceAdapter();
			listView.setAdapter(singleChoiceAdapter);
			singleChoiceAdapter.notifyDataSetChanged();
		} else if (multiItems != null) {
			if(targetView!=null){
				// The target's current text becomes the preselected labels, so reopening the
				// dialog ticks the labels written back by a previous OK.
				preselected = ((TextView)targetView).getText().toString();
			}
			initCheckedStates(multiItems.length);
			multiChoiceAdapter = new MultiChoiceAdapter();
			listView.setDividerHeight(0);
			listView.setAdapter(multiChoiceAdapter);
			multiChoiceAdapter.notifyDataSetChanged();
		} else {
			listView.setVisibility(View.GONE);
		}

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (items != null) {
					// Splits "label^tag". For example, "Red^1" puts "Red" into targetView and "1"
					// into its tag, while a plain "Red" gives an empty tag.
					String[] options = items[position].split("\\^");
					selectedItem = options[0];
					if(targetView!=null){
						targetView.setText(selectedItem);
						targetView.setTag(options.length==2?options[1]:"");
					}
					if (isDismissOnSelect()) {
						dismiss();
					}
					
				} else if (multiItems != null) {
					// A multi-choice click only flips the flag and redraws. The target is written
					// only when OK is pressed.
					checkedStates[position] = !checkedStates[position];
					multiChoiceAdapter.notifyDataSetChanged();
				}
				// The listener runs in both modes; in single-choice mode it runs after any
				// dismiss.
				if (itemSelectListener != null) {
					itemSelectListener.onItemSelected(parent, view, targetView, position, id);
				}
			}
		});
		
		// Measured once the list is laid out, so rows wrap at its real width.
		listView.post(new Runnable() {
			@Override
			public void run() {
				adjustListHeight(listView);
			}
		});

		return dialog;
	}
	
	/**
	 * Sums the measured height of every row plus the dividers. Only if that total exceeds 60% of
	 * the screen height is the list fixed to that cap; otherwise the layout's height is left
	 * alone. For example, 10 rows of 120 px with 2 px dividers give 1218 px; on a 1920 px screen
	 * the cap is 1152, so the list becomes 1152 px tall and scrolls.
	 */
	public void adjustListHeight(ListView mlistView){
		
		ListAdapter adapter = mlistView.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			int width = MeasureSpec.makeMeasureSpec(mlistView.getWidth(),
					MeasureSpec.AT_MOST);
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, mlistView);
				// A height spec of 0 is UNSPECIFIED, so each freshly inflated row, obtained with a
				// null convertView, reports its natural height.
				listItem.measure(width, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			totalHeight += (mlistView.getDividerHeight() * (adapter.getCount() - 1));
			int maxHeight = (int) (0.6 * ApplicationController.getInstance().getScreenHeight());
			ViewGroup.LayoutParams params = mlistView.getLayoutParams();
			if(totalHeight > maxHeight){
				params.height = maxHeight;
				mlistView.setLayoutParams(params);
			}
		}
	}

	/**
	 * An array set here before the dialog is created is replaced by initCheckedStates in
	 * onCreateDialog.
	 */
	public void setCheckedStates(boolean[] checkedStates) {
		this.checkedStates = checkedStates;
	}

	/**
	 * Ticks a row when its raw entry contains any preselected label as a substring. For example,
	 * preselected "Red,Blue" ticks "Red^1" and "Blue^2". An empty preselected value leaves every
	 * row unticked.
	 */
	private void initCheckedStates(int length) {
		checkedStates = new boolean[length];
		if (!TextUtils.isEmpty(preselected)) {
			String[] selectedOptions = preselected.split(",");
			for (int i = 0; i < length; i++) {
				for (String selected : selectedOptions) {
					if (multiItems[i].contains(selected)) {
						checkedStates[i] = true;
						break;
					}
				}
			}
		}
	}

	public AlertSelectDialogFragment setCanceledOnTouchOutside(boolean cancelableOnTouchOutside) {
		this.cancelableOnTouchOutside = cancelableOnTouchOutside;
		return this;
	}

	public AlertSelectDialogFragment setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
		return this;
	}

	public AlertSelectDialogFragment setCancelListener(DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
		return this;
	}

	public CharSequence getMessage() {
		return message;
	}

	public AlertSelectDialogFragment setMessage(CharSequence message) {
		this.message = message;
		return this;
	}

	public View getCustomView() {
		return customView;
	}

	public AlertSelectDialogFragment setCustomView(View customView) {
		this.customView = customView;
		return this;
	}

	public boolean[] getCheckedStates() {
		return checkedStates;
	}

	public String getSelectedItem() {
		return selectedItem;
	}

	public String[] getItems() {
		return items;
	}

	public AlertSelectDialogFragment setItems(String[] items) {
		this.items = items;
		return this;
	}

	public String[] getMultiItems() {
		return multiItems;
	}

	public boolean isDismissOnSelect() {
		return dismissOnSelect;
	}

	public AlertSelectDialogFragment setDismissOnSelect(boolean dismissOnSelect) {
		this.dismissOnSelect = dismissOnSelect;
		return this;
	}

	public TextView getTargetView() {
		return targetView;
	}

	public AlertSelectDialogFragment setTargetView(TextView targetView) {
		this.targetView = targetView;
		return this;
	}

	public AlertSelectDialogFragment setMultiItems(String[] items) {
		this.multiItems = items;
		return this;
	}

	public AlertSelectDialogFragment setTitle(String title) {
		this.title = title;
		return this;
	}

	public AlertSelectDialogFragment setCancelBackground(int cancelBackground) {
		this.cancelBackground = cancelBackground;
		return this;
	}

	public AlertSelectDialogFragment setOkBackground(int okBackground) {
		this.okBackground = okBackground;
		return this;
	}

	public AlertSelectDialogFragment setCancelTextColor(int cancelTextColor) {
		this.cancelTextColor = cancelTextColor;
		return this;
	}

	public AlertSelectDialogFragment setOkTextColor(int okTextColor) {
		this.okTextColor = okTextColor;
		return this;
	}

	public AlertSelectDialogFragment setItemSelectListener(OnItemSelectListener listener) {
		this.itemSelectListener = listener;
		return this;
	}

	public AlertSelectDialogFragment setOkButton(OnOkClickListener listener, String text) {
		this.okText = text;
		this.okCallback = listener;
		return this;
	}

	public AlertSelectDialogFragment setCancelButton(OnCancelClickListener listener, String text) {
		this.cancelText = text;
		this.cancelCallback = listener;
		return this;
	}
	
	public AlertSelectDialogFragment setBottomInfo(String bottomInfo) {
		this.bottomInfo = bottomInfo;
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				String text = "";
				String tag = "";
				// Only a multi-choice dialog with a target writes back. Ticked labels are joined
				// with commas into the text, and their tags into the tag, in list order. For
				// example, ticked "Red^1" and "Blue^2" give text "Red,Blue" and tag "1,2".
				if(targetView != null && items == null && multiItems != null){
					for (int i = 0; i < checkedStates.length; i++) {
						if (checkedStates[i]) {
							String [] options = multiItems[i].split("\\^");
							if(options.length==2){
								if (text.equals("")) {
									text += options[0];
									tag += options[1];
								} else {
									text += "," + options[0];
									tag += "," + options[1];
								}
							}else{
								if (text.equals("")) {
									text += options[0];
									tag = "" + tag;
								} else {
									text += "," + options[0];
									tag += "" + ",";
								}
							}
						}
					}
					targetView.setText(text);
					targetView.setTag(tag);
				}
				// The callbacks run without dismissing, so closing the dialog is left to them.
				okCallback.onOkClick(this);
				break;
			case R.id.btn_cancel:
				cancelCallback.onCancelClick(this);
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The caller's listener runs before the base class clears its shown flag.
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
		super.onDismiss(dialog);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Here the base handling runs first, then the caller's cancel listener.
		super.onCancel(dialog);
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}

	/**
	 * Shows the label part of each single-choice entry. A check icon appears on the row whose
	 * label equals targetView's current text.
	 */
	public class SingleChoiceAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_item, parent, false);
				holder.textView = (TextView) convertView.findViewById(R.id.text);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();;
			}
			
			String[] options = items[position].split("\\^");
			if(targetView != null && ((TextView)targetView).getText().toString().equals(options[0])){
				holder.iconView.setVisibility(View.VISIBLE);
			}else{
				holder.iconView.setVisibility(View.GONE);
			}
			holder.textView.setText(options[0]);
			return convertView;
		}
	}

	/**
	 * Binds each multi-choice entry to a check box filled by CommonUtils.setTextAndTagFromOption.
	 * The checked state is reapplied from checkedStates on every getView, so recycled rows show
	 * the right state.
	 */
	public class MultiChoiceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return multiItems.length;
		}

		@Override
		public Object getItem(int position) {
			return multiItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckBoxHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.dialog_alert_multi_choice_item, parent, false);
				holder = new CheckBoxHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.text);
				holder.checkBox.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (CheckBoxHolder) convertView.getTag();;
			}
			CommonUtils.setTextAndTagFromOption(holder.checkBox,multiItems[position]);
			holder.checkBox.setChecked(getCheckedStates()[position]);
			
			return convertView;
		}

	}

	/**
	 * Holders are cached in each row's tag so recycled rows skip findViewById.
	 */
	static class ItemHolder {
		TextView textView;
		ImageView iconView;
	}
	
	static class CheckBoxHolder {
		CheckBox checkBox;
	}
}

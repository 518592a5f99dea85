/*
 * Shows a centred date picker dialog at 80% of screen width, seeded from the "time" and "isBack"
 * arguments. onCreateDialog builds the Dialog once and caches it on the fragment. onStart pushes
 * the seed values into the DateSelect on the first display, and each date change rewrites the
 * header text. OK, Cancel and cancelling the dialog all report to the OnDateSelectListener. The
 * buttons do not dismiss anything themselves, so closing is left to that listener.
 */
package com.sylalio.kdw.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.view.DateSelect;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期选择dialog
 */
public class DateSelectDialogFragment extends BaseDialogFragment implements View.OnClickListener, DateSelect.OnDateChangeListener {

	private Button okButton;

	private Button cancelButton;

	private TextView topText;

	private DateSelect dateSelect;

	private Dialog dialog;
	
	/**
	 * Mirrors the last value from onDateChanged and only feeds the header text; OK reads the time
	 * from the picker instead.
	 */
	private long selectedTime = System.currentTimeMillis();


	// the value of DateSelect before set
	private long oldTime;

	private OnDateSelectListener listener;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH时mm分", Locale.getDefault());
	
	/**
	 * onStart runs on every start, so this flag applies setBackTime and setOldTime once; later
	 * restarts do not push the argument values again.
	 */
	private boolean firstShow = true;

	private boolean isBack;


	@Override
	public void onStart() {
		super.onStart();
		
		// 只在第一次显示时设置
		if(firstShow){
			firstShow = false;
			dateSelect.setBackTime(isBack);
			dateSelect.setOldTime(oldTime);
		}
		
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		
		// Without arguments, oldTime stays 0 and isBack stays false.
		if (getArguments() != null) {
			oldTime = getArguments().getLong("time", 0);
			isBack = getArguments().getBoolean("isBack", false);
		}
		
		// The cached Dialog means a repeated onCreateDialog on the same instance reuses the
		// existing views and only resets the picker to oldTime.
		if(dialog == null){
			dialog = new Dialog(getActivity(), R.style.dialog_transparent);
			dialog.setContentView(R.layout.dialog_date_select);

			okButton = (Button) dialog.findViewById(R.id.btn_ok);
			cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

			topText = (TextView) dialog.findViewById(R.id.tv_top);

			dateSelect = (DateSelect) dialog.findViewById(R.id.date_select);

			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams lp = window.getAttributes();
			// For example, a 1080 px wide screen gives a dialog 864 px wide, which overrides the
			// MATCH_PARENT width set just above.
			lp.width = (int) (ApplicationController.getInstance().getScreenWidth() * 0.8);
			window.setAttributes(lp);


			okButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			
			dateSelect.setOnDateChangerListener(this);
			
		}else{
			dateSelect.setOldTime(oldTime);
		}

		return dialog;
	}

	@Override
	public void onClick(View v) {

		// With no listener set, neither button does anything and the dialog stays open.
		if (listener != null) {
			switch (v.getId()) {
			case R.id.btn_ok:
				listener.onConfirm(this, dateSelect.getTimeInMillis());
				break;
			case R.id.btn_cancel:
				listener.onCancel2(this);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back or an outside touch first restores the picker to the seeded time, then fires the
		// same onCancel2 callback as the Cancel button.
		dateSelect.setOldTime(oldTime);
		if (listener != null) {
			listener.onCancel2(this);
		}
	}

	public void setOnDateSelectListener(OnDateSelectListener listener) {
		this.listener = listener;
	}

	public interface OnDateSelectListener {
		/**
		 * dialog 取消
		 */
		void onCancel2(DateSelectDialogFragment dialog);

		/**
		 * dialog 确定
		 */
		void onConfirm(DateSelectDialogFragment dialog, long time);
	}

	@Override
	public void onDateChanged(DateSelect dateSelect, long time) {
		selectedTime = time;
		topText.setText(dateFormat.format(selectedTime));
	}

	
}

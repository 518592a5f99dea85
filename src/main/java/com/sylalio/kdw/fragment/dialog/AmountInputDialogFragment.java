/*
 * Shows a centered dialog with four selectable rows; choosing a row checks or enables only that
 * row and clears the others. Arguments set the preselected row by type code, that row's prefill
 * text, a bindViewId echoed back to the caller, and, through isRebate and isOther, whether the
 * first and third rows show. On OK, the selected row's value is read and validated, then passed to
 * the callback with the code for that row: 2900, 2901, 2902 or 2999 for rows one to four. Cancel
 * reports only bindViewId. Both buttons then dismiss, except when OK fails validation.
 */
package com.sylalio.kdw.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.util.CommonUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class AmountInputDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	public interface AmountInputCallback {

		void onConfirm(AmountInputDialogFragment dialog, String value, int type, int bindViewId);

		void onCancel(AmountInputDialogFragment dialog, int bindViewId);
	}

	private Dialog dialog;
	private TextView titleView;
	private Button okButton;
	private Button cancelButton;
	private int bindViewId;
	private LinearLayout line1;
	private LinearLayout line2;
	private LinearLayout line3;
	private LinearLayout line4;
	private LinearLayout selectedLine;
	private AmountInputCallback callback;
	private String text;
	/**
	 * Set while an OK click is handled, so compareAndSet ignores a second tap. Every path out of
	 * that handling resets it.
	 */
	private AtomicBoolean submitting = new AtomicBoolean(false);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The dialog and its views are built once and reused if onCreateDialog runs again.
		// Arguments and title are applied on every call.
		if (dialog == null) {
			dialog = new Dialog(getContext(), R.style.dialog_transparent);
			dialog.setContentView(R.layout.dialog_amount_input);

			dialog.setCanceledOnTouchOutside(true);
			Window win = dialog.getWindow();
			win.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
			win.setGravity(Gravity.CENTER);

			win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = (int) (ApplicationController.getInstance().getScreenWidth() * 0.8);
			win.setAttributes(lp);

			titleView = (TextView) dialog.findViewById(R.id.title);
			okButton = (Button) dialog.findViewById(R.id.btn_ok);
			cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

			line1 = (LinearLayout) dialog.findViewById(R.id.line_1);
			EditText view = (EditText) line1.findViewById(R.id.edt_1);
			CommonUtils.limitDecimalInput(view, 2,99.99);
			
			line2 = (LinearLayout) dialog.findViewById(R.id.line_2);
			EditText inputView = (EditText)line2.findViewById(R.id.edt_2);
			CommonUtils.stripLeadingZeros(inputView);

			line3 = (LinearLayout) dialog.findViewById(R.id.line_3);
			line4 = (LinearLayout) dialog.findViewById(R.id.line_4);

			okButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			line1.setOnClickListener(this);
			line1.setVisibility(View.GONE);
			line2.setOnClickListener(this);
			line3.setOnClickListener(this);
			line3.setVisibility(View.GONE);
			line4.setOnClickListener(this);
		}

		if (getArguments() != null) {
			// Missing arguments give type -1, which matches no row, so nothing is preselected.
			selectLineType(getArguments().getInt("type", -1), getArguments().getString("text", ""));
			bindViewId = getArguments().getInt("bindViewId", -1);
			boolean isRebate = getArguments().getBoolean("isRebate", false);
			boolean isOther = getArguments().getBoolean("isOther", false);
			
			// isRebate shows rows one and three, isOther hides both, and otherwise only row one
			// shows.
			if(isRebate){
				line1.setVisibility(View.VISIBLE);
				line3.setVisibility(View.VISIBLE);
			} else if(isOther){
				line1.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
			} else {
				line1.setVisibility(View.VISIBLE);
				line3.setVisibility(View.GONE);
			}
		}

		if (!TextUtils.isEmpty(text)) {
			titleView.setText(text);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		return dialog;
	}

	public String getText() {
		return text;
	}

	public AmountInputDialogFragment setText(String text) {
		this.text = text;
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:

				if (submitting.compareAndSet(false, true)) {
					if (callback != null) {
						// A failed check shows a toast and keeps the dialog open. With no
						// callback, the dialog simply closes.
						if(validateInput()){
							int code = -1;
							if (selectedLine != null) {
								if (selectedLine == line1) {
									code = 2900;
								} else if (selectedLine == line2) {
									code = 2901;
								} else if (selectedLine == line3) {
									code = 2902;
								} else if (selectedLine == line4) {
									code = 2999;
								}
								callback.onConfirm(this, readLineValue(selectedLine), code, bindViewId);
							}
						}else{
							submitting.set(false);
							return;
						}
					}else{
						submitting.set(false);
						dismissAllowingStateLoss();
						return;
					}
					submitting.set(false);
					dismissAllowingStateLoss();
				}
				break;
			case R.id.btn_cancel:
				if (callback != null) {
					callback.onCancel(this, bindViewId);
				}
				dismissAllowingStateLoss();
				break;
			case R.id.line_1:
				selectLine(line1);
				break;
			case R.id.line_2:
				selectLine(line2);
				break;
			case R.id.line_3:
				selectLine(line3);
				break;
			case R.id.line_4:
				selectLine(line4);
				break;
		}
	}

	/**
	 * Returns the text of the first check box that has a label. Otherwise it returns the first
	 * edit field's value, formatted to two decimals and passed through
	 * CommonUtils.trimTrailingZeros, when that value is above zero; for example, "3.5" becomes
	 * "3.50" before trimming. An empty, zero or negative entry, or a null row, yields an empty
	 * string, which validateInput rejects.
	 */
	private String readLineValue(LinearLayout ll) {
		if (ll != null) {
			for (int i = 0; i < ll.getChildCount(); i++) {
				View v = ll.getChildAt(i);
				if (v instanceof CheckBox) {
					CheckBox cb = (CheckBox) v;
					if (!TextUtils.isEmpty(cb.getText())) {
						return cb.getText().toString();
					}
				} else if (v instanceof EditText) {
					EditText editText = (EditText) v;
					if (!editText.getText().toString().isEmpty()) {
						double val = Double.valueOf(editText.getText().toString());
						if(val > 0){
							return CommonUtils.trimTrailingZeros(String.format("%.2f", val));
						}
					}
					// The scan stops at the first edit field, even when it is empty.
					break;
				}
			}
		}
		return "";
	}

	/**
	 * Clears any current selection, then selects the row mapped from type and fills its field with
	 * text. An unknown type leaves no row selected.
	 */
	private void selectLineType(int type, String text) {
		if (selectedLine != null) {
			setLineState(selectedLine, false, text);
			selectedLine = null;
		}

		switch (type) {
			case 2900:
				selectedLine = line1;
				break;
			case 2901:
				selectedLine = line2;
				break;
			case 2902:
				selectedLine = line3;
				break;
			case 2999:
				selectedLine = line4;
				break;
		}

		if (selectedLine != null) {
			setLineState(selectedLine, true, text);
		}

	}

	private void selectLine(LinearLayout line) {
		// Tapping the selected row again does nothing, so its typed value is kept. Switching rows
		// clears the old row and opens the new one empty.
		if (selectedLine != line) {
			setLineState(selectedLine, false, "");
			setLineState(line, true, "");
			selectedLine = line;
		}
	}

	/**
	 * Checks or unchecks a row's check boxes and enables or disables its edit fields. A disabled
	 * field is cleared; an enabled one gets text with the cursor at the end, focus and the soft
	 * keyboard. A null row is ignored.
	 */
	private void setLineState(LinearLayout line, boolean enabled, String text) {
		if (line != null) {
			for (int i = 0; i < line.getChildCount(); i++) {
				View v = line.getChildAt(i);
				if (v instanceof CheckBox) {
					((CheckBox) v).setChecked(enabled);
				} else if (v instanceof EditText) {
					EditText editText = (EditText) v;
					editText.setEnabled(enabled);
					if (!enabled) {
						editText.setText("");
					} else {
						editText.setText(text);
						editText.setSelection(text.length());
						editText.requestFocus();
						InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText, 0);
						
					}
				}

			}
		}
	}

	public AmountInputCallback getCallback() {
		return callback;
	}

	public AmountInputDialogFragment setCallback(AmountInputCallback callback) {
		this.callback = callback;
		return this;
	}

	private boolean validateInput() {
		// Input is valid when readLineValue returns something for the selected row; otherwise a
		// short toast is shown.
		boolean result = false;
		String str = readLineValue(selectedLine);
		if(TextUtils.isEmpty(str)){
			Toast.makeText(getContext(), "输入格式有误", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
}

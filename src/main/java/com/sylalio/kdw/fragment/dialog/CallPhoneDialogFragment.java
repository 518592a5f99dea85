/*
 * Builds a bottom-anchored dialog that offers to dial a phone number read from the fragment
 * arguments, falling back to the service number in resources when none is given. onCreateDialog
 * works out both the number and the confirm button's label. onClick dials that number, passes it
 * to the optional OnCallConfirmListener, and then dismisses; the dialog closes on either button.
 */
package com.sylalio.kdw.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.util.CommonUtils;

/**
 * 拨打电话的dialog窗
 */
public class CallPhoneDialogFragment extends BaseDialogFragment implements
		View.OnClickListener {
	
	private Button okButton;
	private Button cancelButton;
	private TextView bottomText;
	private String phone;

	/**
	 * Optional label prefix from the "preText" argument; it is only used when a phone number was
	 * also passed.
	 */
	private String preText;
	
	private OnCallConfirmListener callListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(), R.style.dialog_transparent);
		dialog.setContentView(R.layout.dialog_call_phone
		);
		
		okButton = (Button) dialog.findViewById(R.id.btn_call_phone_ok);
		cancelButton = (Button) dialog.findViewById(R.id.btn_call_phone_cancel);
		
		bottomText  = (TextView )  dialog.findViewById(R.id.tv_bottom);
		
		if(getArguments() != null){
			phone = getArguments().getString("phone", "");
			preText = getArguments().getString("preText","");
		}else{
			phone = "";
			preText = "";
			
		}
		
		// Any double space in CommonUtils.formatBankCard's output becomes an en dash, but only in
		// the label shown to the user; phone keeps the unformatted value that is later dialed.
		String showNum = "";
		if(!TextUtils.isEmpty(phone)){
			showNum = CommonUtils.formatBankCard(phone).replace("  ", "–");
			// A non-empty preText replaces the string resource's wording and is joined directly to
			// the formatted number, with no separator added.
			if(TextUtils.isEmpty(preText)){
				okButton.setText(getString(R.string.call_phone_dialog_call,showNum));
			}else{
				okButton.setText(preText + showNum);
			}
		}else{
			// With no number passed, the button keeps its layout text, the bottom note is shown,
			// and the service number is dialed with its en dashes stripped.
			phone = getString(R.string.service_phone_num).replace("–", "");
			bottomText.setVisibility(View.VISIBLE);
		}
		
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.popup_buttom);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		return dialog;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call_phone_ok:

			CommonUtils.callPhone(phone);
			if(callListener != null){
				callListener.onConfirm(phone);
			}
			break;

		default:
			break;
		}
		// Runs for OK, Cancel and any other id, so Cancel only closes the dialog.
		// dismissAllowingStateLoss does not throw if the activity state was already saved.
		this.dismissAllowingStateLoss();
	}
	
	public void setCallListener(OnCallConfirmListener callListener) {
		this.callListener = callListener;
	}


	public interface OnCallConfirmListener {
		void onConfirm(String num);
	}

}

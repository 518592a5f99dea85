/*
 * Wraps a caller-supplied content View in a centred dialog 80% of screen width. Its style comes
 * from the "dialogStyle" argument. The Dialog is built once and cached, so later onCreateDialog
 * calls on the same instance return the same Dialog and ignore any new content or style. Cancel
 * and dismiss events run the base handling first, then go to the optional listeners.
 */
package com.sylalio.kdw.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;

/**
 * 可添加自定义 View 的 Dialog 窗
 */
public class MsgDialogFragment extends BaseDialogFragment {

	private View contentView;

	private Dialog dialog;

	/**
	 * Used only when there are no arguments; if arguments exist but lack "dialogStyle", the
	 * fallback is dialog_transparent_dim_no_bg instead.
	 */
	private int dialogStyle = R.style.dialog_transparent;

	private OnCancelListener cancelListener;

	private OnDismissListener dismissListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		if(getArguments() != null){
			dialogStyle = getArguments().getInt("dialogStyle", R.style.dialog_transparent_dim_no_bg);
		}

		if(dialog == null){
			dialog = new Dialog(getActivity(), dialogStyle);
			
			// If setContent was not called before the first creation, the dialog gets no content
			// view.
			if(contentView != null){
				// 避免 The specified child already has a parent. You must call
				// removeView()
				// This error, that is, the View you add is already added elsewhere
				if(contentView.getParent()!=null){
					ViewGroup viewGroup =(ViewGroup)contentView.getParent();
					if(viewGroup!=null){
						viewGroup.removeAllViews();
					}
				}
				dialog.setContentView(contentView);
			}
				
			dialog.setCanceledOnTouchOutside(true);
	
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = (int)(ApplicationController.getInstance().getScreenWidth() * 0.8);
			dialogWindow.setAttributes(lp);
		}

		return dialog;
	}

	@Override
	public void setStyle(int style, @StyleRes int theme) {
		super.setStyle(style, theme);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if(cancelListener != null ){
			cancelListener.onCancel(dialog);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(dismissListener != null ){
			dismissListener.onDismiss(dialog);
		}
	}

	/**
	 * Must be called before the dialog is first created; after that the cached Dialog keeps its
	 * original content.
	 */
	public MsgDialogFragment setContent(View contentView) {
		this.contentView = contentView;
		return this;
	}

	public void setCancelListener(OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	
	public View getContent(){
		return contentView;
	}

	public void setDismissListener(OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

}

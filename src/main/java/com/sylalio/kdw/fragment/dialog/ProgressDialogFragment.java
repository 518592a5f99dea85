/*
 * Shows a loading indicator in a small centred transparent dialog that neither outside touches nor
 * the Back key can cancel, so only a dismiss from code closes it.
 */
package com.sylalio.kdw.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.sylalio.kdw.R;

/**
 * 加载窗
 */
public class ProgressDialogFragment extends BaseDialogFragment{
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	Dialog dialog = new Dialog(getActivity(), R.style.dialog_transparent);

        dialog.setContentView(R.layout.fragment_progressbar);
        dialog.setCanceledOnTouchOutside(false);

        // Consuming BACK stops the dialog's default cancel on that key; every other key falls
        // through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        
        Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		
		 
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The same pixel dimension is used for width and height, which makes the window square.
        int size = getContext().getResources().getDimensionPixelOffset(R.dimen.progress_dialog_size);
        params.width = size;
        params.height = size;
        dialogWindow.setAttributes(params);
        // A transparent window background leaves only the progress layout visible.
        dialogWindow.setBackgroundDrawableResource(R.color.app_transparent);

        return dialog;
    }
}

/*
 * Shows a centered loading dialog, using the transparent dialog theme by default. onCreate sets
 * the progress layout, makes the window a square of the progress_dialog_size dimension and gives
 * it a transparent background.
 */
package com.sylalio.kdw.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.sylalio.kdw.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, R.style.dialog_transparent);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Delegates to the default-theme constructor, then applies the cancel flag and listener.
     */
    protected LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this(context, R.style.dialog_transparent);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_progressbar);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height take the same dimension, so the window is square.
        lp.height = lp.width = getContext().getResources().getDimensionPixelOffset(R.dimen.progress_dialog_size);
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.app_transparent);
    }
}

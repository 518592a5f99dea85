/*
 * Guards show so that a dialog already added or already shown is not shown again. onDismiss resets
 * the flag, so the same instance can be shown later.
 */
package com.sylalio.kdw.fragment.dialog;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseDialogFragment extends DialogFragment {
	
	private AtomicBoolean shown = new AtomicBoolean(false);
	
	@Override
	public void show(FragmentManager manager, String tag) {
		if (!isAdded() && shown.compareAndSet(false, true)) {
			super.show(manager,tag);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		shown.set(false);
		super.onDismiss(dialog);
	}
	
}

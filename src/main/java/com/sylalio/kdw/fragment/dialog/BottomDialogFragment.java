/*
 * Shows a full-width list anchored to the bottom of the screen with the popup_buttom window
 * animation, using a caller-supplied adapter and item click listener.
 */
package com.sylalio.kdw.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sylalio.kdw.R;

public class BottomDialogFragment extends BaseDialogFragment{
	
	private ListView listView;
	private BaseAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	
	/**
	 * 设置Adapter
	 */
	public void setAdapter(BaseAdapter adapter){
		// Read only in onCreateDialog, so the adapter must be set before the dialog is created. A
		// null adapter leaves the list empty.
		this.adapter = adapter;
	}
	
	/**
	 * 设置列表点击事件
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		// Also read once in onCreateDialog. Nothing here dismisses on a click, so the listener
		// decides whether to close the sheet.
		this.itemClickListener = listener;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(),R.style.dialog_transparent);
        dialog.setContentView(R.layout.dialog_buttom_list);
        listView = (ListView)dialog.findViewById(R.id.list);	
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        // Full width with wrapped height, so the sheet grows upward from the bottom edge as rows
        // are added.
        win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        listView.setAdapter(adapter);
        win.setWindowAnimations(R.style.popup_buttom);
        listView.setOnItemClickListener(itemClickListener);

        return dialog;
    }

}

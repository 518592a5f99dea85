/*
 * Shows the withdrawal success layout, and its OK button finishes the host activity, closing the
 * whole withdrawal flow.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sylalio.kdw.R;

public class AccountWithdrawalsSuccessFragment extends BaseFragment {
    private Button okButton;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_withdrawals_success, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        okButton = (Button) findView(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                // Finishing the activity also drops the input and verify fragments, which are only
                // hidden underneath this one.
                getActivity().finish();
                break;
        }
    }
}

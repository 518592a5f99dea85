/*
 * Shows and edits the credit part of a release order. initExtraViews binds the rows and loads the
 * option arrays. onDetailLoaded fills the rows from OrderCredit JSON, a tap on a row opens a
 * single or multi choice dialog through onExtraClick, and fillParams writes each row's tag into
 * the request map. The on-site inspection answer decides whether the inspection child group is
 * shown, and that visibility also decides whether the "address" key is sent.
 */
package com.sylalio.kdw.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.OrderCredit;
import com.sylalio.kdw.util.CommonUtils;

import java.util.Map;

public class ReleaseOrderExtendCredit extends ReleaseOrderExtendBaseFragment {
    /**
     * The rows receive the clicks; the matching text views show the chosen labels and carry the
     * tags that fillParams reads.
     */
    private LinearLayout dataCommitLine, signContractLine, onsiteInspectionLine, addressLine, inspectionChildLine;
    private TextView dataCommitView, signContractView, onsiteInspectionView, addressView;
    private String[] commitTypeOptions, yesNoOptions, inspectionTypeOptions;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_release_order_extend_credit;
    }

    @Override
    protected void initExtraViews() {
        dataCommitLine = (LinearLayout) findView(R.id.line_is_data_commit);
        dataCommitView = (TextView) findView(R.id.is_data_commit);
        signContractLine = (LinearLayout) findView(R.id.line_is_sign_contract);
        signContractView = (TextView) findView(R.id.is_sign_contract);
        onsiteInspectionLine = (LinearLayout) findView(R.id.line_is_onsite_inspection);
        onsiteInspectionView = (TextView) findView(R.id.is_onsite_inspection);
        addressLine = (LinearLayout) findView(R.id.line_address);
        addressView = (TextView) findView(R.id.address);
        inspectionChildLine = (LinearLayout) findView(R.id.line_is_inspection_child);
        dataCommitLine.setOnClickListener(this);
        signContractLine.setOnClickListener(this);
        onsiteInspectionLine.setOnClickListener(this);
        addressLine.setOnClickListener(this);
        // These arrays must be loaded before detail data or clicks arrive, because both look up
        // labels in them; the data commit and sign contract rows share commitTypeOptions.
        commitTypeOptions = getResources().getStringArray(R.array.release_order_credit_commit_type);
        yesNoOptions = getResources().getStringArray(R.array.yes_no);
        inspectionTypeOptions = getResources().getStringArray(R.array.release_order_house_inspection_type);
    }

    @Override
    protected void onDetailLoaded(String data) {
        OrderCredit orderCredit = parseJson(OrderCredit.class, data);
        // Multi-select values arrive as comma-joined codes, so "1,3" splits into {"1","3"} before
        // labels are looked up.
        CommonUtils.setMultiSelectText(orderCredit.getIsDataCommit().split(","), dataCommitView, commitTypeOptions);
        CommonUtils.setMultiSelectText(orderCredit.getIsSignContract().split(","), signContractView, commitTypeOptions);
        CommonUtils.setTextFromOptionsByCode(orderCredit.getIsOnsiteInspection(), onsiteInspectionView, yesNoOptions);
        // Code 1 reveals the inspection child group; any other code hides it, so the address
        // choice is neither shown nor sent.
        if (orderCredit.getIsOnsiteInspection() == 1) {
            inspectionChildLine.setVisibility(View.VISIBLE);
            // This address value holds codes from the inspection type options, not a free-text
            // address.
            CommonUtils.setMultiSelectText(orderCredit.getAddress().split(","), addressView, inspectionTypeOptions);
        } else {
            inspectionChildLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isInputValid() {
        // Every field here is a choice row, so nothing is range-checked and the form is always
        // accepted.
        return true;
    }

    @Override
    public void onExtraClick(int id) {
        switch (id) {
            case R.id.line_is_data_commit://资料提交：
                showMultiChoice(dataCommitView, getString(R.string.release_order_credit_is_data_commit), commitTypeOptions);
                break;
            case R.id.line_is_sign_contract://签订合同方式：
                showMultiChoice(signContractView, getString(R.string.release_order_credit_is_sign_contract), commitTypeOptions);
                break;
            case R.id.line_is_onsite_inspection://是否实地考察：
                showSingleChoice(onsiteInspectionView, yesNoOptions);
                break;
            case R.id.line_address://地址：
                showMultiChoice(addressView, getString(R.string.release_order_credit_address), inspectionTypeOptions);
                break;
        }
    }

    @Override
    protected void onSingleChoiceSelected(AdapterView<?> parent, View view, View focusView, int position, long id) {
        if (focusView == onsiteInspectionView) {
            // Only the on-site inspection choice changes the layout: the first option shows the
            // child group and any other hides it, while onDetailLoaded shows it for code 1.
            inspectionChildLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        // Each choice is sent as its view's tag in text form, or as an empty string when no tag is
        // set.
        params.put("isDataCommit", dataCommitView.getTag() != null ? dataCommitView.getTag().toString() : "");//资料提交
        params.put("isSignContract", signContractView.getTag() != null ? signContractView.getTag().toString() : "");//签订合同方式：
        params.put("isOnsiteInspection", onsiteInspectionView.getTag() != null ? onsiteInspectionView.getTag().toString() : "");//是否实地考察：
        // Visibility acts as the switch for the dependent key: while the group is hidden,
        // "address" is left out of the map entirely rather than sent empty.
        if (inspectionChildLine.getVisibility() == View.VISIBLE) {
            params.put("address", addressView.getTag() != null ? addressView.getTag().toString() : "");//地址：
        }
    }
}

/*
 * Handles the pad part of a release order, which has two yes/no rows for bank and company
 * approval. initExtraViews binds both rows, and onDetailLoaded sets their text from the OrderPad
 * codes. A tap opens a single-choice dialog over the yes/no labels, and fillParams sends each
 * row's tag. With no free input, isInputValid accepts every form.
 */
package com.sylalio.kdw.fragment;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.OrderPad;
import com.sylalio.kdw.util.CommonUtils;

import java.util.Map;

public class ReleaseOrderExtendPad extends ReleaseOrderExtendBaseFragment {
    private LinearLayout bankApprovedLine, companyApprovedLine;
    private TextView bankApprovedView, companyApprovedView;
    private String[] yesNoOptions;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_release_order_extend_pad;
    }

    @Override
    protected void initExtraViews() {
        bankApprovedLine = (LinearLayout) findView(R.id.line_is_bank_approved);
        companyApprovedLine = (LinearLayout) findView(R.id.line_is_company_approved);
        bankApprovedView = (TextView) findView(R.id.is_bank_approved);
        companyApprovedView = (TextView) findView(R.id.is_company_approved);

        bankApprovedLine.setOnClickListener(this);
        companyApprovedLine.setOnClickListener(this);

        // Both rows share this single label array, so it must be loaded before detail data or
        // clicks arrive.
        yesNoOptions = getResources().getStringArray(R.array.yes_no);
    }

    @Override
    protected void onDetailLoaded(String data) {
        OrderPad orderPad = parseJson(OrderPad.class, data);
        CommonUtils.setTextFromOptionsByCode(orderPad.getIsBankApproved(), bankApprovedView, yesNoOptions);
        CommonUtils.setTextFromOptionsByCode(orderPad.getIsCompanyApproved(), companyApprovedView, yesNoOptions);
    }

    @Override
    protected boolean isInputValid() {
        return true;
    }

    @Override
    public void onExtraClick(int id) {
        switch (id) {
            case R.id.line_is_bank_approved://是否银行授信：
                showSingleChoice(bankApprovedView, yesNoOptions);
                break;
            case R.id.line_is_company_approved://是否公司授信：
                showSingleChoice(companyApprovedView, yesNoOptions);
                break;
        }
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        // A row with no tag still sends its key, with an empty string as the value.
        params.put("isBankApproved", bankApprovedView.getTag() != null ? bankApprovedView.getTag().toString() : "");//是否银行授信
        params.put("isCompanyApproved", companyApprovedView.getTag() != null ? companyApprovedView.getTag().toString() : "");//是否公司授信
    }
}

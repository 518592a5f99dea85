/*
 * Shows, checks and submits the house-collateral part of a release order. initExtraViews binds the
 * rows, edits and option arrays and limits decimal input, and onDetailLoaded fills everything from
 * OrderHouse JSON. Three yes/no style answers (collateral, spare house, inspection) each show or
 * hide a dependent group, both when data loads and when the user picks an option in
 * onSingleChoiceSelected. isInputValid range-checks the numeric fields before fillParams builds
 * the request map, and fillParams sends the keys of a dependent group only while that group is
 * visible. Choice rows are sent as their tags, and text fields as their raw text.
 */
package com.sylalio.kdw.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.OrderHouse;
import com.sylalio.kdw.util.CommonUtils;

import java.util.Map;

public class ReleaseOrderExtendHouse extends ReleaseOrderExtendBaseFragment {
    /**
     * These are the free-text and numeric inputs; area, market price and pledge amount are also
     * range-checked in isInputValid.
     */
    private EditText collateralAreaEdit, marketPriceEdit, pledgeAmountEdit, collateralAddEdit, spareAddressEdit;
    private String[] collateralTypeOptions, collateralStatusOptions, inspectionTypeOptions, pledgeeManOptions, hasNoOptions, yesNoOptions;
    /**
     * These are the clickable rows plus three group containers whose visibility follows an answer:
     * isCollateralChildLine, spareAddressLine and inspectionChildLine.
     */
    private LinearLayout collateralTypeLine, collateralStatusLine, isCollateralLine, pledgeeManLine, isCollateralChildLine,
            spareHousLine, spareAddressLine, notarizationLine, isInspectionLine, isInspectionTypeLine, inspectionChildLine,
            isMortgagePropertyLine, unilateralLine;
    private TextView collateralTypeView, collateralStatusView, isCollateralView, pledgeeManView, spareHousView, notarizationView,
            isInspectionView, isInspectionTypeView, mortgagePropertyView, unilateralView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_release_order_extend_house;
    }

    @Override
    protected void initExtraViews() {
        collateralTypeLine = (LinearLayout) findView(R.id.line_collateral_type);
        collateralTypeView = (TextView) findView(R.id.collateral_type);
        collateralStatusLine = (LinearLayout) findView(R.id.line_collateral_status);
        collateralStatusView = (TextView) findView(R.id.collateral_status);
        isCollateralLine = (LinearLayout) findView(R.id.line_is_collateral);
        isCollateralView = (TextView) findView(R.id.is_collateral);
        isCollateralChildLine = (LinearLayout) findView(R.id.line_is_collateral_child);
        pledgeeManLine = (LinearLayout) findView(R.id.line_pledgee_man);
        pledgeeManView = (TextView) findView(R.id.pledgee_man);
        spareHousLine = (LinearLayout) findView(R.id.line_spare_hous);
        spareHousView = (TextView) findView(R.id.spare_hous);
        spareAddressLine = (LinearLayout) findView(R.id.line_spare_address);
        isInspectionLine = (LinearLayout) findView(R.id.line_is_inspection);
        isInspectionView = (TextView) findView(R.id.is_inspection);
        inspectionChildLine = (LinearLayout) findView(R.id.line_is_inspection_child);
        isInspectionTypeView = (TextView) findView(R.id.is_inspection_type);
        isInspectionTypeLine = (LinearLayout) findView(R.id.line_is_inspection_type);
        isMortgagePropertyLine = (LinearLayout) findView(R.id.line_is_mortgage_property);
        mortgagePropertyView = (TextView) findView(R.id.is_mortgage_property);
        unilateralLine = (LinearLayout) findView(R.id.line_is_unilateral);
        unilateralView = (TextView) findView(R.id.is_unilateral);
        notarizationLine = (LinearLayout) findView(R.id.line_is_notarization);
        notarizationView = (TextView) findView(R.id.is_notarization);
        collateralAreaEdit = (EditText) findView(R.id.collateral_area);
        marketPriceEdit = (EditText) findView(R.id.market_price);
        pledgeAmountEdit = (EditText) findView(R.id.pledge_amount);
        collateralAddEdit = (EditText) findView(R.id.collateral_add);
        spareAddressEdit = (EditText) findView(R.id.spare_address);

        collateralTypeLine.setOnClickListener(this);
        collateralStatusLine.setOnClickListener(this);
        pledgeeManLine.setOnClickListener(this);
        spareHousLine.setOnClickListener(this);
        isCollateralLine.setOnClickListener(this);
        isInspectionLine.setOnClickListener(this);
        isMortgagePropertyLine.setOnClickListener(this);
        unilateralLine.setOnClickListener(this);
        notarizationLine.setOnClickListener(this);
        isInspectionTypeLine.setOnClickListener(this);

        // The type and status rows use their own arrays, the collateral and spare house rows use
        // hasNoOptions, and the remaining yes/no rows use yesNoOptions.
        collateralTypeOptions = getResources().getStringArray(R.array.release_order_house_type);
        collateralStatusOptions = getResources().getStringArray(R.array.release_order_house_status);
        inspectionTypeOptions = getResources().getStringArray(R.array.release_order_house_inspection_type);
        pledgeeManOptions = getResources().getStringArray(R.array.release_order_pledgee_man);
        hasNoOptions = getResources().getStringArray(R.array.has_no);
        yesNoOptions = getResources().getStringArray(R.array.yes_no);


        // The upper value 99999.99 is the same bound isInputValid checks for the area; the price
        // and pledge amount limits likewise use the 99999.9 that is checked later.
        CommonUtils.limitDecimalInput(collateralAreaEdit, 2, 99999.99);//抵(质)压物面积
        CommonUtils.limitDecimalInput(marketPriceEdit, 1, 99999.9);//抵(质)压物市场价格
        CommonUtils.limitDecimalInput(pledgeAmountEdit, 1, 99999.9);
    }

    @Override
    protected void onDetailLoaded(String data) {
        OrderHouse orderHouse = parseJson(OrderHouse.class, data);
        CommonUtils.setTextFromOptionsByCode(orderHouse.getCollateralType(), collateralTypeView, collateralTypeOptions);
        CommonUtils.setTextFromOptionsByCode(orderHouse.getCollateralStatus(), collateralStatusView, collateralStatusOptions);
        // A value of 0 or less leaves the field blank instead of showing it, so a zero from the
        // server appears empty.
        collateralAreaEdit.setText(orderHouse.getCollateralArea() > 0 ? CommonUtils.trimTrailingZeros(""+orderHouse.getCollateralArea()) : "");
        marketPriceEdit.setText(orderHouse.getMarketPrice() > 0 ? CommonUtils.trimTrailingZeros(""+orderHouse.getMarketPrice()) : "");
        collateralAddEdit.setText(orderHouse.getCollateralAdd());
        CommonUtils.setTextFromOptionsByCode(orderHouse.getIsCollateral(), isCollateralView, hasNoOptions);
        // Code 1 opens the collateral group and fills the pledgee and pledge amount. Any other
        // code hides the group and leaves those fields untouched, so fillParams skips them.
        if (orderHouse.getIsCollateral() == 1) {
            isCollateralChildLine.setVisibility(View.VISIBLE);
            CommonUtils.setMultiSelectText(orderHouse.getPledgeeMan().split(","), pledgeeManView, pledgeeManOptions);
            pledgeAmountEdit.setText(orderHouse.getPledgeAmount() > 0 ? CommonUtils.trimTrailingZeros(""+orderHouse.getPledgeAmount()) : "");
        } else {
            isCollateralChildLine.setVisibility(View.GONE);
        }
        CommonUtils.setTextFromOptionsByCode(orderHouse.getSpareHous(), spareHousView, hasNoOptions);
        // The spare house uses the same pattern: code 1 shows the spare address row and its text,
        // and any other code hides it.
        if (orderHouse.getSpareHous() == 1) {
            spareAddressLine.setVisibility(View.VISIBLE);
            spareAddressEdit.setText(orderHouse.getSpareAddress());
        } else {
            spareAddressLine.setVisibility(View.GONE);
        }
        CommonUtils.setTextFromOptionsByCode(orderHouse.getIsNotarization(), notarizationView, yesNoOptions);
        CommonUtils.setTextFromOptionsByCode(orderHouse.getIsInspection(), isInspectionView, yesNoOptions);
        if (orderHouse.getIsInspection() == 1) {
            inspectionChildLine.setVisibility(View.VISIBLE);
            // The address field holds comma-joined inspection type codes, so "2,3" becomes
            // {"2","3"} before labels are looked up.
            CommonUtils.setMultiSelectText(orderHouse.getAddress().split(","), isInspectionTypeView, inspectionTypeOptions);
        } else {
            inspectionChildLine.setVisibility(View.GONE);
        }
        CommonUtils.setTextFromOptionsByCode(orderHouse.getIsMortgageProperty(), mortgagePropertyView, yesNoOptions);
        CommonUtils.setTextFromOptionsByCode(orderHouse.getIsUnilateral(), unilateralView, yesNoOptions);
    }

    @Override
    protected boolean isInputValid() {
        // The checks run in the order area, price, pledge amount. The first failure shows one
        // toast naming that field and returns false, so the later fields are not checked.
        boolean isValid = false;
        String inputError = getString(R.string.input_error);
        getString(R.string.input_empty);
        // An empty field passes; only a filled one is range-checked. For example, 0.005 fails the
        // 0.01 floor while 99999.99 passes.
        if (!TextUtils.isEmpty(collateralAreaEdit.getText())) {
            double area = Double.valueOf(collateralAreaEdit.getText().toString());
            if (area < 0.01 || area > 99999.99) {
                showToast(String.format(inputError, getString(R.string.release_order_house_collateral_area)));//抵(质)压物面积
                return isValid;
            }
        }
        if (!TextUtils.isEmpty(marketPriceEdit.getText())) {
            double price = Double.valueOf(marketPriceEdit.getText().toString());
            // The price range is 0.1 up to 99999.9, so 0.05 is rejected and 0.1 is accepted.
            if (price < 0.1 || price > 99999.9) {
                showToast(String.format(inputError, getString(R.string.release_order_house_market_price)));//抵(质)压物市场价格
                return isValid;
            }
        }
        // The pledge amount is checked only while its group is shown, matching fillParams, which
        // sends it only then.
        if (isCollateralChildLine.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(pledgeAmountEdit.getText())) {
                double amount = Double.valueOf(pledgeAmountEdit.getText().toString());
                if (amount < 0.1 || amount > 99999.9) {
                    showToast(String.format(inputError, getString(R.string.release_order_house_pledge_amount)));
                    return isValid;
                }
            }
        }
        // This is reached only when every filled field is in range or was skipped because it was
        // empty or hidden.
        return true;
    }

    @Override
    public void onExtraClick(int id) {
        switch (id) {
            // Single-choice rows pass only the options; multi-choice rows also pass a dialog
            // title.
            case R.id.line_is_collateral://是否抵（质）押：
                showSingleChoice(isCollateralView, hasNoOptions);
                break;
            case R.id.line_is_notarization://是否公证：
                showSingleChoice(notarizationView, yesNoOptions);
                break;
            case R.id.line_is_mortgage_property://是否按揭房产：
                showSingleChoice(mortgagePropertyView, yesNoOptions);
                break;
            case R.id.line_is_unilateral://是否单方名下：
                showSingleChoice(unilateralView, yesNoOptions);
                break;
            case R.id.line_collateral_type://抵质押物类型：
                showSingleChoice(collateralTypeView, collateralTypeOptions);
                break;
            case R.id.line_collateral_status://抵(质)押物状态：
                showSingleChoice(collateralStatusView, collateralStatusOptions);
                break;
            case R.id.line_pledgee_man://抵质押权人：
                showMultiChoice(pledgeeManView, getString(R.string.release_order_house_pledgee_man), pledgeeManOptions);
                break;
            case R.id.line_spare_hous:
                showSingleChoice(spareHousView, hasNoOptions);
                break;
            case R.id.line_is_inspection://是否实地考察：
                showSingleChoice(isInspectionView, yesNoOptions);
                break;
            case R.id.line_is_inspection_type://地址：
                showMultiChoice(isInspectionTypeView, getString(R.string.release_order_house_is_inspection_type), inspectionTypeOptions);
                break;
        }
    }

    @Override
    protected void onSingleChoiceSelected(AdapterView<?> parent, View view, View focusView, int position, long id) {
        // The three group-controlling rows follow one rule: the first option shows the group and
        // any other hides it. The other single choices change no layout.
        if (focusView == isCollateralView) {
            isCollateralChildLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        } else if (focusView == spareHousView) {
            spareAddressLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        } else if (focusView == isInspectionView) {
            inspectionChildLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        // Choice rows send their tag as text, or an empty string when no tag is set; text fields
        // send their raw content, so an empty price is sent as an empty string.
        params.put("collateralType", collateralTypeView.getTag() != null ? collateralTypeView.getTag().toString() : "");//抵质押物类型
        params.put("collateralStatus", collateralStatusView.getTag() != null ? collateralStatusView.getTag().toString() : "");//抵(质)押物状态
        params.put("collateralArea", collateralAreaEdit.getText().toString());//抵(质)压物面积
        params.put("marketPrice", marketPriceEdit.getText().toString());//抵(质)压物市场价格
        params.put("collateralAdd", collateralAddEdit.getText().toString());//抵(质)押物地址
        params.put("isCollateral", isCollateralView.getTag() != null ? isCollateralView.getTag().toString() : "");//是否抵（质）押
        // Keys tied to a hidden group are left out of the map rather than sent empty, so hiding
        // the group after typing drops those values from the request.
        if (isCollateralChildLine.getVisibility() == View.VISIBLE) {
            params.put("pledgeeMan", pledgeeManView.getTag() != null ? pledgeeManView.getTag().toString() : "");//抵质押权人
            params.put("pledgeAmount", pledgeAmountEdit.getText().toString());
        }
        params.put("spareHous", spareHousView.getTag() != null ? spareHousView.getTag().toString() : "");
        if (spareAddressLine.getVisibility() == View.VISIBLE) {
            params.put("spareAddress", spareAddressEdit.getText().toString());
        }
        params.put("isNotarization", notarizationView.getTag() != null ? notarizationView.getTag().toString() : "");//是否公证
        params.put("isInspection", isInspectionView.getTag() != null ? isInspectionView.getTag().toString() : "");//是否实地考察
        if (inspectionChildLine.getVisibility() == View.VISIBLE) {
            // This "address" key carries the inspection type codes chosen on isInspectionTypeView.
            params.put("address", isInspectionTypeView.getTag() != null ? isInspectionTypeView.getTag().toString() : "");//地址
        }
        params.put("isMortgageProperty", mortgagePropertyView.getTag() != null ? mortgagePropertyView.getTag().toString() : "");//是否按揭房产
        params.put("isUnilateral", unilateralView.getTag() != null ? unilateralView.getTag().toString() : "");//是否单方名下
    }
}

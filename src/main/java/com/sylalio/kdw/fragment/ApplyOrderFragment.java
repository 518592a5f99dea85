/*
 * Builds a form for accepting a loan order, or for editing an existing acceptance, and submits it
 * to the server. The base class fetches existing values using getUrl and putParams and passes the
 * result to bindData. bindData fills the text fields, picker rows and a dynamic list of extra-item
 * checkboxes. Picker rows open shared single-select, multi-select or amount dialogs, and those
 * dialogs write back into the row's TextView. The OK button runs validateInput, then buildParams,
 * and posts to the accept or update endpoint. The submitting flag blocks a second submission until
 * the request finishes or validation fails.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.ApplyOrder;
import com.sylalio.kdw.bean.ApplyOrderListItem;
import com.sylalio.kdw.bean.CircleItem;
import com.sylalio.kdw.component.ApiConfig.ApiPath;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.AlertSelectDialogFragment;
import com.sylalio.kdw.fragment.dialog.AmountInputDialogFragment;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.GuideOverlay;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also listens to the dynamically inflated extra-item checkboxes, so that selectedCodes mirrors
 * their checked state.
 */
public class ApplyOrderFragment extends BaseDataFragment<ApplyOrder> implements CompoundButton.OnCheckedChangeListener {
    /**
     * Last value passed to onHiddenChanged; showGuide uses it so the guide overlay is not shown
     * while the fragment is hidden.
     */
    private boolean isHidden = false;

    /**
     * Starts the base-class load here, after initData has read the arguments, because getUrl and
     * putParams depend on applyOrderId and orderId.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_order;
    }

    /**
     * An applyOrderId of -1 (no acceptance yet) fetches a blank acceptance template for the order.
     * Any other value fetches the saved acceptance so that it can be edited.
     */
    @Override
    protected String getUrl() {
        return applyOrderId == -1 ? ApiPath.receptionAcceptOrder.getUrl() : ApiPath.myOrderAcceptDetail.getUrl();
    }

    /**
     * The fields sent here match the choice made in getUrl: orderAcceptId is added only when an
     * existing acceptance is being loaded.
     */
    @Override
    protected void putParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("orderId", "" + orderId);
        if (applyOrderId != -1) {
            params.put("orderAcceptId", "" + applyOrderId);
        }
    }

    /**
     * The guide is retried on each visibility change, but only after the first load, because
     * showGuide should run once bindData has filled the form.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (dataLoaded) showGuide();
    }

    private GuideOverlay guideView;
    /**
     * Shows the overlay at most once per fragment instance, because guideView stays non-null after
     * the first show. It is skipped while the fragment is hidden and in both the adjust and
     * perfect modes.
     */
    private void showGuide() {
        if (guideView == null && !isHidden && !isAdjust && !isPerfect) {
            guideView = new GuideOverlay(getContext());
            guideView.show(getActivity(), new int[] {R.mipmap.guide_2}, "apply_order_1");
        }
    }

    /**
     * Read from the fragment arguments in initData, each defaulting to -1. orderType selects which
     * type-specific sections are shown and bound, and applyOrderId chooses between create and
     * update.
     */
    private int orderType, applyOrderId, orderId;
    /**
     * isAdjust hides lineBottom, isPerfect hides lineTop, and either one suppresses the guide
     * overlay.
     */
    private boolean isAdjust, isPerfect;
    private LinearLayout lineTop, lineBottom;

    /**
     * Container that bindData refills with one inflated checkbox row per entry of the accept-order
     * list.
     */
    private LinearLayout lineOrderAddItem;

    private CheckBox orderCheckBox;
    private LinearLayout lineOrderChild;
    private LinearLayout lineOrderAdd;
    private CheckBox addCheckBox;
    private LinearLayout lineOrderAddChild;
    private LinearLayout lineOrderMore;
    private CheckBox moreCheckBox;
    private LinearLayout lineMoreChild;

    private LinearLayout lineOrder;

    /**
     * Section containers whose visibility initData sets from orderType.
     */
    private LinearLayout lineTypeCredit, lineTypeHouse1, lineTypeHouse2, lineTypeInspection, lineTypeCar;

    private LinearLayout lineIsDataCommit;
    private TextView isDataCommit;
    private LinearLayout lineIsSignContract; private TextView isSignContract;
    private LinearLayout lineIsOnsiteInspection, lineIsOnsiteInspectionChild;
    private TextView isOnsiteInspection;
    private LinearLayout lineAddress; private TextView address;
    private LinearLayout lineIsMortgageProperty; private TextView isMortgageProperty;
    private LinearLayout lineIsUnilateral; private TextView isUnilateral;
    private LinearLayout lineIsCarCollateral; private TextView isCarCollateral;
    private LinearLayout lineCarStatus; private TextView carStatus;

    private LinearLayout lineRepaymentType, lineRebate, lineChargeService, lineOtherCharge;
    private TextView repaymentType, rebate, chargeService, otherCharge;
    private EditText productName, commitDataList, creditDemand;

    private EditText remark;

    private EditText amount, period, lendingPeriod, loanRatio;

    private Button okButton;

    private AmountInputDialogFragment amountInputDialog;
    /**
     * Option labels loaded from resources. The CommonUtils option and multi-select helpers turn
     * codes into these labels, and the select dialogs list them.
     */
    private String[] creditCommitTypes, yesNoOptions, houseInspectionTypes, carStatusOptions, repaymentTypes;

    private LinearLayout lineIsCollateral, lineIsNotarization; private TextView isCollateral, isNotarization;
    private LinearLayout lineGpsCharge; private TextView gpsCharge;
    private LinearLayout lineParkingFee; private TextView parkingFee;

    /**
     * Codes (checkbox tags) of the currently checked extra items. onCheckedChanged keeps it in
     * step with the checkboxes, and buildParams joins it into the isdata parameter.
     */
    private Set<String> selectedCodes = new HashSet<>();
    /**
     * Dialogs are created lazily on first use and then reused for every row, with the target
     * TextView rebound on each show.
     */
    private AlertSelectDialogFragment alertSelectDialog, multiSelectDialog;
    /**
     * Guards against repeated taps on OK: it is set by compareAndSet before submission and cleared
     * when validation fails or either request callback runs.
     */
    private AtomicBoolean submitting = new AtomicBoolean(false);

    /**
     * Reads the arguments and binds views. It then registers this fragment as the click listener
     * for every tappable row and the OK button, applies the input limits, and picks the visible
     * sections by orderType.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        // getArguments() must be non-null: the fragment is expected to be created with an argument
        // bundle.
        orderType = getArguments().getInt("orderType", -1);
        applyOrderId = getArguments().getInt("applyOrderId", -1);
        orderId = getArguments().getInt("orderId", -1);
        isAdjust = getArguments().getBoolean("isAdjust", false);
        isPerfect = getArguments().getBoolean("isPerfect", false);

        lineTop = (LinearLayout) findView(R.id.line_top);
        lineBottom = (LinearLayout) findView(R.id.line_bottom);
        lineOrderAddItem = (LinearLayout) findView(R.id.line_order_add_item);

        lineOrder = (LinearLayout) findView(R.id.line_order);
        orderCheckBox = (CheckBox) findView(R.id.ckb_order);
        lineOrderChild = (LinearLayout) findView(R.id.line_order_child);
        lineOrderAdd = (LinearLayout) findView(R.id.line_order_add);
        addCheckBox = (CheckBox) findView(R.id.ckb_add);
        lineOrderAddChild = (LinearLayout) findView(R.id.line_order_add_child);
        lineOrderMore = (LinearLayout) findView(R.id.line_order_more);
        moreCheckBox = (CheckBox) findView(R.id.ckb_order_more);
        lineMoreChild = (LinearLayout) findView(R.id.line_more_child);


        lineIsDataCommit = (LinearLayout) findView(R.id.line_is_data_commit); isDataCommit = (TextView) findView(R.id.is_data_commit);
        lineIsSignContract = (LinearLayout) findView(R.id.line_is_sign_contract); isSignContract = (TextView) findView(R.id.is_sign_contract);
        lineIsCollateral = (LinearLayout) findView(R.id.line_is_collateral); isCollateral = (TextView) findView(R.id.is_collateral);
        lineIsNotarization = (LinearLayout) findView(R.id.line_is_notarization); isNotarization = (TextView) findView(R.id.is_notarization);
        lineIsOnsiteInspection = (LinearLayout) findView(R.id.line_is_onsite_inspection);
        lineIsOnsiteInspectionChild = (LinearLayout) findView(R.id.line_is_onsite_inspection_child); isOnsiteInspection = (TextView) findView(R.id.is_onsite_inspection);
        lineAddress = (LinearLayout) findView(R.id.line_address); address = (TextView) findView(R.id.address);
        lineIsMortgageProperty = (LinearLayout) findView(R.id.line_is_mortgage_property); isMortgageProperty = (TextView) findView(R.id.is_mortgage_property);
        lineIsUnilateral = (LinearLayout) findView(R.id.line_is_unilateral); isUnilateral = (TextView) findView(R.id.is_unilateral);
        lineIsCarCollateral = (LinearLayout) findView(R.id.line_is_car_collateral); isCarCollateral = (TextView) findView(R.id.is_car_collateral);
        lineCarStatus = (LinearLayout) findView(R.id.line_car_status); carStatus = (TextView) findView(R.id.car_status);

        lineRebate = (LinearLayout) findView(R.id.line_rebate); rebate = (TextView) findView(R.id.rebate);

        remark = (EditText) findView(R.id.remark);

        okButton = (Button) findView(R.id.btn_ok);
        amount = (EditText) findView(R.id.amount);
        period = (EditText) findView(R.id.period);
        lendingPeriod = (EditText) findView(R.id.lending_period);
        lineRepaymentType = (LinearLayout) findView(R.id.line_repayment_type); repaymentType = (TextView) findView(R.id.repayment_type);
        loanRatio = (EditText) findView(R.id.loan_ratio);
        lineChargeService = (LinearLayout) findView(R.id.line_charge_service); chargeService = (TextView) findView(R.id.charge_service);
        lineOtherCharge = (LinearLayout) findView(R.id.line_other_charge); otherCharge = (TextView) findView(R.id.other_charge);
        productName = (EditText) findView(R.id.product_name);
        commitDataList = (EditText) findView(R.id.commit_data_list);
        creditDemand = (EditText) findView(R.id.credit_demand);
        lineGpsCharge = ( LinearLayout) findView(R.id.line_gps_charge); gpsCharge = (TextView) findView(R.id.gps_charge);
        lineParkingFee = (LinearLayout) findView(R.id.line_parking_fee); parkingFee = (TextView) findView(R.id.parking_fee);

        lineOrder.setOnClickListener(this);
        lineOrderAdd.setOnClickListener(this);
        lineOrderMore.setOnClickListener(this);

        lineIsDataCommit.setOnClickListener(this);
        lineIsSignContract.setOnClickListener(this);
        lineIsCollateral.setOnClickListener(this);
        lineIsNotarization.setOnClickListener(this);
        lineIsOnsiteInspection.setOnClickListener(this);
        lineAddress.setOnClickListener(this);
        lineIsMortgageProperty.setOnClickListener(this);
        lineIsUnilateral.setOnClickListener(this);
        lineIsCarCollateral.setOnClickListener(this);
        lineCarStatus.setOnClickListener(this);

        lineRebate.setOnClickListener(this);

        okButton.setOnClickListener(this);

        lineRepaymentType.setOnClickListener(this);
        lineChargeService.setOnClickListener(this);
        lineOtherCharge.setOnClickListener(this);
        lineGpsCharge.setOnClickListener(this);
        lineParkingFee.setOnClickListener(this);

        // Perfect mode hides the top block and adjust mode hides the bottom block, so a fragment
        // with both flags set shows neither.
        lineTop.setVisibility(isPerfect ? View.GONE : View.VISIBLE);
        lineBottom.setVisibility(isAdjust ? View.GONE : View.VISIBLE);

        creditCommitTypes = getResources().getStringArray(R.array.release_order_credit_commit_type);
        yesNoOptions = getResources().getStringArray(R.array.yes_no);
        houseInspectionTypes = getResources().getStringArray(R.array.release_order_house_inspection_type);
        carStatusOptions = getResources().getStringArray(R.array.release_order_car_number_status);
        repaymentTypes = getResources().getStringArray(R.array.repayment_type);

        // The 9999.9 ceiling on amount and the 99.99 ceiling on loan ratio match the range checks
        // in validateInput.
        CommonUtils.limitDecimalInput(amount, 1, 9999.9);
         CommonUtils.stripLeadingZeros(period);
        CommonUtils.stripLeadingZeros(lendingPeriod);
        CommonUtils.limitDecimalInput(loanRatio, 2, 99.99);

        lineTypeCredit = (LinearLayout) findView(R.id.line_type_credit);
        lineTypeHouse1 = (LinearLayout) findView(R.id.line_type_house_1);
        lineTypeHouse2 = (LinearLayout) findView(R.id.line_type_house_2);
        lineTypeInspection = (LinearLayout) findView(R.id.line_type_inspection);
        lineTypeCar = (LinearLayout) findView(R.id.line_type_car);

        // An orderType other than 301–305 (including the -1 default) matches no case, so every
        // section keeps the visibility set in the layout. Cases 304 and 305 hide every
        // type-specific section.
        switch (orderType) {
            case 301:
                lineTypeCredit.setVisibility(View.GONE);
                lineTypeInspection.setVisibility(View.VISIBLE);
                lineTypeHouse1.setVisibility(View.VISIBLE);
                lineTypeHouse2.setVisibility(View.VISIBLE);
                lineTypeCar.setVisibility(View.GONE);
                break;
            case 302:
                lineTypeCredit.setVisibility(View.GONE);
                lineTypeInspection.setVisibility(View.GONE);
                lineTypeHouse1.setVisibility(View.GONE);
                lineTypeHouse2.setVisibility(View.GONE);
                lineTypeCar.setVisibility(View.VISIBLE);
                break;
            case 303:
                lineTypeCredit.setVisibility(View.VISIBLE);
                lineTypeInspection.setVisibility(View.VISIBLE);
                lineTypeHouse1.setVisibility(View.GONE);
                lineTypeHouse2.setVisibility(View.GONE);
                lineTypeCar.setVisibility(View.GONE);
                break;
            case 304:
            case 305:
                lineTypeCredit.setVisibility(View.GONE);
                lineTypeInspection.setVisibility(View.GONE);
                lineTypeHouse1.setVisibility(View.GONE);
                lineTypeHouse2.setVisibility(View.GONE);
                lineTypeCar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fills the form from the loaded acceptance. Numeric fields with a value of zero or less are
     * left blank. Amount-style rows get both display text and a type tag, which showAmountInput
     * and readAmountText read back later.
     */
    @Override
    protected void bindData(ApplyOrder data) {
        // The value is concatenated into a string and passed to trimTrailingZeros, so for example
        // an amount of 12.0 is shown through that helper rather than as the raw "12.0".
        amount.setText(data.getAmount() > 0 ? CommonUtils.trimTrailingZeros("" + data.getAmount()) : "");
        period.setText(data.getPeriod() > 0 ? "" + data.getPeriod() : "");
        lendingPeriod.setText(data.getLendingPeriod() > 0 ? "" + data.getLendingPeriod() : "");
        CommonUtils.setTextFromOptionsByCode(data.getRepaymentType(), repaymentType, repaymentTypes);
        // The rebate text depends on its type code. For example, a type of 2900 with a rebate of
        // 1.5 gives "1.5%", a type of 2901 gives "1.5元", and 2902 and 2999 give fixed labels. Any
        // other code leaves the text unchanged.
        switch (data.getRebateType()) {
            case 2900:
                rebate.setText(CommonUtils.trimTrailingZeros("" + data.getRebate()) + "%");
                break;
            case 2901:
                rebate.setText(CommonUtils.trimTrailingZeros("" + data.getRebate()) + "元");
                break;
            case 2902:
                rebate.setText("代收全返");
                break;
            case 2999:
                rebate.setText("无");
                break;
        }
        // The tag is set only when some text was produced, because showAmountInput parses the tag
        // with Integer.valueOf whenever the row's text is non-empty.
        if (!TextUtils.isEmpty(rebate.getText())) rebate.setTag(data.getRebateType());

        switch (data.getChargeServiceType()) {
            case 2900:
                chargeService.setText(CommonUtils.trimTrailingZeros("" + data.getChargeService()) + "%");
                break;
            case 2901:
                chargeService.setText(CommonUtils.trimTrailingZeros("" + data.getChargeService()) + "元");
                break;
            case 2999:
                chargeService.setText("无");
                break;
        }
        if (!TextUtils.isEmpty(chargeService.getText())) chargeService.setTag(data.getChargeServiceType());
        loanRatio.setText(data.getLoanRatio() > 0 ? CommonUtils.trimTrailingZeros("" + data.getLoanRatio()) : "");
         // Other charge maps to a display state: exactly 0 gives "无" with tag "2999", a value of
         // -1 or less clears both text and tag, and anything else is shown with "元" and tag
         // "2901".
         if (data.getOtherCharge() == 0) {
            otherCharge.setText("无");
            otherCharge.setTag("2999");
        } else if (data.getOtherCharge() <= -1) {
            otherCharge.setText("");
            otherCharge.setTag("");
        } else {
            otherCharge.setText(CommonUtils.trimTrailingZeros("" + data.getOtherCharge()) + "元");
            otherCharge.setTag("2901");
        }
        productName.setText(data.getProductName());
        commitDataList.setText(data.getCommitDataList());
        creditDemand.setText(data.getCreditDemand());

        // Only the section matching orderType is bound. Views of the other sections keep whatever
        // text they already had.
        switch (orderType) {
            case 301:
                CommonUtils.setTextFromOptionsByCode(data.getIsCollateral(), isCollateral, yesNoOptions);
                CommonUtils.setTextFromOptionsByCode(data.getIsNotarization(), isNotarization, yesNoOptions);
                CommonUtils.setTextFromOptionsByCode(data.getIsMortgageProperty(), isMortgageProperty, yesNoOptions);
                CommonUtils.setTextFromOptionsByCode(data.getIsUnilateral(), isUnilateral, yesNoOptions);
                break;
            case 303:
                // The stored value is a comma-separated code list, for example "1,3", which is
                // split before being mapped to the creditCommitTypes labels. The getter must not
                // return null here.
                CommonUtils.setMultiSelectText(data.getIsDataCommit().split(","), isDataCommit, creditCommitTypes);
                CommonUtils.setMultiSelectText(data.getIsSignContract().split(","), isSignContract, creditCommitTypes);
                CommonUtils.setTextFromOptionsByCode(data.getIsOnsiteInspection(), isOnsiteInspection, yesNoOptions);
                // The address row is shown and filled only when the onsite inspection value is 1.
                // Otherwise it is hidden and address keeps its previous text.
                if (data.getIsOnsiteInspection() == 1) {
                    lineIsOnsiteInspectionChild.setVisibility(View.VISIBLE);
                    CommonUtils.setMultiSelectText(data.getAddress().split(","), address, houseInspectionTypes);
                } else lineIsOnsiteInspectionChild.setVisibility(View.GONE);
                break;
            case 302:
                CommonUtils.setTextFromOptionsByCode(data.getIsCarCollateral(), isCarCollateral, yesNoOptions);
                CommonUtils.setMultiSelectText(data.getCarStatus().split(","), carStatus, carStatusOptions);
                // GPS charge and parking fee use the same 0 / -1-or-less / positive rule as other
                // charge.
                if (data.getGPSCharge() == 0) {
                    gpsCharge.setText("无");
                    gpsCharge.setTag("2999");
                } else if (data.getGPSCharge() <= -1) {
                    gpsCharge.setText("");
                    gpsCharge.setTag("");
                } else {
                    gpsCharge.setText(CommonUtils.trimTrailingZeros("" + data.getGPSCharge()) + "元");
                    gpsCharge.setTag("2901");
                }

                if (data.getParkingFee() == 0) {
                    parkingFee.setText("无");
                    parkingFee.setTag("2999");
                } else if (data.getParkingFee() <= -1) {
                    parkingFee.setText("");
                    parkingFee.setTag("");
                } else {
                    parkingFee.setText(CommonUtils.trimTrailingZeros("" + data.getParkingFee()) + "元");
                    parkingFee.setTag("2901");
                }
                break;
        }

        remark.setText(data.getRemark());

        // The extra-item list is rebuilt from scratch on each bind. selectedCodes is cleared
        // first, so that codes from an earlier load do not survive.
        lineOrderAddItem.removeAllViews();
        selectedCodes.clear();
        if (data.getAcceptOrderList() != null) {
            for (int i = 0 ; i < data.getAcceptOrderList().size(); i++) {
                ApplyOrderListItem item = data.getAcceptOrderList().get(i);
                LinearLayout lay = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.apply_order_item, lineOrderAddItem, false);
                CheckBox check = (CheckBox) lay.findViewById(R.id.ckb);
                check.setText(item.getTitleName());
                check.setTag(item.getCode());
                // The listener is attached before setChecked, so each item that arrives checked
                // (isCheck == 1) fires onCheckedChanged and its code is added to selectedCodes.
                check.setOnCheckedChangeListener(this);
                check.setChecked(item.getIsCheck() == 1);
                lineOrderAddItem.addView(lay);
            }
        }

        // Called after every bind, but showGuide's null check means the overlay appears only on
        // the first eligible call.
        showGuide();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                // compareAndSet makes a second tap a no-op while a submission is in flight. The
                // analytics event is logged only for taps that get through this guard.
                if (submitting.compareAndSet(false, true)) {
                    MobclickAgent.onEvent(getContext(), "dzxq_ly001");
                    // A failed validation clears the flag straight away. A passed validation
                    // leaves it set until the request callback clears it, and sends the form to
                    // the accept endpoint when no acceptance exists yet, or to the update endpoint
                    // otherwise.
                    if (validateInput())
                        if (applyOrderId == -1) submitAccept();
                        else submitUpdate();
                    else submitting.set(false);
                }
                break;

            // Each header row flips its checkbox and then shows or hides its child block to match
            // the new state.
            case R.id.line_order:
                orderCheckBox.setChecked(!orderCheckBox.isChecked());
                lineOrderChild.setVisibility(orderCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                break;
            case R.id.line_order_add:
                addCheckBox.setChecked(!addCheckBox.isChecked());
                lineOrderAddChild.setVisibility(addCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                break;
            case R.id.line_order_more:
                moreCheckBox.setChecked(!moreCheckBox.isChecked());
                lineMoreChild.setVisibility(moreCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                break;

            case R.id.line_repayment_type:
                showSelectDialog(repaymentType, repaymentTypes);
                break;
            case R.id.line_rebate:
                showAmountInput(true, false, R.id.rebate, "返点");
                break;
            case R.id.line_charge_service:
                showAmountInput(false, false, R.id.charge_service, "手续费");
                break;
            case R.id.line_other_charge:
                showAmountInput(false, true, R.id.other_charge, "其他费用");
                break;

            case R.id.line_is_data_commit:
                showMultiSelectDialog(isDataCommit, getString(R.string.apply_order_is_data_commit), creditCommitTypes);
                break;
            case R.id.line_is_sign_contract:
                showMultiSelectDialog(isSignContract, getString(R.string.apply_order_is_sign_contract), creditCommitTypes);
                break;
            case R.id.line_is_collateral:
                showSelectDialog(isCollateral, yesNoOptions);
                break;
            case R.id.line_is_notarization:
                showSelectDialog(isNotarization, yesNoOptions);
                break;
            case R.id.line_is_onsite_inspection:
                showSelectDialog(isOnsiteInspection, yesNoOptions);
                break;
            case R.id.line_address:
                showMultiSelectDialog(address, getString(R.string.apply_order_is_address), houseInspectionTypes);
                break;
            case R.id.line_is_mortgage_property:
                showSelectDialog(isMortgageProperty, yesNoOptions);
                break;
            case R.id.line_is_unilateral:
                showSelectDialog(isUnilateral, yesNoOptions);
                break;
            case R.id.line_is_car_collateral:
                showSelectDialog(isCarCollateral, yesNoOptions);
                break;
            case R.id.line_car_status:
                showMultiSelectDialog(carStatus, getString(R.string.apply_order_car_status), carStatusOptions);
                break;
            case R.id.line_gps_charge:
                showAmountInput(false, true, R.id.gps_charge, "GPS费用");
                break;
            case R.id.line_parking_fee:
                showAmountInput(false, true, R.id.parking_fee, "押车停车费");
                break;
        }
    }

    /**
     * Opens the shared amount dialog for one of the amount rows. The flags and target view id are
     * written into the dialog's arguments, and the dialog is prefilled from the row's current text
     * and tag.
     */
    private void showAmountInput(boolean isRebate, boolean isOther, int bindViewId, String title) {
        // The callback is installed only once. It receives bindViewId back from the dialog, so the
        // one instance can serve every amount row without being rebuilt.
        if (amountInputDialog == null) {
            amountInputDialog = new AmountInputDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOther", isOther);
            bundle.putBoolean("isRebate", isRebate);
            bundle.putInt("bindViewId", bindViewId);
            amountInputDialog.setArguments(bundle);
            amountInputDialog.setCallback(new AmountInputDialogFragment.AmountInputCallback() {
                @Override
                public void onConfirm(AmountInputDialogFragment dialog, String text, int type, int bindViewId) {
                    updateAmountText(false, bindViewId, text, type);
                }

                @Override
                public void onCancel(AmountInputDialogFragment dialog, int bindViewId) {
                    updateAmountText(true, bindViewId, "", -1);
                }
            });
        } else {
            // When the dialog is reused, the same arguments bundle is updated in place with this
            // row's flags and target.
            Bundle bundle = amountInputDialog.getArguments();
            bundle.putBoolean("isOther", isOther);
            bundle.putBoolean("isRebate", isRebate);
            bundle.putInt("bindViewId", bindViewId);
        }

        // Prefill rule: an empty row sends type -1 and empty text. Otherwise the tag is parsed as
        // the type, so it must be numeric whenever the text is non-empty.
        TextView textView = (TextView) findView(bindViewId);
        if (textView != null) {
            Bundle bundle = amountInputDialog.getArguments();
            if (!TextUtils.isEmpty(textView.getText())) {
                int type = Integer.valueOf(textView.getTag().toString());
                bundle.putInt("type", type);
                // For types with a unit, the last character is stripped. For example, "12.5元"
                // becomes "12.5" and "3%" becomes "3". Types 2902 and 2999 send empty text,
                // because their display text has no number.
                bundle.putString("text", type == 2902 || type == 2999 ? "" : textView.getText().toString().substring(0, textView.length() - 1));
            } else {
                bundle.putInt("type", -1);
                bundle.putString("text", "");
            }
        }

        // The title is set on every call, because the instance is shared between rows with
        // different titles.
        amountInputDialog.setText(title).show(getChildFragmentManager(), "AmountInputDialog");
    }

    /**
     * Writes a confirmed dialog value back into the row with the id the dialog returned. A cancel
     * leaves the row unchanged. The type is stored as the tag, so later reads can tell a
     * unit-suffixed value from a fixed label.
     */
    private void updateAmountText(boolean isCancel, int viewId, String text, int type) {
        if (!isCancel) {
            TextView view = (TextView) findView(viewId);
            if (view != null) {
                switch (type) {
                    case 2900:
                        view.setText(text + "%");
                        break;
                    case 2901:
                        view.setText(text + "元");
                        break;
                    case 2999:
                    case 2902:
                        view.setText(text);
                        break;
                }
                // The tag is set even when the type matches no case, in which case the text is
                // left as it was.
                view.setTag(type);
            }
        }
    }

    /**
     * Extracts the number to submit from an amount row. Types 2900 and 2901 give the text without
     * its one-character unit, for example "8元" → "8". Type 2999 gives "0" when needZero is true
     * and "" when it is false. Anything else gives "".
     */
    private String readAmountText(TextView view, boolean needZero) {
        String tag = CommonUtils.getTextOrEmpty(view);
        return ("2900".equals(tag) || "2901".equals(tag)) ? (TextUtils.isEmpty(view.getText().toString()) ? "" : view.getText().toString().substring(0, view.length() - 1))
                : "2999".equals(tag) ? (needZero ? "0" : "") : "";
    }

    /**
     * Shows the shared single-choice dialog for a row. setTargetView tells the dialog which
     * TextView to write the chosen label into. The isAdded check keeps a second tap from showing
     * the same instance twice.
     */
    protected void showSelectDialog(final TextView textView, String[] items) {
        if (alertSelectDialog == null) {
            alertSelectDialog = new AlertSelectDialogFragment();
            alertSelectDialog.setItemSelectListener(new AlertSelectDialogFragment.OnItemSelectListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View dialogView, View itemTextView, int position, long value) {
                    onSelectItem(parent, dialogView, itemTextView, position, value);
                }
            });
        }

        alertSelectDialog.setItems(items).setDismissOnSelect(true).setTargetView(textView);
        if (!alertSelectDialog.isAdded()) alertSelectDialog.show(getChildFragmentManager(), "alert");
    }

    /**
     * Same reuse pattern as showSelectDialog, with a separate instance that has cancel and OK
     * buttons. Both buttons only dismiss the dialog.
     */
    protected void showMultiSelectDialog(TextView selectionTarget, String title, String[] items) {
        if (multiSelectDialog == null) {
            multiSelectDialog = new AlertSelectDialogFragment()
                    .setItemSelectListener(new AlertSelectDialogFragment.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View dialogView, View itemTextView, int position, long value) {
                            onMultiSelectItem(parent, dialogView, itemTextView, position, value);
                        }
                    }).setCancelButton(new AlertSelectDialogFragment.OnCancelClickListener() {
                        @Override
                        public void onCancelClick(AlertSelectDialogFragment dialog) {
                            dialog.dismissAllowingStateLoss();
                        }
                    }, "取消")
                    .setOkButton(new AlertSelectDialogFragment.OnOkClickListener() {
                        @Override
                        public void onOkClick(AlertSelectDialogFragment dialog) {
                            dialog.dismissAllowingStateLoss();
                        }
                    }, "确定")
                    .setOkBackground(R.drawable.btn_red_round_selector)
                    .setOkTextColor(R.color.text_normal_white);
        }

        // Items, title and target are reset on every call, because one instance serves the
        // data-commit, sign-contract, address and car-status rows.
        multiSelectDialog.setMultiItems(items).setDismissOnSelect(true).setTitle(title).setTargetView(selectionTarget);
        if (!multiSelectDialog.isAdded()) multiSelectDialog.show(getChildFragmentManager(), "multiDialog");
    }

    /**
     * Selection hook for the single-choice dialog. Picking the first option of the onsite
     * inspection row reveals the address row below it, and any other option hides it.
     */
    protected void onSelectItem(AdapterView<?> parent, View dialogView, View itemTextView, int position, long value) {
        if (itemTextView == isOnsiteInspection) lineIsOnsiteInspectionChild.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    protected void onMultiSelectItem(AdapterView<?> parent, View dialogView, View itemTextView, int position, long value) {

    }

    /**
     * Uses the checkbox tag (the item's code) as the set key, so checking twice or unchecking an
     * absent code leaves the set consistent.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) selectedCodes.add(buttonView.getTag().toString());
        else selectedCodes.remove(buttonView.getTag().toString());
    }

    /**
     * Checks the required fields in a fixed order and stops at the first problem, showing a toast
     * built from the empty or error format string and the field's label.
     */
    private boolean validateInput() {
        String error = getString(R.string.input_error);
        String empty = getString(R.string.input_empty);
        if (TextUtils.isEmpty(amount.getText())) {
            showToast(String.format(empty, getString(R.string.apply_order_amount)));
            return false;
        }
        // Amount must be greater than 0 and at most 9999.9. For example, 0 or 10000 is rejected,
        // while 0.1 passes.
        Double amount1 = Double.valueOf(amount.getText().toString());
        if (amount1 <= 0 || amount1 > 9999.9) {
            showToast(String.format(error, getString(R.string.apply_order_amount)));
            return false;
        }
        // Period, repayment type and loan ratio must be present, and loan ratio must also lie in
        // (0, 99.99]. Lending period and the type-specific fields are not checked here.
        if (TextUtils.isEmpty(period.getText())) {
            showToast(String.format(empty, getString(R.string.apply_order_period)));
            return false;
        }
        if (TextUtils.isEmpty(repaymentType.getText())) {
            showToast(String.format(empty, getString(R.string.apply_order_repayment_type)));
            return false;
        }
        if (TextUtils.isEmpty(loanRatio.getText())) {
            showToast(String.format(empty, getString(R.string.apply_order_loan_ratio)));
            return false;
        }
        Double loanRatio1 = Double.valueOf(loanRatio.getText().toString());
        if (loanRatio1 <= 0 || loanRatio1 > 99.99) {
            showToast(String.format(error, getString(R.string.apply_order_loan_ratio)));
            return false;
        }

        // The three fee rows only need some display text. Both "无" and a unit-suffixed number
        // satisfy the check.
        if (TextUtils.isEmpty(rebate.getText())) {
            showToast(String.format(empty, getString(R.string.apply_order_rebate)));
            return false;
        }
        if (TextUtils.isEmpty(chargeService.getText())) {
            showToast(String.format(empty, getString(R.string.apply_order_charge_service)));
            return false;
        }
        if (TextUtils.isEmpty(otherCharge.getText())) {
            showToast(String.format(empty, getString(R.string.apply_order_other_charge)));
            return false;
        }
        return true;
    }

    /**
     * Collects every form field into the request body. Fields from all sections are sent whatever
     * the orderType, so hidden sections send whatever their views currently hold, often an empty
     * string.
     */
    private Map<String, String> buildParams() {
         Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("orderId", "" + orderId);
        params.put("amount", amount.getText().toString());

        // 通用部分
        params.put("period", period.getText().toString());
        params.put("lendingPeriod", lendingPeriod.getText().toString());
        params.put("repaymentType", CommonUtils.getTextOrEmpty(repaymentType));
        params.put("loanRatio", loanRatio.getText().toString());
        params.put("rebateType", CommonUtils.getTextOrEmpty(rebate)); //返点
        params.put("rebate", readAmountText(rebate, false));
        params.put("chargeServiceType", CommonUtils.getTextOrEmpty(chargeService));
        params.put("chargeService", readAmountText(chargeService, false));
        params.put("otherCharge", readAmountText(otherCharge, true));
        // Each whitespace character, including newlines and tabs, becomes a single space, so the
        // product name ends up on one line.
        params.put("productName", productName.getText().toString().replaceAll("\\s", " "));
        // Runs of newlines collapse to one, and runs of spaces collapse to one. For example,
        // "a\n\n\nb   c" becomes "a\nb c".
        params.put("commitDataList", commitDataList.getText().toString().replaceAll("\\n+", "\n").replaceAll("[ ]+", " "));
        params.put("creditDemand", creditDemand.getText().toString());

        // 个人贷款部分
        params.put("isDataCommit", CommonUtils.getTextOrEmpty(isDataCommit));
        params.put("isSignContract", CommonUtils.getTextOrEmpty(isSignContract));
        params.put("isOnsiteInspection", CommonUtils.getTextOrEmpty(isOnsiteInspection));
        params.put("address", CommonUtils.getTextOrEmpty(address));

        // 抵押部分
        params.put("isCollateral", CommonUtils.getTextOrEmpty(isCollateral));
        params.put("isNotarization", CommonUtils.getTextOrEmpty(isNotarization));
        params.put("isMortgageProperty", CommonUtils.getTextOrEmpty(isMortgageProperty));
        params.put("isUnilateral", CommonUtils.getTextOrEmpty(isUnilateral));

        // 车贷部分
        params.put("isCarCollateral", CommonUtils.getTextOrEmpty(isCarCollateral));
        params.put("carStatus", CommonUtils.getTextOrEmpty(carStatus));
        params.put("GPSCharge", readAmountText(gpsCharge, true));
        params.put("parkingFee", readAmountText(parkingFee, true));

        // These fields are sent only when updating an existing acceptance. importDataCount is "1"
        // in perfect mode and "0" otherwise.
        if (applyOrderId != -1) {
            params.put("orderAcceptId", "" + applyOrderId);
            params.put("importDataCount", isPerfect ? "1" : "0");
        }

        // 加单部分
        String isdata = "";
        // Joins the selected codes with commas, then drops the trailing comma. For example, codes
        // 3 and 5 become "3,5" (or "5,3", since the order follows HashSet iteration and not the
        // list order). No selection sends "".
        for (String s : selectedCodes)
            isdata += s + ",";
        params.put("isdata", TextUtils.isEmpty(isdata) ? "" : isdata.substring(0, isdata.length() - 1));

        // 备注
        params.put("remark", remark.getText().toString().replaceAll("\\n+", "\n").replaceAll("[ ]+", " "));
        // The remark gets the same newline and space collapsing as commitDataList.
        return params;
    }

    /**
     * Posts a new acceptance. Both callbacks clear submitting and dismiss the progress dialog. On
     * success it returns RESULT_OK and navigates back, and on error it shows the server message
     * and leaves the form open for a retry.
     */
    private void submitAccept() {
        showProgressDialog();
        VolleyHelper.request(ApiPath.acceptOrder.getUrl(), buildParams(), new VolleyHelper.ResponseCallback<CircleItem>() {
            @Override
            public void onSuccess(CircleItem value) {
                showToast(getString(R.string.apply_order_accept_success));
                submitting.set(false);
                dismissProgressDialog();
                // The activity may already be gone when the response arrives, so the result and
                // back navigation are skipped in that case.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onError(String code, String error) {
                showToast(error);
                submitting.set(false);
                dismissProgressDialog();
            }
        }, this);
    }

    /**
     * Same flow as submitAccept, but posts to the update endpoint with a different success
     * message. buildParams adds orderAcceptId here, because applyOrderId is not -1.
     */
    private void submitUpdate() {
        showProgressDialog();
         VolleyHelper.request(ApiPath.updateAcceptOrder.getUrl(), buildParams(), new VolleyHelper.ResponseCallback<CircleItem>() {
            @Override
            public void onSuccess(CircleItem value) {
                showToast(getString(R.string.apply_order_update_accept_success));
                submitting.set(false);
                dismissProgressDialog();
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onError(String code, String error) {
                showToast(error);
                submitting.set(false);
                dismissProgressDialog();
            }
        }, this);
    }
}

/*
 * Collects the fields of a loan order form, optionally prefilled from an existing order, checks
 * them and hands them to a registered listener as a Bundle instead of sending them itself.
 * initData binds the views, loads the option string arrays and attaches click handlers;
 * onActivityCreated then either loads the order detail through the base class, with getUrl and
 * putParams feeding the request and bindData filling the form, or skips loading for a new order.
 * Single-choice rows open one shared option dialog and the asset row opens a multi-select dialog,
 * each given the row's TextView as its target; at submit time the code reads each target view's
 * tag as the chosen code. On submit, validateInput runs first, then buildOrderParams turns tags
 * and inputs into a map that goes into the Bundle together with the city, type and the values kept
 * from the loaded order.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.AreaSelectActivity;
import com.sylalio.kdw.activity.RemindSelectActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.OrderDetail;
import com.sylalio.kdw.bean.PictureInfo;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.fragment.dialog.AlertSelectDialogFragment;
import com.sylalio.kdw.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 发布单页面，填写的参数交给监听者处理
 */
public class ReleaseOrderFragment extends BaseDataFragment<OrderDetail>
{
    /**
     * Display views of the form; choice rows show the option text, while the code sent at submit
     * is read from each view's tag.
     */
    private TextView cityText;
    private TextView typeText;
    private TextView identityText;
    private TextView ageText;
    private TextView genderText;
    private TextView marriageText;
    private TextView assetText;
    private TextView socialSecurityText;
    private TextView providentFundText;
    private TextView overdueText;
    private TextView hasOverdueNowText;
    private EditText totalOverdueNumInput;
    private EditText serialOverdueNumInput;
    private EditText cashFlowInput;
    private EditText debtDetailInput;
    private TextView loanPurposeText;
    private TextView repaymentSourceText;
    private EditText amountInput;
    private EditText periodInput;
    private CheckBox notifyMeCheckBox;
    private Button submitButton;

    /**
     * Clickable row containers, all routed to onClick by view id; overdueChildLine's visibility
     * also decides whether the three overdue detail fields are validated and sent.
     */
    private LinearLayout typeLine;
    private LinearLayout cityLine;
    private LinearLayout overdueLine;
    private LinearLayout overdueChildLine;
    private LinearLayout identityLine;
    private LinearLayout ageLine;
    private LinearLayout genderLine;
    private LinearLayout marriageLine;
    private LinearLayout socialSecurityLine;
    private LinearLayout providentFundLine;
    private LinearLayout assetLine;
    private LinearLayout hasOverdueNowLine;
    private LinearLayout loanPurposeLine;
    private LinearLayout repaymentSourceLine;

    /**
     * Option lists loaded from resources in initData, passed both to the picker dialogs and to the
     * code-to-text lookups in bindData.
     */
    private String[] yesNoOptions;  // 是，否
    private String[] typeOptions;  // 产品类型
    private String[] hasNoOptions;  // 有，无
    private String[] identityOptions; // 身份
    private String[] ageOptions; // 年龄
    private String[] genderOptions; // 性别
    private String[] marriageOptions; // 婚姻
    private String[] assetOptions; // 名下有什么资产
    private String[] loanPurposeOptions; // 借款用途
    private String[] repaymentSourceOptions; // 还款来源
    /**
     * Set either by bindData from the loaded order or by the area picker result in
     * onActivityResult; the ids become the province and city params, so for a new order they stay
     * null until a city is picked.
     */
    private String provinceName;
    private String provinceId;
    private String cityName;
    private String cityId;

    private AlertSelectDialogFragment optionDialog;
    private AlertSelectDialogFragment assetDialog;
    private OrderSubmitListener submitListener;

    /**
     * orderId is -1 for a new order; orderDesc, anonymousFlag and pictureList come only from a
     * loaded order and are passed on unchanged in the submit Bundle.
     */
    private int orderId;
    private String orderDesc;
    private int anonymousFlag;
    private boolean myOrderRelease; // 是否从我的订单发布
    private ArrayList<PictureInfo> pictureList;

    /**
     * Guards the submit branch against re-entry; it is cleared right after each attempt, whether
     * or not validation passed.
     */
    private AtomicBoolean submitting = new AtomicBoolean(false);
    /**
     * Empty string when the loaded order has no detail, and null for a new order because bindData
     * never runs then.
     */
    private String detailJson;  // 订单详情内的detail内容

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Arguments are required; getArguments returns null when none were set, and this line
        // would then throw.
        orderId = getArguments().getInt("orderId", -1);
        myOrderRelease = getArguments().getBoolean("isMyOrderRelease", false);
        if(orderId != -1)
        {
            // An existing order keeps its product type, so the type row and text are disabled
            // before its detail is fetched.
            typeLine.setEnabled(false);
            typeText.setEnabled(false);
            loadData();
        }
        else
        {
            // A new order has nothing to fetch, so the inherited dataLoaded flag is set directly
            // and the inherited infoLayout is hidden.
            dataLoaded = true;
            infoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_release_order;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        cityLine = (LinearLayout) findView(R.id.line_city);
        cityText = (TextView) findView(R.id.city);
        typeLine = (LinearLayout) findView(R.id.line_type);
        typeText = (TextView) findView(R.id.type);
        overdueLine = (LinearLayout) findView(R.id.line_overdue);
        overdueText = (TextView) findView(R.id.overdue);
        overdueChildLine = (LinearLayout) findView(R.id.line_overdue_child);
        identityLine = (LinearLayout) findView(R.id.line_identity);
        identityText = (TextView) findView(R.id.identity);
        ageLine = (LinearLayout) findView(R.id.line_age);
        ageText = (TextView) findView(R.id.age);
        genderLine = (LinearLayout) findView(R.id.line_gender);
        genderText = (TextView) findView(R.id.gender);
        marriageLine = (LinearLayout) findView(R.id.line_marriage);
        marriageText = (TextView) findView(R.id.marriage);
        socialSecurityLine = (LinearLayout) findView(R.id.line_social_security);
        socialSecurityText = (TextView) findView(R.id.social_security);
        providentFundLine = (LinearLayout) findView(R.id.line_provident_fund);
        providentFundText = (TextView) findView(R.id.provident_fund);
        assetLine = (LinearLayout) findView(R.id.line_asset);
        assetText = (TextView) findView(R.id.asset);
        hasOverdueNowLine = (LinearLayout) findView(R.id.line_has_overdue_now);
        hasOverdueNowText = (TextView) findView(R.id.has_overdue_now);
        totalOverdueNumInput = (EditText) findView(R.id.total_overdue_num);
        serialOverdueNumInput = (EditText) findView(R.id.serial_overdue_num);
        cashFlowInput = (EditText) findView(R.id.cash_flow);
        debtDetailInput = (EditText) findView(R.id.debt_detail);
        loanPurposeText = (TextView) findView(R.id.loan_purpose);
        loanPurposeLine = (LinearLayout) findView(R.id.line_loan_purpose);
        repaymentSourceText = (TextView) findView(R.id.repayment_source);
        repaymentSourceLine = (LinearLayout) findView(R.id.line_repayment_source);
        amountInput = (EditText) findView(R.id.amount);
        periodInput = (EditText) findView(R.id.period);
        notifyMeCheckBox = (CheckBox) findView(R.id.notify_me);
        submitButton = (Button) findView(R.id.btn_ok);

        // 初始化资源
        yesNoOptions = getResources().getStringArray(R.array.yes_no);
        hasNoOptions = getResources().getStringArray(R.array.has_no);
        typeOptions = getResources().getStringArray(R.array.order_type);
        identityOptions = getResources().getStringArray(R.array.order_identity);
        ageOptions = getResources().getStringArray(R.array.order_age);
        genderOptions = getResources().getStringArray(R.array.order_gender);
        marriageOptions = getResources().getStringArray(R.array.order_marriage);
        assetOptions = getResources().getStringArray(R.array.order_asset);
        loanPurposeOptions = getResources().getStringArray(R.array.order_loan_purpose);
        repaymentSourceOptions = getResources().getStringArray(R.array.order_repayment_sources);

        // Every row and the submit button share this fragment's onClick, which dispatches on the
        // view id.
        overdueLine.setOnClickListener(this);
        cityLine.setOnClickListener(this);
        typeLine.setOnClickListener(this);
        identityLine.setOnClickListener(this);
        ageLine.setOnClickListener(this);
        genderLine.setOnClickListener(this);
        marriageLine.setOnClickListener(this);
        socialSecurityLine.setOnClickListener(this);
        providentFundLine.setOnClickListener(this);
        assetLine.setOnClickListener(this);
        hasOverdueNowLine.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        loanPurposeLine.setOnClickListener(this);
        repaymentSourceLine.setOnClickListener(this);

        // 借款额最大9999
        CommonUtils.limitOneDecimalInput(amountInput, 9999.0);
        // 可利用现金流最大9999
        CommonUtils.limitOneDecimalInput(cashFlowInput, 9999.0);

        CommonUtils.stripLeadingZeros(periodInput);
        CommonUtils.stripLeadingZeros(totalOverdueNumInput);
        CommonUtils.stripLeadingZeros(serialOverdueNumInput);
        CommonUtils.stripLeadingSpaces(debtDetailInput);
    }

    @Override
    protected String getUrl()
    {
        // Order detail endpoint for the base class's data request.
        return ApiConfig.ApiPath.orderDetail.getUrl();
    }

    @Override
    protected void putParams(Map<String, String> map)
    {
        // Sends the login token and the order id as decimal text, e.g. 57 becomes "57".
        map.put("oauthToken" , ApplicationController.getLoginUser().getOauthToken());
        map.put("orderId" , orderId + "");
    }

    @Override
    protected void bindData(OrderDetail orderDetail)
    {
        // The raw detail object is kept as text only to be forwarded under "detail" at submit.
        detailJson = orderDetail.getDetail() != null ? orderDetail.getDetail().toString() : "";
        CommonUtils.setTextFromOptionsByCode(orderDetail.getType(), typeText, typeOptions); // 产品类型
        // Numeric ids are stored as text so buildOrderParams sends them the same way as the string
        // ids returned by the area picker.
        provinceId = orderDetail.getProvince() + ""; // 省
        provinceName = orderDetail.getProvinceName();  // 省
        cityId = orderDetail.getCity() + ""; // 市
        cityName = orderDetail.getCityName() + "";  // 市
        // Province and city are joined by an en dash; the submit handler swaps that dash for a
        // space to build the cityName extra.
        cityText.setText(provinceName + "–" + orderDetail.getCityName()); // 城市
        // Amount and period are filled only when positive, so a zero leaves the field empty and
        // validation will ask for it; the amount's double text, such as "20.0", goes through
        // trimTrailingZeros first.
        if(orderDetail.getAmount() > 0) // 借款额
        {
            amountInput.setText(CommonUtils.trimTrailingZeros(orderDetail.getAmount() + ""));
        }
        if(orderDetail.getPeriod() > 0) // 借款期限
        {
            periodInput.setText(orderDetail.getPeriod() + "");
        }
        // The notify choice is not restored from the order; the box always starts unchecked.
        notifyMeCheckBox.setChecked(false);
        // 下面是详情
        CommonUtils.setTextFromOptionsByCode(orderDetail.getIdentity(), identityText, identityOptions); // 身份
        CommonUtils.setTextFromOptionsByCode(orderDetail.getAge(), ageText, ageOptions); // 年龄
        CommonUtils.setTextFromOptionsByCode(orderDetail.getGender(), genderText, genderOptions); // 性别
        CommonUtils.setTextFromOptionsByCode(orderDetail.getMarriage(), marriageText, marriageOptions); // 婚姻
        // Asset codes arrive as one comma-separated string, e.g. "1,3" splits into the two codes
        // "1" and "3" for the multi-select text; getAsset must not return null here.
        CommonUtils.setMultiSelectText(orderDetail.getAsset().split(","), assetText, assetOptions); // 资产
        CommonUtils.setTextFromOptionsByCode(orderDetail.getSocialSecurity(), socialSecurityText, yesNoOptions); // 社保
        CommonUtils.setTextFromOptionsByCode(orderDetail.getProvidentFund(), providentFundText, yesNoOptions); // 公积金
        CommonUtils.setTextFromOptionsByCode(orderDetail.getHasOverdue(), overdueText, hasNoOptions); // 是否有逾期
        // The overdue details are shown and filled only when hasOverdue is 1; any other value
        // hides the child row, which also keeps those fields out of validation and out of the
        // submitted params.
        if(orderDetail.getHasOverdue() == 1)
        {
            overdueChildLine.setVisibility(View.VISIBLE);
            CommonUtils.setTextFromOptionsByCode(orderDetail.getHasOverdueNow(), hasOverdueNowText, hasNoOptions); // 当前是否有逾期
            totalOverdueNumInput.setText(orderDetail.getTotalOverdueNum() + ""); // 总逾期次数
            serialOverdueNumInput.setText(orderDetail.getSerialOverdueNum() + ""); // 连续逾期次数
        }
        else
        {
            overdueChildLine.setVisibility(View.GONE);
        }
        // Loan purpose and repayment source are filled like the other choices but are not required
        // by validateInput.
        CommonUtils.setTextFromOptionsByCode(orderDetail.getLoanPurpose(), loanPurposeText, loanPurposeOptions); // 贷款用途
        CommonUtils.setTextFromOptionsByCode(orderDetail.getRepaymentSource(), repaymentSourceText, repaymentSourceOptions); // 还款来源
        // Cash flow is filled only when positive, using the same trailing-zero trimming as the
        // amount.
        if(orderDetail.getCashFlow() > 0)
        {
            cashFlowInput.setText(CommonUtils.trimTrailingZeros(orderDetail.getCashFlow() + "")); // 可利用现金流
        }
        debtDetailInput.setText(orderDetail.getDebtDetail()); // 负债
        // These three values are not shown on this form; they are kept only to be passed on in the
        // submit Bundle.
        orderDesc = orderDetail.getOrderDesc(); // 需求描述
        anonymousFlag = orderDetail.getAnonymousFlag(); // 是否匿名
        pictureList = orderDetail.getPicList(); // 图片列表
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Each row opens its picker; single-choice rows reuse one dialog, each time with a
        // different option list and target view.
        switch(v.getId())
        {
            case R.id.line_city:
                // Request code 0 brings the area picker's result back to the city case in
                // onActivityResult.
                startActivityForResult(newIntent(AreaSelectActivity.class), 0);
                break;
            case R.id.line_type:
                showOptionDialog(typeText, typeOptions);
                break;
            case R.id.line_identity:
                showOptionDialog(identityText, identityOptions);
                break;
            case R.id.line_age:
                showOptionDialog(ageText, ageOptions);
                break;
            case R.id.line_gender:
                showOptionDialog(genderText, genderOptions);
                break;
            case R.id.line_marriage:
                showOptionDialog(marriageText, marriageOptions);
                break;
            case R.id.line_asset:
                showAssetDialog();
                break;
            case R.id.line_social_security:
                showOptionDialog(socialSecurityText, yesNoOptions);
                break;
            case R.id.line_provident_fund:
                showOptionDialog(providentFundText, yesNoOptions);
                break;
            case R.id.line_overdue:
                // The overdue row uses the has/none options; picking the first entry reveals the
                // overdue detail row through the listener set up in showOptionDialog.
                showOptionDialog(overdueText, hasNoOptions);
                break;
            case R.id.line_has_overdue_now:
                showOptionDialog(hasOverdueNowText, hasNoOptions);
                break;
            case R.id.line_loan_purpose:
                showOptionDialog(loanPurposeText, loanPurposeOptions);
                break;
            case R.id.line_repayment_source:
                showOptionDialog(repaymentSourceText, repaymentSourceOptions);
                break;
            case R.id.line_remind:
                startActivity(newIntent(RemindSelectActivity.class));
                break;
            case R.id.btn_ok:
                // compareAndSet lets only one submit run at a time; a second tap while the flag is
                // true does nothing.
                if(submitting.compareAndSet(false, true))
                {
                    // When validation fails, which shows its own toast, or no listener is
                    // registered, nothing is sent.
                    if(validateInput() && submitListener != null)
                    {
                        // The type tag holds the numeric product code, e.g. tag "2" gives
                        // orderType 2; validation has already required the type text to be filled.
                        int orderType = Integer.valueOf(typeText.getTag().toString());
                        Bundle extras = new Bundle();
                        // The shown "Province–City" text becomes "Province City" for the listener.
                        extras.putString("cityName", cityText.getText().toString().replace("–", " ")); // 城市
                        extras.putInt("orderType", orderType); // 产品类型
                        extras.putInt("orderId", orderId);
                        // typeName carries the option text shown for the type, next to its numeric
                        // code in orderType.
                        extras.putString("typeName", typeText.getText().toString()); // 类型名
                        extras.putBoolean("isMyOrderRelease", myOrderRelease);
                        extras.putString("orderDesc", orderDesc);
                        extras.putInt("anonymousFlag", anonymousFlag);
                        extras.putSerializable("param", buildOrderParams());
                        // For a new order both detail and list are null, since bindData never ran.
                        extras.putString("detail", detailJson);
                        extras.putSerializable("list", pictureList);  // 图片列表
                        submitListener.onSubmit(orderType, extras);
                    }
                    submitting.set(false);
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled area picker leaves the current city
        // unchanged.
        if(resultCode == Activity.RESULT_OK)
        {
            switch(requestCode)
            {
                case 0: // 返回城市
                    // The picker returns names and ids as string extras, replacing whatever
                    // bindData had set.
                    cityName = data.getStringExtra("cityName");
                    cityId = data.getStringExtra("cityId");
                    provinceName = data.getStringExtra("provinceName");
                    provinceId = data.getStringExtra("provinceId");
                    cityText.setText(provinceName + "–" + cityName);
                    break;
                case 1:
                    // A successful result with request code 1 finishes the host activity, passing
                    // RESULT_OK on to its caller.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    break;
            }
        }
    }

    /**
     * Builds the submit map: choice rows contribute their view tag, text inputs their raw text and
     * the notify box "1" or "0". Tags are read without null checks for the rows validateInput
     * requires, while loan purpose and repayment source, which are not required, send "-1" when no
     * tag is set.
     */
    private HashMap<String, String> buildOrderParams()
    {
        HashMap<String, String> orderParams = new HashMap<>();
        orderParams.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        orderParams.put("type", typeText.getTag().toString());
        orderParams.put("province", provinceId);
        orderParams.put("city", cityId);
        orderParams.put("amount", amountInput.getText().toString());
        orderParams.put("period", periodInput.getText().toString());
        orderParams.put("notifyMeFlag", notifyMeCheckBox.isChecked() ? "1" : "0");
        // notifyUserIds is always sent empty.
        orderParams.put("notifyUserIds", "");
        orderParams.put("identity", identityText.getTag().toString());
        orderParams.put("age", ageText.getTag().toString());
        orderParams.put("gender", genderText.getTag().toString());
        orderParams.put("marriage", marriageText.getTag().toString());
        orderParams.put("asset", assetText.getTag().toString());
        orderParams.put("socialSecurity", socialSecurityText.getTag().toString());
        orderParams.put("providentFund", providentFundText.getTag().toString());
        orderParams.put("hasOverdue", overdueText.getTag().toString());
        // The overdue details are included only while the child row is visible, the same condition
        // validateInput uses.
        if(overdueChildLine.getVisibility() == View.VISIBLE)
        {
            orderParams.put("hasOverdueNow", hasOverdueNowText.getTag().toString());
            orderParams.put("totalOverdueNum", totalOverdueNumInput.getText().toString());
            orderParams.put("serialOverdueNum", serialOverdueNumInput.getText().toString());
        }
        orderParams.put("cashFlow", cashFlowInput.getText().toString());
        // Each whitespace character, line breaks included, becomes a space, e.g. "a\nb" is sent as
        // "a b".
        orderParams.put("debtDetail", debtDetailInput.getText().toString().replaceAll("\\s", " "));
        orderParams.put("loanPurpose", loanPurposeText.getTag() != null ? loanPurposeText.getTag().toString() : "-1");
        orderParams.put("repaymentSource", repaymentSourceText.getTag() != null ? repaymentSourceText.getTag().toString() : "-1");
        return orderParams;
    }

    /**
     * 输入检验
     */
    private boolean validateInput()
    {
        // Checks fields in form order and stops at the first failure, toasting either the empty or
        // the invalid message formatted with that field's label; result becomes true only after
        // the final cash-flow check passes.
        boolean result = false;
        String error = getString(R.string.input_error);
        String empty = getString(R.string.input_empty);
        if(TextUtils.isEmpty(typeText.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_type)));
        }
        else if(TextUtils.isEmpty(cityText.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_city)));
        }
        else if(TextUtils.isEmpty(amountInput.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_amount)));
        }
        else if(
                // 借款额范围 > 0  且  <= 9999
                    Double.valueOf(amountInput.getText().toString()) <= 0 ||
                    Double.valueOf(amountInput.getText().toString()) > 9999
                )
        {
            // Reached when the amount lies outside (0, 9999], e.g. 0 and 10000 fail while 9999
            // passes; Double.valueOf throws on text that is not a number.
            showToast(String.format(error, getString(R.string.release_order_amount)));
        }
        else if(TextUtils.isEmpty(periodInput.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_period)));
        }
        else if(Double.valueOf(periodInput.getText().toString()) < 1)
        {
            // Period is parsed as a double, so "0" fails while any value of 1 or more passes.
            showToast(String.format(error, getString(R.string.release_order_period)));
        }
        else if(TextUtils.isEmpty(identityText.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_identity)));
        }
        else if(TextUtils.isEmpty(ageText.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_age)));
        }
        else if(TextUtils.isEmpty(genderText.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_gender)));
        }
        else if(TextUtils.isEmpty(marriageText.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_marriage)));
        }
        else if(TextUtils.isEmpty(assetText.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_asset)));
        }
        else if(TextUtils.isEmpty(assetText.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_asset)));
        }
        else if(TextUtils.isEmpty(socialSecurityText.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_social_security)));
        }
        else if(TextUtils.isEmpty(providentFundText.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_provident_fund)));
        }
        else if(TextUtils.isEmpty(overdueText.getText()))
        {
            showToast(String.format(empty, getString(R.string.release_order_overdue)));
        }
        else
        {
            // The do-while(false) lets each check break out early; only a pass through every check
            // reaches the line that sets result.
            do
            {
                // When visible, the overdue-now choice is required and both counts must be whole
                // numbers of at least 1; Integer.valueOf throws on text that is not a whole
                // number.
                if(overdueChildLine.getVisibility() == View.VISIBLE)
                {
                    if(TextUtils.isEmpty(hasOverdueNowText.getText()))
                    {
                        showToast(String.format(empty, getString(R.string.release_order_overdue_now)));
                        break;
                    }
                    else if(TextUtils.isEmpty(totalOverdueNumInput.getText()))
                    {
                        showToast(String.format(empty, getString(R.string.release_order_total_overdue_num)));
                        break;
                    }
                    else if(Integer.valueOf(totalOverdueNumInput.getText().toString()) < 1)
                    {
                        showToast(String.format(error, getString(R.string.release_order_total_overdue_num)));
                        break;
                    }
                    else if(TextUtils.isEmpty(serialOverdueNumInput.getText()))
                    {
                        showToast(String.format(empty, getString(R.string.release_order_serial_overdue_num)));
                        break;
                    }
                    else if(Integer.valueOf(serialOverdueNumInput.getText().toString()) < 1)
                    {
                        showToast(String.format(error, getString(R.string.release_order_serial_overdue_num)));
                        break;
                    }
                }
                // Cash flow is required and must be above 0, e.g. 0.0 fails and 0.5 passes.
                if(TextUtils.isEmpty(cashFlowInput.getText()))
                {
                    showToast(String.format(empty, getString(R.string.release_order_cash_flow)));
                    break;
                }
                else if(Double.valueOf(cashFlowInput.getText().toString()) <= 0)
                {
                    showToast(String.format(error, getString(R.string.release_order_cash_flow)));
                    break;
                }
                result = true;
            } while(false);
        }
        return result;
    }


    /**
     * 弹出选择对话框
     * @param options
     */
    private void showOptionDialog(TextView targetView, String[] options)
    {
        // One dialog is created on first use and reused; each call swaps in the options and target
        // view before showing it.
        if(optionDialog == null)
        {
            optionDialog = new AlertSelectDialogFragment();
            optionDialog.setItemSelectListener(new AlertSelectDialogFragment.OnItemSelectListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedView, View clickedView, int position, long id)
                {
                    // Only selections made for the overdue row act here: the first option shows
                    // the detail row and any other hides it.
                    if(clickedView == overdueText) // 逾期时选“是”则展示额外逾期内容
                    {
                        if(position == 0)
                        {
                            overdueChildLine.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            overdueChildLine.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
        optionDialog.setItems(options).setDismissOnSelect(true).setTargetView(targetView);
        optionDialog.show(getChildFragmentManager(), "alert");
    }

    /**
     * 名下有什么资产弹窗
     */
    private void showAssetDialog()
    {
        // Built once with fixed options, title and target view, then reused; both buttons only
        // dismiss it.
        if(assetDialog == null)
        {
            assetDialog = new AlertSelectDialogFragment()
                    .setTargetView(assetText).setMultiItems(assetOptions)
                    .setTitle(getString(R.string.release_order_asset))
                    .setCancelButton(new AlertSelectDialogFragment.OnCancelClickListener(){
                        @Override
                        public void onCancelClick(AlertSelectDialogFragment fragment)
                        {
                            fragment.dismiss();
                        }
                    }, "取消")
                    .setOkButton(new AlertSelectDialogFragment.OnOkClickListener(){
                        @Override
                        public void onOkClick(AlertSelectDialogFragment fragment)
                        {
                            fragment.dismiss();
                        }
                    }, "确定")
                    .setOkBackground(R.drawable.btn_red_round_selector)
                    .setOkTextColor(R.color.text_normal_white);
        }
        assetDialog.show(getChildFragmentManager(), "multiDialog");
    }

    /**
     * Without a listener, a submit that passes validation sends nothing.
     */
    public void setSubmitListener(OrderSubmitListener submitListener)
    {
        this.submitListener = submitListener;
    }

    /**
     * Receives the product type code and the Bundle built in onClick, and is called from the click
     * handler while the submit flag is held.
     */
    public interface OrderSubmitListener
    {
        void onSubmit(int orderType, Bundle orderParams);
    }
}

/*
 * Shows the refund state of one accepted order and lets the user file a refund request for it. The
 * order id comes from the fragment arguments. bindData picks which panel to show from the returned
 * status. The radio group records the chosen reason's label, and the commit button posts that
 * label with the cleaned remark text. The submitting flag stops a second submit while one is still
 * pending.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.AccountIsRefund;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 申请退款fragment
 */

public class OrderRefundFragment extends BaseDataFragment<AccountIsRefund> implements
    RadioGroup.OnCheckedChangeListener {

  /**
   * Stays -1 when the arguments are missing or lack the key, and is then sent as "-1" in both
   * requests.
   */
  private int orderAcceptId = -1;

  private LinearLayout inputLayout;
  private LinearLayout verifyLayout;
  private LinearLayout refuseLayout;
  private RadioGroup refundReasonGroup;
  private EditText remarkInput;
  private Button commitButton;
  private TextView createTimeView;
  private TextView auditRemarkView;
  /**
   * Label text of the checked radio button. It is null until the user picks a reason, and
   * checkReason rejects that case.
   */
  private String selectedReason;
  /**
   * Turns true on an accepted commit tap and back to false when validation fails or the server
   * answers, so taps in between do nothing.
   */
  private AtomicBoolean submitting = new AtomicBoolean(false);

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getArguments() != null) {
      orderAcceptId = getArguments().getInt("orderAcceptId", -1);
    }
    // The id is read first because putParams uses orderAcceptId, so parameters built after this
    // point carry the real id rather than -1.
    loadData();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_order_refund;
  }

  @Override
  protected String getUrl() {
    return ApiConfig.ApiPath.myAccountIsRefund.getUrl();
  }

  @Override
  protected void putParams(Map<String, String> params) {
    params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
    params.put("orderAcceptId", orderAcceptId + "");
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    inputLayout = (LinearLayout) findView(R.id.line_input);
    verifyLayout = (LinearLayout) findView(R.id.line_verify);
    refuseLayout = (LinearLayout) findView(R.id.line_refuse);
    auditRemarkView = (TextView) findView(R.id.audit_remark);
    createTimeView = (TextView) findView(R.id.create_time);
    commitButton = (Button) findView(R.id.btn_commit);
    remarkInput = (EditText) findView(R.id.remark);
    refundReasonGroup = (RadioGroup) findView(R.id.rg_refund_reason);

    refundReasonGroup.setOnCheckedChangeListener(this);
    // The fragment's own onClick handles this button, dispatching on the view id.
    commitButton.setOnClickListener(this);
  }

  @Override
  protected void bindData(AccountIsRefund accountIsRefund) {
    // Each labelled branch shows exactly one of the three panels. Any other status code hides all
    // three, leaving no input or history visible.
    switch (accountIsRefund.getRefStatus()) {
      case 3399://未提交：显示输入的界面
        inputLayout.setVisibility(View.VISIBLE);
        verifyLayout.setVisibility(View.GONE);
        refuseLayout.setVisibility(View.GONE);
        break;
      case 3300://审核中：显示历史审核界面
        inputLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.VISIBLE);
        refuseLayout.setVisibility(View.GONE);
        // The record's creation time is formatted and filled into the verify-time string template.
        createTimeView.setText(getString(R.string.order_refund_verify_time,
            CommonUtils.formatMinute(accountIsRefund.getCreateTime())));
        break;
      case 3302://已拒绝：显示“不通过原因”
        refuseLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.GONE);
        // The audit remark is inserted as given, so the rejection reason comes straight from the
        // response.
        auditRemarkView.setText(getString(R.string.order_refund_audit_remark,
            accountIsRefund.getAuditRemark()));
        break;
      default:
        inputLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.GONE);
        refuseLayout.setVisibility(View.GONE);
        break;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_commit:
        // Only a tap that finds the flag false gets through. With two quick taps, the first flips
        // false to true and the second sees true and is dropped.
        if (submitting.compareAndSet(false, true)) {
          if (checkReason()) {
            submitRefund();
          } else {
            // Cleared here so the user can pick a reason and tap again.
            submitting.set(false);
          }
        }
        break;
    }
  }

  /**
   * Returns false and shows a toast when no reason is chosen; TextUtils.isEmpty treats null and ""
   * alike.
   */
  private boolean checkReason() {
    boolean isValid = true;
    if (TextUtils.isEmpty(selectedReason)) {
      showToast("请选择退款理由");
      isValid =  false;
    }
    return isValid;
  }

  private void submitRefund() {
    // Both callbacks below dismiss this dialog, so it never outlives the request.
    showProgressDialog();
    // 进行申请退款操作
    Map<String, String> param = new HashMap<>();
    param.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
    // The submit request sends the id under "acceptId", while the status request uses
    // "orderAcceptId".
    param.put("acceptId", orderAcceptId + "");
    // refRemark is the label text of the reason chosen in the radio group.
    param.put("refRemark", selectedReason);
    // Runs of newlines collapse to one newline and runs of spaces to one space. For example, "a
    // b\n\n\nc" becomes "a b\nc". Tabs are left as they are.
    param.put("remark", remarkInput.getText().toString()
        .replaceAll("\\n+","\n").replaceAll("[ ]+"," "));
    VolleyHelper.request(ApiConfig.ApiPath.myAccountRefund.getUrl(), param
        , new VolleyHelper.ResponseCallback<BaseBean>() {
          @Override
          public void onSuccess(BaseBean response) {
            showToast(getString(R.string.order_refund_commit_success));
            submitting.set(false);
            dismissProgressDialog();
            // RESULT_OK tells the launching activity that a refund was filed before this screen
            // closes.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
          }

          @Override
          public void onError(String flag, String message) {
            showToast(message);
            // Reset on error so the user can retry without reopening the screen.
            submitting.set(false);
            dismissProgressDialog();
          }
        }, this);
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Looks up the checked button inside the group and keeps its visible label as the reason.
    RadioButton button = (RadioButton) group.findViewById(checkedId);
    selectedReason = button.getText().toString();
  }
}
